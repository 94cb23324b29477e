/*
 * Removes one region or fade from a track and the audio engine as it is built, storing enough to
 * add it back: a region reference with three flags, or a Fade copy. When unlockIfNeeded is set and
 * the event is a fade, the neighbouring events are trimmed through child edits in subEdits. Undo
 * undoes those trims and then re-adds the event at its start. Redo removes it again and then
 * redoes the trims.
 */
package unnamed;

import ralbedor.Wavelette;

public final class RemoveRegionEdit extends MovieEdit {

	public final boolean wasLockedPrev;
  public final boolean wasLockedNext;
  public final boolean wasSelected;
	public final UndoStack subEdits = new UndoStack();
	public final RegionRef regionRef;
  public final Fade newFade;
  public final Long startTime;
  public final Track2 track;
  public final int trackIndex;

	public RemoveRegionEdit(ClearEditEdit clearEditEdit, Track2 track, int trackIndex, PlayListEvent event, boolean unlockIfNeeded) {
		long delta;

    startTime = new Long(event.getStart());
    // The neighbours are read before removal because the fade trims below act on them.
    PlayListEvent prevEvent = track.getPreviousEvent(event);
    PlayListEvent nextEvent = track.getNextEvent(event);

		if (event instanceof RegionInstance) {
			RegionInstance regionInstance = (RegionInstance)event;
			regionRef = new RegionRef(regionInstance.region);
			newFade = null;
			wasLockedPrev = event.isAnchored();
      wasLockedNext = event.isOpenEnd();
      wasSelected = event.isAtBoundary();
		} else if (event instanceof Fade) {

			regionRef = null;
			Fade fade = (Fade)event;
			newFade = new Fade(startTime.longValue(), fade, track);
			wasSelected = false;
      wasLockedNext = false;
      wasLockedPrev = false;
		} else {
			throw new RuntimeException("Unknown PLaylist Event type: " + event.getClass());
		}

		this.track = track;
		this.trackIndex = trackIndex;

		// Removal is by start time. The returned event must be the same object, or the edit throws
		// before touching the audio engine.
		PlayListEvent removedEvt = track.removeEventAt(startTime);

    if (event != removedEvt) {
      System.out.println(event);
      System.out.println(removedEvt);
      throw new RuntimeException("Failed to remove correct playlist event.");
    }

		Wavelette.audioEngine.removeEvent(trackIndex, event);

		if (newFade != null && unlockIfNeeded) {
			long fadeStart;
			long fadeEnd;

			// If the fade's original region end lies past the previous event's end, that event's
			// end is extended by the gap. For example, end 1000 and original 1200 give +200. A
			// negative original value skips this step.
			if ((fadeEnd = newFade.originalRegionEnd) >= 0 && prevEvent != null && (delta = fadeEnd - prevEvent.getEnd()) > 0L) {
				subEdits.addEdit(new TrimRegionEdit(null, 0L, delta, prevEvent, track, trackIndex, false, false, false));
			}

			// Likewise, a next event starting after the original region start gets a negative
			// start change. For example, start 1000 and original 800 give -200.
			if ((fadeStart = newFade.originalRegionStart) >= 0 && nextEvent != null && (delta = fadeStart - nextEvent.getStart()) < 0L)
				subEdits.addEdit(new TrimRegionEdit(null, delta, 0L, nextEvent, track, trackIndex, false, false, false));
		}//if
	}//Constructor

	public final String getPresentationName() {
		return "Remove Region Instance (Embedded)";
	}//getPresentationNAme

	public final void undo() {
		super.undo();
		subEdits.undoAll();

		if (regionRef != null) {
			AudioRegion region = regionRef.getRegion();
			// The three stored flags go back to addRegion in the order they were read.
			PlayListEvent addedEvent = track.addRegion(region, startTime.longValue(), wasLockedPrev, wasLockedNext, wasSelected);
			Wavelette.audioEngine.addEvent(trackIndex, addedEvent);
		} else {
			// A fresh Fade is built from the stored copy on each undo.
			Fade fade = new Fade(startTime.longValue(), newFade, track);
			track.addFade(fade);
			Wavelette.audioEngine.addEvent(trackIndex, fade);
		}//if

	}//undo

	public final void redo() {
		super.redo();
		PlayListEvent deleted = track.removeEventAt(startTime);
		Wavelette.audioEngine.removeEvent(trackIndex, deleted);
		subEdits.redoAll();
	}//redo

	public final void applyEdit() {
		subEdits.discardAll();
	}//applyEdit

}//RemoveRegionEdit
