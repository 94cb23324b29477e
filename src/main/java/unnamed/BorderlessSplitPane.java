package unnamed;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * An altered version of JSplitPane that does not display borders
 */
public class BorderlessSplitPane extends JSplitPane {
	/**
	 * Every constructor removes the border that JSplitPane would otherwise show.
	 */
	public BorderlessSplitPane() {
		this.removeBorder();
	}

	public BorderlessSplitPane(int newOrientation) {
		super(newOrientation);
		this.removeBorder();
	}

	public BorderlessSplitPane(int newOrientation, Component c1, Component c2) {
		super(newOrientation, c1, c2);
		this.removeBorder();
	}

	private void removeBorder() {
		setBorder(null);
	}

	public final void setDividerLocationSafe(int s) {
		PlafManager.applyStyle(this, s);
	}

	/**
	 * Collapsing moves the divider to the far end, hiding the right component; expanding puts it
	 * back where it was.
	 */
	public final void setCollapsed(boolean collapsed) {
		if (collapsed == isCollapsedAt(0L)) return;
		if (collapsed) setDividerLocation(getMaximumDividerLocation());
		else setDividerLocation(getLastDividerLocation());
	}

	/**
	 * The split pane has one state for all times.
	 */
	public final boolean isCollapsedAt(long time) {
		return getDividerLocation() >= getMaximumDividerLocation();
	}
}
