/*
 * Clears the range start..end on one track. In modes -2 and -1, it records region and fade
 * removals, trims, splits and unlocks as child edits in subEdits. In every mode except -2, it also
 * snapshots and clears automation in the range. Each child edit performs itself as it is built, so
 * the constructor leaves the track already cleared. Undo and redo run the automation part and the
 * child edits in opposite orders.
 */
package unnamed;

import ralbedor.Wavelette;

public final class ClearSingleTrackEdit extends MovieEdit {

	public Track2 track;
	public AutomationBuffer trackEdit;
	public int mode;
	public UndoStack subEdits;

	private final ClearEditEdit outer;
	private final long clearStart;
	private final long clearEnd;

	public ClearSingleTrackEdit(ClearEditEdit outer, long start, long end, Track2 track, int trackIndex, int trackMode, boolean fadeOnly) {
		super();
		this.outer = outer;
		this.track = track;
		mode = trackMode;
		subEdits = new UndoStack(10);

		// Negative bounds are clamped to 0 and reversed bounds are swapped, so start 500 and end
		// 200 become 200..500. The corrected values are kept for undo and redo.
		if (start < 0) start = 0;
		if (end < 0) end = 0;
		if (start > end) {
			long tmp = end;
			end = start;
			start = tmp;
		}
		clearStart = start;
		clearEnd = end;

		PlayListEvent mainEvent;
		// Mode -2 clears regions only and -1 clears regions and automation. Any other mode clears
		// automation only, through the mode != -2 check below.
		if (mode == -2 || mode == -1) {

			// Without fadeOnly, the whole event at start is removed with unlockIfNeeded set, so a
			// removed fade can trim its neighbours.
			if (!fadeOnly) {
				if ((mainEvent = track.findEventAt(start)) == null) {
					mainEvent = track.getEventAt(start);
				}

				subEdits.addEdit(new RemoveRegionEdit(outer, track, trackIndex, mainEvent, true));
			} else {
				// An event that ends exactly at start and is open at its end loses that link. A
				// region is unlocked from the next event, and a fade is removed.
				if ((mainEvent = track.findEventAt(start - 1)) != null && mainEvent.getEnd() == start && mainEvent.isOpenEnd()) {
					if (mainEvent instanceof RegionInstance) {
						subEdits.addEdit(new UnlockRegionOnTrackEdit(outer, trackIndex, (RegionInstance) mainEvent));
					} else if (mainEvent instanceof Fade) {
						subEdits.addEdit(new RemoveRegionEdit(outer, track, trackIndex, mainEvent, false));
					} else {
						throw new RuntimeException("Unknown PlaylistEvent in ClearEdit: " + mainEvent);
					}

					track.getNextEvent(mainEvent);
				}

				// An anchored event at end is unlocked if it is a region, or removed if it is a
				// fade.
				if ((mainEvent = track.getEventAt(end)) != null && mainEvent.isAnchored()) {
					if (mainEvent instanceof RegionInstance) {
						subEdits.addEdit(new UnlockRegionEdit(outer, track, (RegionInstance) mainEvent));
					} else if (mainEvent instanceof Fade) {
						subEdits.addEdit(new RemoveRegionEdit(outer, track, trackIndex, mainEvent, false));
					} else {
						throw new RuntimeException("Unknown PlaylistEvent in ClearEdit: " + mainEvent);
					}
				}

				// A zero-length range splits the region at start, or removes a fade found there.
				if (end == start) {
					if ((mainEvent = track.findEventAt(start)) != null) {
						if (mainEvent instanceof RegionInstance) {
							subEdits.addEdit(new SeparateRegionEdit(outer, start, (RegionInstance) mainEvent, track, trackIndex));
						} else if (mainEvent instanceof Fade) {
							subEdits.addEdit(new RemoveRegionEdit(outer, track, trackIndex, mainEvent, false));
						} else {
							throw new RuntimeException("Unknown PlaylistEvent in ClearEdit: " + mainEvent.getClass());
						}
					}
				} else {
					// When one event covers both start and end - 1, the range lies inside it, so
					// only that inner part is cleared.
					if ((mainEvent = track.findEventAt(start)) != null && (mainEvent == track.findEventAt(end - 1))) {
						if (mainEvent instanceof RegionInstance) {
							subEdits.addEdit(new ClearWithinSingleRegionEdit(outer, start, end, (RegionInstance) mainEvent, track, trackIndex));
						} else if (mainEvent instanceof Fade) {
							subEdits.addEdit(new RemoveRegionEdit(outer, track, trackIndex, mainEvent, false));
						} else {
							throw new RuntimeException("Unknown PlaylistEvent in ClearEdit: " + mainEvent.getClass());
						}
					} else {

            PlayListEvent current;
            // Each pass removes the first event after start that ends by end. The removal takes
            // that event off the track, so the next call finds the following one. The loop stops
            // at the first event reaching past end, or when none is left.
            while ((current = track.getEventAfter(start)) != null && (current.getEnd() <= end)) {
              subEdits.addEdit(new RemoveRegionEdit(outer, track, trackIndex, current, false));
            }

            // An event still covering start is removed if it begins at start. Otherwise its end is
            // trimmed back to start by a negative amount, start minus its end, unless it is an
            // open-ended fade, which is removed.
            if ((mainEvent = track.findEventAt(start)) != null) {
              if (mainEvent.getStart() == start)
                subEdits.addEdit(new RemoveRegionEdit(outer, track, trackIndex, mainEvent, false));
              else if (mainEvent instanceof RegionInstance || !mainEvent.isOpenEnd()) {
                subEdits.addEdit(new TrimRegionEdit(null, 0L, start - mainEvent.getEnd(), mainEvent, track, trackIndex, false, false, false));
              } else
                subEdits.addEdit(new RemoveRegionEdit(outer, track, trackIndex, mainEvent, false));
            }

            // An event covering end - 1 has its start trimmed forward by end minus its start,
            // unless it is an anchored fade, which is removed.
            if ((mainEvent = track.findEventAt(end - 1)) != null) {
              if (mainEvent instanceof RegionInstance || !mainEvent.isAnchored()) {
                subEdits.addEdit(new TrimRegionEdit(null, end - mainEvent.getStart(), 0L, mainEvent, track, trackIndex, false, false, false));
              } else
                subEdits.addEdit(new RemoveRegionEdit(outer, track, trackIndex, mainEvent, false));
            }
          }
				}
			}
		}//if

		// Automation is captured before it is cleared so that undo can put it back.
		if (mode != -2) {
			trackEdit = new AutomationBuffer();
			trackEdit.captureData(track, start, end, mode, false, true);
			AutomationBuffer.clearRange(track, start, end, mode, Wavelette.audioEngine);
		}
	}//Constructor

