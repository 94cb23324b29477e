/*
 * A JButton whose foreground is the accent colour for colorIndex. Under the Metal look it replaces
 * its border with a line drawn halfway between that colour and gray. normalBorder holds the border
 * this class last installed. setColorIndex and paint only swap it while it is still the current
 * border, so a border set from outside is left in place. While the button is the default button,
 * paint uses a 2-pixel line and swaps the 1-pixel line back otherwise.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Button that draws "metallic" borders in its accent colour.
 */
public class ColorButton extends JButton {
	public int colorIndex = 4;
	
	public ColorButton() { init(); }
	public ColorButton(Icon i) {
		super(i);
		init();
	}
	public ColorButton(String t) {
		super(t);
		init();
	}
	public ColorButton(Action a) {
		super(a);
		init();
	}
	private void init() {
		setOpaque(false);
		setFocusable(false);
		// Capturing the look-and-feel border first makes the next call see getBorder() ==
		// normalBorder, so the Metal border gets installed.
		normalBorder = getBorder();
		setColorIndex(colorIndex);
	}
	public final ColorButton setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
		Color c = PlafManager.accentColor(colorIndex);
		setForeground(c);
		setBackground(ColorUtil.background);
		if (PlafManager.isMetal()) {
			if (getBorder() == normalBorder) {
				// The 1-pixel line plus insets 2,3,2,2 gives outer insets of 3,4,3,3, matching the
				// default-button border's 2-pixel line plus 1,2,1,1, so the button does not change
				// size when it toggles.
				setBorder(normalBorder = BorderFactory.createCompoundBorder(
						BorderFactory.createLineBorder(ColorUtil.blend(c, Color.GRAY, .5F)),
			      BorderFactory.createEmptyBorder(2, 3, 2, 2))
		    );
				defaultBorderApplied = false;
			}
		}
		return this;
	}
	/**
	 * setLook, applyLook and init(int) are aliases that all delegate to setColorIndex.
	 */
	public final ColorButton setLook(int look) { return setColorIndex(look); }
	public final ColorButton applyLook(int look) { return setColorIndex(look); }
	public final ColorButton init(int look) { return setColorIndex(look); }
	private Border normalBorder;
	private boolean defaultBorderApplied = false;
	public void paint(Graphics g) {
		if (PlafManager.isMetal() && (getBorder()==normalBorder)) {
			if (isDefaultButton() && !defaultBorderApplied) {
				setBorder(normalBorder = BorderFactory.createCompoundBorder(
						BorderFactory.createLineBorder(ColorUtil.blend(PlafManager.accentColor(colorIndex), Color.GRAY, .5F),2),
			      BorderFactory.createEmptyBorder(1, 2, 1, 1))
		    );
				defaultBorderApplied = true;
			} else if (!isDefaultButton() && defaultBorderApplied) {
				setBorder(normalBorder = BorderFactory.createCompoundBorder(
						BorderFactory.createLineBorder(ColorUtil.blend(PlafManager.accentColor(colorIndex), Color.GRAY, .5F)),
			      BorderFactory.createEmptyBorder(2, 3, 2, 2))
		    );
				defaultBorderApplied = false;
			}
		}
		super.paint(g);
	}
	public boolean inSetBorder = false;
	/**
	 * A null border first installs a BasicButtonUI; inSetBorder keeps a setBorder(null) made
	 * during that UI change from entering this branch again.
	 */
	public void setBorder(Border b) {
		if (!inSetBorder && (b == null)) {
			inSetBorder = true;
			setUI(new BasicButtonUI());
			inSetBorder = false;
		}
		super.setBorder(b);
	}
}
