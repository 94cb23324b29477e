/*
 * Menu item built from an Action that also installs that Action's ACCELERATOR_KEY value as its
 * accelerator.
 */
package unnamed;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public final class AcceleratedMenuItem extends JMenuItem {
	
	public AcceleratedMenuItem(Action action) {
		super(action);
		final KeyStroke accelerator = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
		setAccelerator(accelerator);
	}
	
}
