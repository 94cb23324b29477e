/*
 * Menu action that opens a saved version file, labelled with its number and the name from
 * getMenuLabel; numbers below 10 also get a matching digit mnemonic. Holding Alt when choosing it
 * passes true to openSession.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;

import ralbedor.Wavelette;

public final
class VersionFileAction extends AbstractAction
{
	private final FileMenu menu;

    public
	File file;

	public
	VersionFileAction(FileMenu menu, int i, File f)
	{
		super(i + " " + FileMenu.getMenuLabel(f));
		this.menu = menu;
		putValue("ShortDescription", "Opens Version File: " + f);
		if(i < 10) {putValue("MnemonicKey", new Integer(KeyEvent.VK_0 + i));}
		file = f;
	}

	public final
	void actionPerformed(ActionEvent e)
	{
		// Any UserError from opening the file is reported in the menu's owner window instead of
		// being thrown further.
		try {Wavelette.openSession(file, menu.owner, (e.getModifiers() & ActionEvent.ALT_MASK) > 0);}
		
		catch (UserError ue)
			{ue.report(menu.owner);}
	}
}
