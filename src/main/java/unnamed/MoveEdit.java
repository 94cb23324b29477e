package unnamed;

import java.util.Iterator;

/**
 * Undoable copy of a selection into the session's copy/paste buffers, one buffer a track: the
 * tracks' events in mode -2, their automation too in mode -1, automation alone in other modes.
 */
public final class MoveEdit extends MovieEdit
{
	private final UndoStack edits = new UndoStack();

	public MoveEdit(Selection selection, CopyPasteBuffers buffers, int mode)
	{
		edits.addEdit(buffers.resizeBuffers(selection.end - selection.start, selection.getTracks().size()));
		int i = 0;
		for (Iterator t = selection.iterateTracks(); t.hasNext(); i++) {
			Track2 track = (Track2) t.next();
			edits.addEdit(new CopySingleEmbeddedEdit(this, selection.start, selection.end, track,
				selection.getTrackIndex(track), buffers.getSessionBuffer(i), buffers.getAutomationBuffer(i), mode));
		}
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
