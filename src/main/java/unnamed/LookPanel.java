/*
 * A panel whose background is painted by PlafManager according to an integer look, plus static
 * factories for BoxLayout panels and invisible spacers. paintComponent hands PlafManager the
 * cached VolatileImage from the previous paint and keeps whatever it returns. When PlafManager
 * returns null, the normal panel painting runs instead. Struts report one fixed size, and glue
 * reports zero minimum and preferred sizes with an unbounded maximum on one axis.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.image.VolatileImage;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 *  A LookPanel is painted by the PlafManager according to
 *  its look.
 */
public class LookPanel extends JPanel {

	/**
	 * These shared instances are returned by every glue component, so callers must not modify
	 * them.
	 */
	private static Dimension 	zeroSize		= new Dimension(0, 0),
								maxWidthSize	= new Dimension(Integer.MAX_VALUE, 0),
								maxHeightSize	= new Dimension(0, Integer.MAX_VALUE);
	
	/**
	 * Defaults to 1, which every constructor applies through setLook.
	 */
	public int				look			= 1;

	private VolatileImage		cachedImage	= null;

	public LookPanel() { super(); setLook(look); }
	public LookPanel(LayoutManager layout) { super(layout); setLook(look); }
	public LookPanel(boolean b) { super(b); setLook(look); }
	public LookPanel(LayoutManager layout, boolean b) { super(layout, b); setLook(look); }

	public LookPanel setLook(int look)
    {
		this.look				= look;
		
		PlafManager.applyStyle(this, look);
		return this;
	}
	public int getLook() { return look; }

	public void paintComponent(Graphics g)
    {
		// A null result means PlafManager painted no gradient, so the standard background is
		// painted.
		cachedImage = PlafManager.paintGradient(this, g, look, cachedImage);

		if(cachedImage == null)
			super.paintComponent(g);
	}
	
	public static LookPanel createVerticalBox()
    {
		LookPanel lp;
		
		// The null selects the LayoutManager constructor. BoxLayout can only be set afterwards,
		// because it needs the panel it lays out.
		lp	= new LookPanel(null);
		lp.setLayout(new BoxLayout(lp, BoxLayout.Y_AXIS));
		return lp;
	}
	
	public static LookPanel createHorizontalBox()
    {
		LookPanel lp;
		
		lp	= new LookPanel(null);
		lp.setLayout(new BoxLayout(lp, BoxLayout.X_AXIS));
		return lp;
	}
	
	/**
	 * A bare lightweight component with the default Component sizes and no painting.
	 */
	public static Component createTransparentFiller()
    {
		return new Component() { };
	}
	
	public void setBorderPadding(int pad)
    {
		setBorder(BorderFactory.createEmptyBorder(pad, pad, pad, pad));
	}

	public void setBorderPadding(int t, int l, int b, int r)
    {
		setBorder(BorderFactory.createEmptyBorder(t, l, b, r));
	}
	
	/**
	 * Replaces any border, including padding from setBorderPadding, with a coloured line.
	 */
	public void layoutTest(Color col)
    {
		setBorder(BorderFactory.createLineBorder(col));
	}
	
	/**
	 * Minimum, preferred and maximum sizes are all equal, so BoxLayout never stretches it, and its
	 * height is zero.
	 */
	public static Component createHorizontalStrut(int width)
    {
		final Dimension size	= new Dimension(width, 0);

		return new Component()
        {
			public final Dimension getMinimumSize() { 
				return size; 
			}
			public final Dimension getPreferredSize() { 
				return size;
			}
			public final Dimension getMaximumSize() {
				return size;
			}
		};
	}
	
	public static Component createVerticalStrut(int height)
    {
		final Dimension size	= new Dimension(0, height);

		return new Component()
        {
			public final Dimension getMinimumSize() { 
				return size; 
			}
			public final Dimension getPreferredSize() { 
				return size;
			}
			public final Dimension getMaximumSize() {
				return size;
			}
		};
	}
	
	/**
	 * Takes no space by default but may grow without limit in width, so it absorbs spare
	 * horizontal room.
	 */
	public static Component createHorizontalGlue()
    {
		return new Component()
        {
			public final Dimension getMinimumSize() { 
				return getZeroSize(); 
			}
			public final Dimension getPreferredSize() { 
				return getZeroSize();
			}
			public final Dimension getMaximumSize() {
				return getMaxWidthSize();
			}
		};
	}
	
	public static Component createVerticalGlue()
    {
		return new Component()
        {
			public final Dimension getMinimumSize() { 
				return getZeroSize(); 
			}
			public final Dimension getPreferredSize() { 
				return getZeroSize();
			}
			public final Dimension getMaximumSize() {
				return getMaxHeightSize();
			}
		};
	}
	
	public static Dimension getZeroSize()
    {
		return zeroSize;
	}
	
	public static Dimension getMaxWidthSize()
    {
		return maxWidthSize;
	}

	public static Dimension getMaxHeightSize()
    {
		return maxHeightSize;
	}
	
}
