/*
 * A borderless, opaque JScrollPane whose styling and background painting are handed to PlafManager
 * under an integer cache mode. Each paint passes the last VolatileImage to
 * PlafManager.paintGradient and keeps the image it returns. A non-null result skips the standard
 * Swing background paint.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.VolatileImage;

import javax.swing.JScrollPane;

public final class BufferedScrollPane extends JScrollPane
{

    public BufferedScrollPane()
    {
        super();
        configure();
    }
    
    public BufferedScrollPane(Component view)
    {
        super(view);
        configure();
    }
    
    public BufferedScrollPane(int vsbPolicy, int hsbPolicy)
    {
        super(vsbPolicy, hsbPolicy);
        configure();
    }
    
    public BufferedScrollPane(Component view, int vsbPolicy, int hsbPolicy)
    {
        super(view, vsbPolicy, hsbPolicy);
        configure();
    }

    /**
     * Field initializers run before the constructor body, so cacheMode is already 2 when any
     * constructor reaches this call.
     */
    private void configure()
    {
        this.setOpaque(true);
        this.setBorder(null);
        PlafManager.applyStyle(this, cacheMode);
    }

    public int cacheMode = 2;
    public final BufferedScrollPane setCacheMode(int cacheMode)
    {
        this.cacheMode = cacheMode;
        // Dropping the cached image means the next paint cannot reuse an image built under the old
        // mode.
        cachedImage = null;
        PlafManager.applyStyle(this, cacheMode);
        return this;
    }

    private VolatileImage cachedImage = null;
    public final void paintComponent(Graphics g0)
    {
        cachedImage = PlafManager.paintGradient(this, g0, cacheMode, cachedImage);
        // A null image means PlafManager painted nothing, so the standard JScrollPane painting is
        // used instead.
        if (cachedImage != null) return; else super.paintComponent(g0);
        
    }
}


/* EOF */
