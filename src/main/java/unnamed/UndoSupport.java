package unnamed;

/**
 * Where the session's undoable edits are posted.
 */
public interface UndoSupport
{
	public void addEdit(MovieEdit edit);
}
