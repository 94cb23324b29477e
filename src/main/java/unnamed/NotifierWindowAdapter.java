/*
 * Passes both closing and closed window events to the owner's stateChanged with a null event, so
 * one close can notify twice.
 */
package unnamed;

import java.awt.event.WindowAdapter;

final public class NotifierWindowAdapter extends WindowAdapter {
	final private ChangeNotifier owner;

	public NotifierWindowAdapter(ChangeNotifier owner) {
		super();
		this.owner = owner;
	}

	final public void windowClosing(java.awt.event.WindowEvent event) {
		this.owner.stateChanged(null);
		return;
	}

	final public void windowClosed(java.awt.event.WindowEvent event) {
		this.owner.stateChanged(null);
		return;
	}
}
