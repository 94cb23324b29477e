/*
 * Panel for a FadeEditor whose preferred, minimum and maximum sizes each gain 400 in width while
 * the owner has no lower panel. When the owner has a lower panel, the LookPanel sizes pass through
 * unchanged.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.LayoutManager;

public final class FadeEditorPanel extends LookPanel {
	private final FadeEditor owner;

	public FadeEditorPanel(FadeEditor owner, LayoutManager layout) {
		super(layout);
		this.owner = owner;
	}

	public final Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		if (this.owner.getLowerPanel() == null) {
			size.width += 400;
		}

		return size;
	}

	public final Dimension getMinimumSize() {
		Dimension size = super.getMinimumSize();
		if (this.owner.getLowerPanel() == null) {
			size.width += 400;
		}

		return size;
	}

	public final Dimension getMaximumSize() {
		Dimension size = super.getMaximumSize();
		if (this.owner.getLowerPanel() == null) {
			size.width += 400;
		}

		return size;
	}
}
