/*
 * Works in one of two modes chosen by the constructor. The selection constructor collects
 * ClearEditEdit splits in the edits UndoStack. The single-instance constructor performs the trim
 * and the region insertion itself. undo, redo and applyEdit branch on edits != null and use the
 * mode's fields.
 */
package unnamed;

import java.util.Iterator;
import java.util.Vector;

import ralbedor.Wavelette;

/**
 * Splits events at the selection start and end on each selected track, so the region becomes
 * separate events.
 *
 * Built for one region instance, it splits that instance at position. The original is trimmed to
 * end at position, and a new region from the same file covers the rest. track is null when
 * nothing was split, and undo and redo then do nothing.
 */
public final class SeparateRegionEdit extends MovieEdit {
  public final UndoStack edits;
  public final boolean selectedOnly;
  public final Vector savedSelection;

  public final int trackIndex;
	public RegionRef savedRegion;
	public Track2 track;
	public long position;
	public long regionEnd;
	public TrimRegionEdit trimEvent;
	public Long positionBoxed;
	public long shift;
  public long regionStart;
  public boolean wasLocked;

  /**
   * When hasUnsubmittedEvent is set, the work is bracketed by undoAll and redoAll on a saved copy
   * of the selected tracks, the same bracket undo and redo use.
   */
  public SeparateRegionEdit(Selection sel, boolean hasUnsubmittedEvent)
      throws UserError {
    trackIndex = -1;
    selectedOnly = hasUnsubmittedEvent;
    if (hasUnsubmittedEvent) {
      savedSelection = new Vector();
      savedSelection.addAll(sel.getTracks());
      undoAll(savedSelection);
    } else {
      savedSelection = null;
    }

    long start = sel.start;
    long end = sel.end;
    // Capacity allows two splits per track, one at the start and one at the end.
    edits = new UndoStack(2*sel.getTracks().size());
    for (Iterator itr = sel.iterateTracks(); itr.hasNext();) {
      Track2 t = (Track2)itr.next();
      PlayListEvent prevEvent = t.getEventBefore(start);
      // A split happens only when the returned event ends after start, e.g. an event ending at 300
      // with start 200 is split, while one ending exactly at 200 is not.
      if ((prevEvent != null) && (prevEvent.getEnd() > start)) {
        edits.addEdit(new ClearEditEdit(new Selection(start,start,t),null,-2,true));
      }
      // A zero-length selection has a single split point, so the end check is skipped.
      if (start != end) {
        prevEvent = t.getEventBefore(end);
        if ((prevEvent != null) && (prevEvent.getEnd() > end)) {
          edits.addEdit(new ClearEditEdit(new Selection(end,end,t),null,-2,true));
        }
      }
    }
    if (hasUnsubmittedEvent)
      redoAll(savedSelection);
  }

	public SeparateRegionEdit(ClearEditEdit clearEditEdit, long position, RegionInstance regionInstance, Track2 track, int trackIndex) {
		edits = null;
		selectedOnly = false;
		savedSelection = null;
		this.trackIndex = trackIndex;

		this.position = position;
		this.track = track;

		PlayListEvent event;

		// No event at position means nothing to split; a different event than regionInstance is an
		// error.
		if ((event = track.findEventAt(position)) == null) {
			this.track = null;
		} else if (event != regionInstance) {
			throw new RuntimeException("Clear Edit mismatch");
		} else {
			regionEnd = (regionStart = regionInstance.startTime) + regionInstance.getLength();

			// Splitting at either boundary would leave an empty piece.
			if (position == regionStart || position == regionEnd) {
				/* No new region. */
				this.track = null;
			} else {
				// shift is the source-file offset where the tail begins. For an instance starting
				// at 1000 with length 500, regionEnd is 1500; with region.end 8000 and position
				// 1200, shift is 7700. The trim of -300 ends the original at 1200, and the new
				// region covers 7700 to 8000.
				shift = 0L + regionInstance.region.end + position - regionEnd;
				  // The original's lockedNext flag is cleared, and the saved value is passed to
				  // addRegion for the tail.
				  wasLocked = regionInstance.lockedNext;
				regionInstance.lockedNext = false;
				trimEvent = new TrimRegionEdit(null, 0L, 0L + position - regionEnd, regionInstance, track, trackIndex, false, false, false);
				AudioRegion separatedRegion = regionInstance.region.file.createRegion(0L + shift, 0L + (shift - position + regionEnd), regionInstance);
				savedRegion = new RegionRef(separatedRegion);
				Wavelette.audioEngine.addRegion(separatedRegion);

				RegionInstance addedRegion = track.addRegion(separatedRegion, position, false, wasLocked, false);
				// Boxed position is the key undo passes to getEventByKey to find the added
				// instance.
				positionBoxed = new Long(position);

				Wavelette.audioEngine.addEvent(trackIndex, addedRegion);
			}//if
		}//if
	}//Constructor

  /**
   * Single-instance undo reverses construction: remove the tail instance and its region, undo the
   * trim, and then restore lockedNext on the original, which again covers position.
   */
  public final void undo() {
    super.undo();
    if (edits != null) {
      if (selectedOnly)
        undoAll(savedSelection);
      edits.undoAll();
      if (selectedOnly)
        redoAll(savedSelection);
    } else if (track != null) {
			PlayListEvent instance = track.getEventByKey(positionBoxed);
      track.removeEvent(instance);

			Wavelette.audioEngine.removeEvent(trackIndex, instance);
			AudioRegion existing = savedRegion.removeRegion();
			Wavelette.audioEngine.removeRegion(existing);

			trimEvent.undo();

			if (wasLocked) {
				RegionInstance current = (RegionInstance) track.findEventAt(positionBoxed.longValue());
				current.lockedNext = true;
			}
		}
	}//undo

  /**
   * Single-instance redo clears lockedNext on the original found at position, redoes the trim and
   * rebuilds the tail region from savedRegion.
   */
  public final void redo() {
    super.redo();
    if (edits != null) {
      if (selectedOnly)
        undoAll(savedSelection);
      edits.redoAll();
      if (selectedOnly)
        redoAll(savedSelection);
    } else if (track != null) {
			RegionInstance current = (RegionInstance) track.findEventAt(positionBoxed.longValue());
			current.lockedNext = false;
			trimEvent.redo();
			AudioRegion region = savedRegion.createRegion();
			Wavelette.audioEngine.addRegion(region);
			RegionInstance addedRegion = track.addRegion(region, position, false, wasLocked, false);
			Wavelette.audioEngine.addEvent(trackIndex, addedRegion);
		}
	}//redo

  public final String getPresentationName() {
    return edits != null ? "Separate Region" : "Separate Region Edit (Embedded)";
  }

  /**
   * After this, edits is emptied, or in single-instance mode track is null, so later undo and redo
   * change nothing beyond super.
   */
  public final void applyEdit() {
    if (edits != null) {
      edits.discardAll();
      if (savedSelection != null)
        savedSelection.clear();
      return;
    }
		savedRegion = null;
		if (trimEvent != null) trimEvent.applyEdit();
		trimEvent = null;
		track = null;
	}//applyEdit

}//SeparateRegionEdit
