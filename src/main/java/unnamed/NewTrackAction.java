/*
 * Opens a NewTrackDialog on the owner's window with the given actions, but only while a session is
 * open; otherwise nothing happens.
 */
package unnamed;

final public class NewTrackAction implements java.awt.event.ActionListener {
	final private SelectionActions owner;
	final private SelectionActions actions;

	public NewTrackAction(SelectionActions owner, SelectionActions actions) {
		super();
		this.owner = owner;
		this.actions = actions;
	}

	final public void actionPerformed(java.awt.event.ActionEvent event) {
		if (ralbedor.Wavelette.isSessionOpen()) {
			new NewTrackDialog(this.owner.window, this.actions);
		}
		return;
	}
}
