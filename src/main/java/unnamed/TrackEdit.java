/*
 * Undoable edit that replays a whole UndoStack as one step. Undo and redo run the base behaviour,
 * then undo or redo every stacked edit, then restart the session when one is held.
 */
package unnamed;

public final class TrackEdit extends MovieEdit
{
	private final UndoStack edits;
	
	private String presentationName;
	
	private TransportSession session;

	public TrackEdit(TransportSession session, UndoStack edits, String presentationName)
	{
		super();
		this.presentationName = presentationName;
		this.edits = edits;
        this.session = session;
	}
	
	public final void undo()
	{
		super.undo();
        edits.undoAll();
        if(session != null) session.beginSession();
	}
	
	public final void redo()
	{
		super.redo();
		edits.redoAll();
		if(session != null) session.beginSession();
	}
	
	public final void applyEdit()
	{
		// Drops the stacked edits and both references once the edit is committed.
		edits.discardAll();
		session = null;
		presentationName = null;
	}
	
	public final String getPresentationName()
	{
		return presentationName;
	}
}
