/*
 * Lists the numbers from minimum to maximum as strings and maps the selected index back to a
 * number by adding minimum.
 */
package unnamed;

import java.awt.event.ItemListener;

/**
 * combo boxes containing numeric ranges
 */
public final class PositionComboBox extends StyledComboBox {
	public int minimum;

	public PositionComboBox(InsertEffectDialog effectSetupDialog, ItemListener itemListener, int minimum, int maximum, int defaultValue) {
		super();
		this.minimum = minimum;
		for (int count = minimum; count <= maximum; count++) {
				addItem("" + count);
		}
		if ((defaultValue - minimum) > 0)
			setSelectedIndex(defaultValue - minimum);
		// The listener is added last, so the initial selection fires no event to it.
		addItemListener(itemListener);
	}

	public final int getSelectedPosition() {
		return getSelectedIndex() + minimum;
	}
}
