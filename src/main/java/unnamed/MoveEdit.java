package unnamed;

import java.util.Iterator;
import java.util.Map;

/**
 * Undoable copy of a selection into the session's copy/paste buffers, one buffer a track: the
 * tracks' events in mode -2, their automation too in mode -1, the automation of the effect at
 * that index alone in other modes. A track's entry in modes, as in ClearEditEdit, overrides mode.
 */
public final class MoveEdit extends MovieEdit
{
	private final UndoStack edits = new UndoStack();

	public MoveEdit(Selection selection, CopyPasteBuffers buffers, Map modes, int mode)
	{
		edits.addEdit(buffers.resizeBuffers(selection.end - selection.start, selection.getTracks().size()));
		int i = 0;
		for (Iterator t = selection.iterateTracks(); t.hasNext(); i++) {
			Track2 track = (Track2) t.next();
			edits.addEdit(new CopySingleEmbeddedEdit(this, selection.start, selection.end, track,
				selection.getTrackIndex(track), buffers.getSessionBuffer(i), buffers.getAutomationBuffer(i),
				modeOf(modes, track, mode)));
		}
	}

	/**
	 * The track's entry in modes, or mode when the map is null or has none.
	 */
	public static int modeOf(Map modes, Track2 track, int mode)
	{
		Integer override = modes == null ? null : (Integer) modes.get(track);
		return override == null ? mode : override.intValue();
	}

	public final void undo()
	{
		super.undo();
		edits.undoAll();
	}

	public final void redo()
	{
		super.redo();
		edits.redoAll();
	}

	public final String getPresentationName()
	{
		return "Copy";
	}

	public final void applyEdit()
	{
		edits.discardAll();
	}
}
