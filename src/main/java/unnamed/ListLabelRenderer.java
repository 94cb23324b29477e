/*
 * List cell renderer that reuses one centered label for every cell, showing a String as text or
 * any other value as an ImageIcon, in the list's selection colors when the cell is selected.
 */
package unnamed;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * Displays a Label or an Image in a JList
 */
public final class ListLabelRenderer extends StyledLabel implements
		ListCellRenderer {
	public ListLabelRenderer() {
		super();
		// A JLabel is not opaque by default, and the per-cell background would not be painted
		// without this.
		setOpaque(true);
		setHorizontalAlignment(SwingConstants.CENTER);
		setVerticalAlignment(SwingConstants.CENTER);
	}

	public final Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		}
		else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		if (value instanceof String) {
			setText((String) value);
			setIcon(null);
		}
		else {
			setText(null);
			setIcon((ImageIcon) value);
		}
		return this;
	}
}
