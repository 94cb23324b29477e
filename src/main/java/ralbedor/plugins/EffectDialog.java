/*
 * A dialog that shows one effect's EffectPanel, titled with the owning track's name ("main" when
 * there is no effects list) and the GUI's name. Closing only hides it, so it can be shown again.
 * When the panel reports that the effect was deleted, the dialog empties and disposes itself.
 */
package ralbedor.plugins;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import unnamed.AppMenuBar;
import unnamed.LookDialog;
import unnamed.Platform;

import ralbedor.Wavelette;

public class EffectDialog extends LookDialog
	implements EffectDeletedListener,WindowListener
{
	public EffectDialog(
		Frame parent,
		Component location,
		EffectGui gui,
		EffectPanel panel)
	{
		super(parent,(gui.getEffect().getEffectsList()==null?
			"main":gui.getEffect().getEffectsList().owner.name)+": "+gui.getName());
		this.installPanel(panel);
		this.setDefaultCloseOperation(HIDE_ON_CLOSE);
		this.pack();
		this.setLocationRelativeTo(location);

		// A window menu bar is installed only where the platform needs one; otherwise the platform
		// configures the window.
		if ( Platform.needsWindowMenuBar() ) {

			new AppMenuBar( Wavelette.session, this, this );

		} else {

			Platform.configureWindow( this );

		}

	}
	
	private void installPanel(EffectPanel panel)
	{
		//close this dialog when the effect is deleted:
		panel.addEffectDeletedListener(this);
		this.addWindowListener(this);
		
		Container con=this.getContentPane();
		panel.setLook(3);
		con.add(panel);
	}
	
	/**
	 * Called through the listener registered with the panel; the dialog is disposed because its
	 * effect no longer exists.
	 */
	public void effectDeleted(Effect eff)
	{
		this.removeAll();
		this.hide();
		this.dispose();
	}
	
	public void windowOpened(WindowEvent e)  {}
	/**
	 * Hides rather than disposes, matching HIDE_ON_CLOSE.
	 */
	public void windowClosing(WindowEvent e) { this.hide(); }
	public void windowClosed(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}

}
