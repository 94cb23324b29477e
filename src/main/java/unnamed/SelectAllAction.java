/*
 * Sets the selection to run from time zero, keeping its current end.
 */
package unnamed;

final public class SelectAllAction implements java.awt.event.ActionListener {
	final private SelectionActions actions;

	public SelectAllAction(SelectionActions actions) {
		super();
		this.actions = actions;
	}

	final public void actionPerformed(java.awt.event.ActionEvent event) {
		this.actions.setRange(0L, this.actions.selection.end, true,
							  0);
	}
}
