/*
 * Undoable edit that switches one fade's curve type index on a track, for the fade-in or the
 * fade-out channel, between two values.
 */
package unnamed;

public final class FadeTypeEdit extends MovieEdit {
		
		public Track2 track;
		public long fadeKey;
		public int channel;
		
		public int fromType;
		public int toType;
		
		public FadeTypeEdit(Track2 track, long fadeKey, int from, int to, int channel) {
			this.fadeKey = fadeKey;
			this.track = track;
			this.channel = channel;
			this.fromType = from;
			this.toType = to;
		}
		
		public final void undo() {
			super.undo();
			applyFadeType(toType, fromType);
		}
		
		public final void redo() {
			super.redo();
			applyFadeType(fromType, toType);
		}
		
		/**
		 * Looks the fade up by fadeKey on each call and throws unless the curve still holds the
		 * expected type, so undo and redo must alternate; any other channel changes nothing.
		 */
		private void applyFadeType(int from, int to) {
			Fade f = (Fade) track.getEventAt(fadeKey);
			if(channel == 1) { // fade in
				if(f.fadeInCurve.asInt(0) != from) throw new RuntimeException("Fade data mismatch.");
				f.fadeInCurve.setIndex(to);
			}
			if(channel == 2) { // fade out
				if(f.fadeOutCurve.asInt(0) != from) {
					throw new RuntimeException("Fade data mismatch: "+from+" : "+f.fadeOutCurve.asInt(0));
				}
				f.fadeOutCurve.setIndex(to);
			}
		}
		
		public final String getPresentationName() {
			return "Modify Fade Type (Embedded)";
		}
		
		/**
		 * Once track is cleared here, undo and redo can no longer run, since applyFadeType reads
		 * through it.
		 */
		public final void applyEdit() {
			track = null;
		}
		
	}
