/*
 * A checkbox that takes the panel style for colorIndex. Under the Metal look it replaces all five
 * state icons with 11x11 images drawn by createIcon. In these images the box outline uses the
 * accent colour blended halfway to gray when enabled and plain gray when disabled. The X mark uses
 * the accent colour when enabled and the blended colour when disabled, and the pressed state fills
 * the box interior with gray.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

/**
 * Checkbox that draws its own "metallic" icons in its accent colour.
 */
public class ColorCheckBox extends JCheckBox {
	public int colorIndex = 2;
	
	public ColorCheckBox() { init(); }
	public ColorCheckBox(String label) {
		super(label);
		init();
	}
	public ColorCheckBox(String label, boolean selected) {
		super(label, selected);
		init();
	}
	private void init() {
		setOpaque(false);
		setFocusable(false);
		setColorIndex(colorIndex);
	}
	public final ColorCheckBox setLook(int look) { return setColorIndex(look); }
	public final ColorCheckBox setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
		PlafManager.applyPanelStyle(this, colorIndex);
		if (PlafManager.isMetal()) {
			setIcon(createIcon(colorIndex, true, false, false));
			// The pressed icon is drawn both selected and down, so pressing shows the X on a gray
			// fill.
			setPressedIcon(createIcon(colorIndex, true, true, true));
			setSelectedIcon(createIcon(colorIndex, true, true, false));
			setDisabledIcon(createIcon(colorIndex, false, false, false));
			setDisabledSelectedIcon(createIcon(colorIndex, false, true, false));
		}
		return this;
	}
	private static ImageIcon createIcon(int colorIndex, boolean enabled, boolean selected, boolean down) {
		Color c = PlafManager.accentColor(colorIndex);
		Color box = Color.GRAY, check = c;
		Color notC = ColorUtil.blend(c, Color.GRAY, .5F);
		if (!enabled) {
			// reverse colors when disabled
			check = notC;
			box = Color.GRAY;
		} else
			box = notC;
		// Transparent 11x11 image: drawRect(0,0,10,10) outlines pixels 0 to 10, the down fill
		// covers 1 to 9, and the X runs from 2 to 8, leaving one clear pixel inside the outline.
		BufferedImage i = new BufferedImage(11,11, BufferedImage.TYPE_INT_ARGB);
		Graphics g = i.getGraphics();
		if (down) {
			g.setColor(Color.GRAY);
			g.fillRect(1,1,9,9);
		}
		g.setColor(box);
		g.drawRect(0,0,10,10);
		if (selected) {
			g.setColor(check);
			g.drawLine(2,2,8,8);
			g.drawLine(2,8,8,2);
		}
		return new ImageIcon(i);
	}
}
