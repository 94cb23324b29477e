package unnamed;

/**
 * Undo and redo replay the whole wrapped stack and then restart the transport session.
 */
public final class TrackEdit extends MovieEdit
{
	private final UndoStack editTarget;
	
	private String presentationName;
	
	private TransportSession trackTarget;

	public TrackEdit(TransportSession fromWhere, UndoStack target, String presentationName)
	{
		super();
		this.presentationName = presentationName;
		this.editTarget = target;
        this.trackTarget = fromWhere;
	}
	
	public final void undo()
	{
		super.undo();
        editTarget.undoAll();
        if(trackTarget != null) trackTarget.beginSession();
	}
	
	public final void redo()
	{
		super.redo();
		editTarget.redoAll();
		if(trackTarget != null) trackTarget.beginSession();
	}
	
	/**
	 * After this, undo and redo skip the session restart, and the presentation name is null.
	 */
	public final void applyEdit()
	{
		editTarget.discardAll();
		trackTarget = null;
		presentationName = null;
	}
	
	public final String getPresentationName()
	{
		return presentationName;
	}
}
