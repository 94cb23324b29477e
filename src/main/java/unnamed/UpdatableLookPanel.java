/*
 * A look panel whose subclasses must supply updateLayout.
 */
package unnamed;

import java.awt.LayoutManager;

public abstract class UpdatableLookPanel extends LookPanel {
	public UpdatableLookPanel(LayoutManager layout) { super(layout); }
	public UpdatableLookPanel() { super(); }

	public abstract void updateLayout();
}
