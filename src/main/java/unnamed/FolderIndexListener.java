package unnamed;

/**
 * Told by SessionFolderIndex when the list of CD master folders has changed.
 */
public interface FolderIndexListener {
	public void refresh();
}
