package unnamed;

import java.awt.Window;
import java.io.File;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * File > Burn CD from Master: lets the user pick one of the session's saved CD masters, unless one
 * is given, and hands it to a MasterBurner with the engine connection.
 */
public final class CdBurner
{
	public File master;

	public CdBurner(Window owner, ConnectionProperties engine, File master, TransportSession session) throws UserError
	{
		this.master = master;
		if (master == null) {
			SessionFolderIndex.rescan();
			Vector names = new Vector(SessionFolderIndex.getFolderMap().keySet());
			if (names.size() == 0) {
				OptionPane.showIndexedDialog(owner, "There are no saved CD masters. Create a CD master first.", "No CD Masters", 0);
				return;
			}
			Collections.sort(names);
			Object name = OptionPane.showInputDialog(owner, "Select a CD master to burn:", "Burn CD from Master",
				JOptionPane.QUESTION_MESSAGE, null, names.toArray(), names.get(0));
			// Cancelled.
			if (name == null)
				return;
			this.master = (File) SessionFolderIndex.getFolderMap().get(name);
		}
		new MasterBurner(owner, engine, this.master, session);
	}
}
