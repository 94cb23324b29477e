/*
 * Combo box styled from a color index. Every constructor runs setup, which under the Metal look
 * installs a custom renderer and clears default styling, then applies the index through
 * setColorIndex. The index selects accent and background colors from PlafManager. paintComponent
 * fills a light background under Metal before the normal painting.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

public class StyledComboBox extends JComboBox {

	public StyledComboBox() {
		super();
		setup();
	}//Constructor
	
	public StyledComboBox(Object[] array) {
		super(array);
		setup();
	}//Constructor

	public StyledComboBox(Vector vector) {
		super(vector);
		setup();
	}//Constructor

	private void setup() {
		setOpaque(false);
		setFocusable(false);
		// Field initializers run before setup, so colorIndex is already 3 here. defaultBorder has
		// no initializer, so this assignment is not overwritten.
		defaultBorder = getBorder();
		
		if (PlafManager.isMetal()) {
			setRenderer(new ListCellRenderer() {
				// One label is reused for every cell.
				public JLabel label = new JLabel();

				public final Component getListCellRendererComponent(JList list, 
					Object value, int index, boolean isSelected, boolean cellHasFocus) {
					label.setOpaque(true);
					label.setForeground(PlafManager.accentColor(colorIndex));

					if (isSelected) {
						// Selected rows use a half-way blend of the background and accent colors.
						label.setBackground(ColorUtil.blend(PlafManager.backgroundColor(colorIndex), PlafManager.accentColor(colorIndex), 0.5f));
					} else {
						label.setBackground(PlafManager.backgroundColor(colorIndex));
					}

					if (value instanceof Icon) {
						// Icon values show their description text only when showDescription is set
						// and the value is an ImageIcon.
						label.setText((showDescription && value instanceof ImageIcon)?((ImageIcon)value).getDescription():null);
						label.setIcon((Icon)value);
					} else {
						label.setIcon(null);
						label.setText(value==null?"":value.toString());
					}

					return label;
				}//getListCellRendererComponent
			});
			PlafManager.clearStyle(this);
		}

		setColorIndex(colorIndex);
	}//setup
	
	public final StyledComboBox setColorIndex(int idx) {
		colorIndex = idx;
		Color color = PlafManager.accentColor(colorIndex);
		setForeground(color);
		
		if (PlafManager.isMetal()) setBackground(ColorUtil.background);
		
		// The border is replaced only while it is still the stored default. The new border then
		// becomes the default, so later color changes replace it too, while a border set from
		// outside is kept.
		if (PlafManager.isMetal() && getBorder() == defaultBorder) setBorder(defaultBorder = BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(ColorUtil.blend(color, Color.GRAY, 0.5f)),
			BorderFactory.createEmptyBorder(2, 2, 2, 2)
		));
		
		// Returns this so calls can be chained.
		return this;
	}//setColorIndex
	
	public void paintComponent(Graphics g) {
		if (PlafManager.isMetal()) {
			g.setColor(ColorUtil.blend(ColorUtil.background, Color.WHITE, 0.7f));
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		
		super.paintComponent(g);
	}//paint

	public int colorIndex = 3;
	public boolean showDescription = false;
	public Border defaultBorder;
}//StyledComboBox
