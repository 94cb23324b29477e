package unnamed;

import java.awt.Dimension;

import javax.swing.JSlider;

public class Slider
extends JSlider {
		
	public Slider() {
		super();
		setup();
	}
	
	public Slider(int orientation, int min, int max, int value) {
		super(orientation, min, max, value);
		setup();
	}
	
	public final void setup() {
		setOpaque(false);
		setLook(lookNumber);
	}

	public int lookNumber = 4;
	
	public final Slider setLook(int look) {
		lookNumber = look;
		PlafManager.applyPanelStyle(this, lookNumber);
		setBackground(PlafManager.backgroundColor(lookNumber));
		return this;
	}

	// set when an explicit preferred size is given through setPreferredSize,
	// in which case it is returned unchanged
	public boolean hasPreferredSize = false;
	public void setPreferredSize(Dimension d) {
		super.setPreferredSize(d);
		hasPreferredSize = (d != null);
	}
	
	/**
	 * slight tweaks to preferred size when not using the metal look and feel
	 */
	public Dimension getPreferredSize() {
		// Copied so the adjustment below never alters the Dimension held by the superclass.
		Dimension d = new Dimension(super.getPreferredSize());
		if (hasPreferredSize) return d;
		if (!PlafManager.isMetal()) {
			if (orientation == HORIZONTAL) {
				// Outside Metal, horizontal sliders lose 7 pixels of height and vertical ones 2 of
				// width, e.g. 200x21 becomes 200x14.
				d.height -= 7;
			}
			else {
				d.width -= 2;
			}
		}
		return d;
	}	
}
