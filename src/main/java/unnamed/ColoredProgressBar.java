/*
 * A progress bar that records an accent colour index. Under the Metal look, it replaces its border
 * with a line border blending PlafManager's accent colour half with grey.
 */
package unnamed;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JProgressBar;
import javax.swing.border.Border;

public class ColoredProgressBar
        	extends JProgressBar {

	public ColoredProgressBar() { super(); initBorder(); }
	public ColoredProgressBar(int min, int max) { super(min, max); initBorder(); }
	
	public int 		colorIndex		= 3;
	
	public Border	defaultBorder;
	
	private void initBorder()
    {
		this.defaultBorder	= this.getBorder();
		setColorIndex(colorIndex);
	}
	
	public final ColoredProgressBar setColorIndex(int colorIndex)
    {
		this.colorIndex		= colorIndex;
		Color			col	= PlafManager.accentColor(colorIndex);
				
		if (PlafManager.isMetal()) {
			// The border is replaced only while it is still the recorded default, so a border set
			// from outside survives. The new border becomes the default, so later calls can
			// recolour it.
			if (this.getBorder() == defaultBorder) {
				this.setBorder(defaultBorder = BorderFactory.createLineBorder(
					ColorUtil.blend(col, Color.GRAY, 0.5f)
				));
			}
		}		
		
		return this;
	}

}
