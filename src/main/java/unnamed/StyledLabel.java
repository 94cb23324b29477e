/*
 * A JLabel with the standard constructors plus helpers to apply a panel style and to size the
 * label to fit a string.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;

public class StyledLabel extends JLabel {
	
	public StyledLabel() {
		super();
	}

	public StyledLabel(String text) {
		super(text);
	}

	public StyledLabel(Icon image) {
		super(image);
	}

	public StyledLabel(String text,int horizontalAlignment) {
		super(text, horizontalAlignment);
	}

	public StyledLabel(Icon image,int horizontalAlignment) {
		super(image, horizontalAlignment);
	}

	public StyledLabel(String text,Icon icon,int horizontalAlignment) {
		super(text, icon, horizontalAlignment);
	}
	
	/**
	 * After the style is applied, the label is made non-opaque; returning this lets the call chain
	 * onto a constructor.
	 */
	public StyledLabel setLook(int look) {
		PlafManager.applyPanelStyle(this,look);
		setOpaque(false);
		return this;
	}
	
	public int getStringWidth(String str) {
		return getFontMetrics(getFont()).stringWidth(str);
	}
	
	/**
	 * Fixes all three sizes to one line of str in the current font plus the border insets.
	 */
	public void setSizeForString(String str) {
		int width = getStringWidth(str);
		int height = getFontMetrics(getFont()).getHeight(); 
		Dimension dim = new Dimension(width + getInsets().left + getInsets().right,
			height + getInsets().top + getInsets().bottom);
		setMinimumSize(dim);
		setMaximumSize(dim);
		setPreferredSize(dim);
	}
}
