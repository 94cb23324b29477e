package unnamed;

import java.awt.Graphics;
import java.awt.image.VolatileImage;

import javax.swing.JTabbedPane;

/**
 * This class distills some of the common use cases of a
 * JTabbedPane for our application into one class for reuse.
 */
final public class CachedTabbedPane extends JTabbedPane
{
	/** The style passed to the PlafManager when painting. */
	public int style    = 2;

	public CachedTabbedPane()
    {
        this.configure();
	}

	public CachedTabbedPane(int alignment)
    {
		super(alignment);
		this.configure();
    }

    private void configure()
    {
		this.setBorder(null);
		this.setFocusable(false);
		
		// Apply the current style.
		this.setStyle(this.style);
    }
	
	/**
	 * Sets the style for this Tabbed Pane, which is used in the
	 * paintComponent method.
	 */
	private CachedTabbedPane setStyle(int style)
    {
		// Under Metal nothing is applied and style keeps its default of 2.
		if (!PlafManager.isMetal())
        {
			this.style = style;
			PlafManager.applyStyle(this, style);
			PlafManager.clearStyle(this);
		}
		return this;
	}
	
	/**
	 * We cache the PlafManager's image so that
     * we don't have to ask for it every redraw.
	 */
	private VolatileImage cachedImage = null;

	public final void paintComponent(Graphics g)
    {
		// The previous image is handed back for reuse. A null result means no gradient, so default
		// painting is used.
		cachedImage = PlafManager.paintGradient(this, g, this.style, cachedImage);
		if (cachedImage == null)
			super.paintComponent(g);
	}
}
