/*
 * Performs an automatic CD-track placement in its constructor and keeps snapshots to undo and redo
 * it. Before changing the list, it records each track's start, pre-gap, ISRC and properties. It
 * then places a track at the nearest earlier valid frame position for each eligible event of the
 * given Track2, and records the result. Undo and redo each reset the list and rebuild it from one
 * snapshot.
 */
package unnamed;

import java.util.Vector;

import ralbedor.Wavelette;

	public final class AutoCreateTracksEdit extends Command {
		
		/**
		 * Undo snapshots are parallel vectors indexed by track; entry 0 is the first track.
		 */
		public Vector undoPositions = new Vector();
		public Vector undoPreGaps = new Vector();
		public Vector undoISRCs= new Vector();
		public Vector undoProperties= new Vector();
		/**
		 * Redo keeps no pre-gaps; redo re-adds every later track with 88200, which addTrack then
		 * adjusts.
		 */
		public Vector redoPositions = new Vector();
		public Vector redoISRCs = new Vector();
		public Vector redoProperties = new Vector();
		
		public AutoCreateTracksEdit(CDTrackList list, boolean replaceExisting, Track2 track, 
		long startPosition, long endPosition, long offset) {
			
			this.cdTracks = list;
			this.replaceExisting = replaceExisting;
			this.track = track;
			this.startPosition = startPosition;
			this.endPosition = endPosition;
			this.offset = offset;

			for (int i = 0 ; i< list.tracks.size() ; i++) {
				undoPositions.add(new Long(list.getTrack(i).startTime));
				undoPreGaps.add(new Long(list.getTrack(i).duration));
				undoISRCs.add(new IsrcCode(list.getTrack(i).source));
				undoProperties.add(new TrackProperties(list.getTrack(i).settings));
			}
			
			
			// When replaceExisting is true the existing tracks are cleared first; otherwise
			// new tracks are added among them.
			if (replaceExisting) {
				list.reset();
			}
			
			PlayListEvent event = track.getEventAt(0);
			if (event == null) {
				event = track.getEventAfter(0);
			}			
			// Stops once the list holds 99 tracks, so addTrack never rejects an event for size.
			for (; event != null && list.canAddTrack(); event = track.getNextEvent(event)) {
				// A startPosition or endPosition of -1 means no bound on that side.
				if (event.isAnchored()
				|| startPosition != -1 && event.getStart() < startPosition) {
					// skip anchored events and events before the start position
					continue;
				}
				if (endPosition != -1 && event.getStart() > endPosition)
					// stop at events beyond an explicit end position
					break;
					
				long proposed = event.getStart() - offset;
				// Gives the nearest clear multiple of 588 at or before the proposed start, or -1
				// below 0. Example: with only the first track at 0, any proposal under 352800
				// yields -1.
				long aligned = list.previousValidFramePosition(proposed);
				IsrcCode isrc = null;
				TrackProperties props = null;
				if (event instanceof RegionInstance) {
					try {
						// If IsrcCode throws, isrc stays null and addTrack falls back to the
						// session default.
						isrc = new IsrcCode(list.disc, ((RegionInstance)event).region.file.getProperty("ISRC"));						
					} catch (RuntimeException ex) {}
					
					TrackProperties properties = ((RegionInstance)event).region.file.properties;
					props = new TrackProperties();
					// Copies only the metadata tags whose aiffTextFlags entry is set and that have
					// a value.
					for (int i = 0 ; i< AudioFile.metadataTags.length; i++) {
						String value = properties.getProperty(AudioFile.metadataTags[i]);
						if (AudioFile.aiffTextFlags[i] && value != null)
						props.put(AudioFile.metadataTags[i], value);
					}
				}
				
				// When no position above 0 is found, the event's ISRC and properties are applied
				// to the first track instead of adding one.
				if (aligned <= 0L) {
					if (isrc != null) list.getTrack(0).source = isrc;
					if (props != null) list.getTrack(0).settings = props;
				} else {
					list.addTrack(aligned, 88200L, isrc,  props);
				}
			}
			
			for (int i = 0 ; i< list.tracks.size() ; i++) {
				redoPositions.add(new Long(list.getTrack(i).startTime));
				redoISRCs.add(new IsrcCode(list.getTrack(i).source));
				redoProperties.add(new TrackProperties(list.getTrack(i).settings));
			}
			Wavelette.session.beginSession();
		}
		
		private final CDTrackList cdTracks;
		private final boolean replaceExisting;
		private final Track2 track;
		private final long startPosition;
		private final long endPosition;
		private final long offset;

		/**
		 * Index 0 restores only the ISRC and properties onto the fresh track from reset. The rest
		 * are re-added with their recorded starts and pre-gaps.
		 */
		public final void undo() {
			super.undo();
			cdTracks.reset(); //leaves only a fresh first track
			cdTracks.getTrack(0).source = (IsrcCode)undoISRCs.get(0);
			cdTracks.getTrack(0).settings = (TrackProperties)undoProperties.get(0);
			for (int i = 1 ; i< undoPositions.size() ; i++) {
				cdTracks.addTrack(((Long)undoPositions.get(i)).longValue(), ((Long)undoPreGaps.get(i)).longValue(),
							(IsrcCode)undoISRCs.get(i), (TrackProperties)undoProperties.get(i));	
			}
			Wavelette.session.beginSession();
		}
		
		public final void redo() {
			super.redo();
			cdTracks.reset(); //leaves only a fresh first track
			cdTracks.getTrack(0).source = (IsrcCode)redoISRCs.get(0);
			cdTracks.getTrack(0).settings = (TrackProperties)redoProperties.get(0);
			for (int i = 1 ; i< redoPositions.size() ; i++) {
				cdTracks.addTrack(((Long)redoPositions.get(i)).longValue(), 88200L,
							(IsrcCode)redoISRCs.get(i), (TrackProperties)redoProperties.get(i));	
			}
			Wavelette.session.beginSession();
		}
		
		/**
		 * Each auto-create stands alone in the undo history.
		 */
		public final boolean canMerge(Command command) {return false;}

		/**
		 * Callers must check canMerge first, since it is always false.
		 */
		public final void merge(Command command) {
			throw new RuntimeException("Auto-create CD Tracks edits are not merged.");
		}
		
		public final String getPresentationName() {return "Auto-create CD Tracks";}
		
		/**
		 * Drops all snapshots; undo or redo afterwards would find the vectors empty.
		 */
		public final void applyEdit() {
			redoISRCs.clear(); undoISRCs.clear();
			redoProperties.clear(); undoProperties.clear();
			redoPositions.clear(); undoPositions.clear();
			undoPreGaps.clear();
		}
	}
