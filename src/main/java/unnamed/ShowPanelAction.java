/*
 * Records the current selection in the window's history, then places the divider so the right
 * component gets its preferred width back from the maximum location.
 */
package unnamed;

final public class ShowPanelAction implements java.awt.event.ActionListener {
	final private SelectionActions actions;

	public ShowPanelAction(SelectionActions actions) {
		super();
		this.actions = actions;
	}

	final public void actionPerformed(java.awt.event.ActionEvent event) {
		this.actions.window.history.recordSelection(this.actions.selection);
		this.actions.window.splitPane.setDividerLocation
			(this.actions.window.splitPane.getMaximumDividerLocation()
			 - this.actions.window.splitPane.getRightComponent()
				   .getPreferredSize().width);
	}
}