	public final String getPresentationName() {
		return "Clear Single Track (Embedded)";
	}//getPresentationNAme

	public final void undo() {
		super.undo();

		if (mode != -2) {
			// Undo restores automation over the cleared range before undoing subEdits, and a
			// status other than 2 throws.
			if (!AutomationBuffer.canRestore(track, clearStart, clearEnd, mode)) {
				throw new RuntimeException("Inconsistency found when undoing clear.");
			}

			if (trackEdit.restoreData(track, clearStart, clearEnd, mode, true, Wavelette.audioEngine) != 2) {
				throw new RuntimeException("Could not restore data when undoing clear.");
			}
		}

		subEdits.undoAll();
	}//undo

	public final void redo() {
		super.redo();
		subEdits.redoAll();

		if (mode != -2) {
			// On redo a status mismatch is only printed, unlike on undo, and the range is cleared
			// anyway.
			if (trackEdit.matchStatus(track, clearStart, mode) != 2) {
				System.out.println("Inconsistency detected when redoing clear.");
			}
			AutomationBuffer.clearRange(track, clearStart, clearEnd, mode, Wavelette.audioEngine);
		}
	}//redo

	/**
	 * Releases the child edits and the track reference.
	 */
	public final void applyEdit() {
		subEdits.discardAll();
		subEdits = null;
		track = null;
	}//applyEdit

}//ClearSingleTrackEdit
