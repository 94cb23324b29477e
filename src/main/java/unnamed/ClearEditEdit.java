/*
 * Clears a time range across every track in a selection by building one ClearSingleTrackEdit per
 * track in a child UndoStack. Undo and redo replay that stack as a whole, and applyEdit discards
 * it. Unless onlyFades is set, the selection must pass isClearable first or the constructor
 * throws.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class ClearEditEdit extends MovieEdit {
	public long start, end;
	public UndoStack edits;

	public ClearEditEdit(Selection selection, Map clearModes, int mode, boolean onlyFades) {
		if (!onlyFades && !isClearable(selection)) {
			throw new RuntimeException("Invade attempt to restore Fade");
		} else {
			start = selection.start;
			end = selection.end;
			edits = new UndoStack(1);

			for (Iterator itr = selection.iterateTracks(); itr.hasNext(); ) {
				Track2 track = (Track2) itr.next();
				Integer overrideMode;
				// A per-track entry in clearModes overrides the shared mode. For example, with
				// mode 0 and a map giving one track -2, that track is cleared with -2.
				int trackMode = ((overrideMode = clearModes == null ? null : (Integer) clearModes.get(track)) == null) ? mode : overrideMode.intValue();

				edits.addEdit(new ClearSingleTrackEdit(this, start, end, track, selection.getTrackIndex(track), trackMode, onlyFades));
			}//for each track

		}
	}//Constructor

	/**
	 * Returns true only when at least one track has an event at selection.start and every such
	 * event is a Fade reaching selection.end or beyond. Tracks with no event there are skipped, so
	 * a selection with no events at all gives false.
	 */
	public static boolean isClearable(Selection selection) {
    boolean found = false;

		PlayListEvent event;
		Track2 track;

		for (Iterator itr = selection.iterateTracks(); itr.hasNext(); ) {
			// findEventAt is tried first, and getEventAt is the fallback.
			if ((event = (track = (Track2) itr.next()).findEventAt(selection.start)) == null) {
				event = track.getEventAt(selection.start);
			}

			if (event == null) {
				continue;
			}

			if (!(event instanceof Fade)) {
				return false;
			}

			if (event.getEnd() < selection.end) {
				return false;
			}

			found = true;
		}//for 

		return found;
	}//isClearable

	public final String getPresentationName() {
		return "Clear Edit (Embedded)";
	}//getPresentationNAme

	public final void undo() {
		super.undo();
		edits.undoAll();
	}//undo

	public final void redo() {
		super.redo();
		edits.redoAll();
	}//redo

	public final void applyEdit() {
		edits.discardAll();
		edits = null;
	}//applyEdit

}//ClearEditEdit
