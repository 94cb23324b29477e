/*
 * Builds a new Selection from the current one, snaps it to events and installs it through
 * setSelection.
 */
package unnamed;

final public class SnapSelectionAction
	implements java.awt.event.ActionListener {
	final private SelectionActions actions;

	public SnapSelectionAction(SelectionActions actions) {
		super();
		this.actions = actions;
	}

	final public void actionPerformed(java.awt.event.ActionEvent event) {
		final Selection selection
			= new Selection(this.actions.selection, true);
		selection.snapToEvents();
		this.actions.setSelection(selection);
	}
}
