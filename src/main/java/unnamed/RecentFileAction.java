/*
 * Menu action that opens a recently used session file; holding Alt when choosing it passes true to
 * openSession. The numbered form adds the list index to the label, and for indexes below 10 it
 * sets a matching digit mnemonic.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;

import ralbedor.Wavelette;

public final
class RecentFileAction extends AbstractAction
{
	public
	File file;

	private final FileMenu menu;

	public
	RecentFileAction(FileMenu menu, int i, File f)
	{
		super(i + " " + FileMenu.getMenuLabel(f));
		this.menu = menu;
		file = f;

		// The open session file gets the revert description, which matches the "Revert" label from
		// getMenuLabel.
		if (f.equals(Wavelette.getSessionFile()))
			{putValue("ShortDescription", "Reverts to last saved version of file");}
		
		else
			{putValue("ShortDescription", "Opens " + f);}

		// VK_0 through VK_9 are consecutive, so index 3 maps to VK_3. Indexes of 10 and above get
		// no mnemonic.
		if (i < 10)
			{putValue("MnemonicKey", new Integer(KeyEvent.VK_0 + i));}
	}

	public
	RecentFileAction(FileMenu menu, File f)
	{
		super(FileMenu.getMenuLabel(f));
		this.menu = menu;
		file = f;
		putValue("ShortDescription", "Opens " + f);
	}

	public final
	void actionPerformed(ActionEvent e)
	{
		// The Alt test masks the event's modifiers, so it is true whenever Alt is held, whatever
		// other keys are down.
		try {Wavelette.openSession(file, menu.owner, (e.getModifiers() & ActionEvent.ALT_MASK) > 0);}
		catch (UserError ue) {ue.report(menu.owner);}
	}
}
