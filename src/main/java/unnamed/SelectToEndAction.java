/*
 * Keeps the selection's start and moves its end to the end value held by the window's panels.
 */
package unnamed;

final public class SelectToEndAction implements java.awt.event.ActionListener {
	final private SelectionActions actions;

	public SelectToEndAction(SelectionActions actions) {
		super();
		this.actions = actions;
	}

	final public void actionPerformed(java.awt.event.ActionEvent event) {
		this.actions.setRange(this.actions.selection.start,
							  this.actions.window.panels.end, true,
							  0);
	}
}
