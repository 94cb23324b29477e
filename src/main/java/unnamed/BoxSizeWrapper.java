/*
 * A LookPanel whose minimum, preferred and maximum sizes are read from the given Box on every
 * query, so its layout size follows the box.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.Box;

import ralbedor.plugins.BasicButterworthFilter;

public final class BoxSizeWrapper extends LookPanel {
	
	private final Box box;

	public BoxSizeWrapper(BasicButterworthFilter.FullPanel panel, Box box) {
		super();
		this.box = box;
	}

	public final Dimension getPreferredSize() {
		return box.getPreferredSize();
	}

	public final Dimension getMinimumSize() {
		return box.getMinimumSize();
	}

	public final Dimension getMaximumSize() {
		return box.getMaximumSize();
	}
}
