/*
 * Flips the project's split pane between collapsed and shown, reading the current state through
 * isCollapsedAt(0L).
 */
package unnamed;

final public class ToggleTrackPanelAction implements java.awt.event.ActionListener {
	final private TrackCanvas canvas;

	public ToggleTrackPanelAction(SelectionActions actions,
								  TrackCanvas canvas) {
		super();
		this.canvas = canvas;
	}

	final public void actionPerformed(java.awt.event.ActionEvent event) {
		this.canvas.owner.project.splitPane.setCollapsed
			(!this.canvas.owner.project.splitPane.isCollapsedAt(0L));
	}
}
