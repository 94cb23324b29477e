/*
 * Reports a fixed 1 by 1 size as its preferred, minimum and maximum, so layouts keep it at that
 * size.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;

public final class ZeroSizeComponent extends Component {
	/**
	 * One shared instance is returned by all three size methods.
	 */
	private static final Dimension ZERO_SIZE = new Dimension(1, 1);
	
	public final Dimension getPreferredSize() {
		return ZERO_SIZE;
	}
	
	public final Dimension getMinimumSize() {
		return ZERO_SIZE;
	}
	
	public final Dimension getMaximumSize() {
		return ZERO_SIZE;
	}
}
