/*
 * Draws one 12 by 10 cell of a segmented level meter that shows its on colour when lit and its off
 * colour otherwise.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public final class LevelSegment extends JPanel
  {
    public Color offColor;
    public Color onColor;
    public boolean lit;
    public LevelSegment(TransportPanel owner, Color off, Color on)
      {
        super();
        offColor = off;
        onColor = on;
        lit = false;
        setSize(new Dimension(12, 10));
        setBackground(onColor);
        setBorder(BorderFactory.createLoweredBevelBorder());
        // The off colour is applied last, so the starting look matches lit being false.
        setBackground(offColor);
      }

    public final Dimension getPreferredSize()
      {
        return new Dimension(12, 10);
      }

    public final Dimension getMaximumSize()
      {
        return new Dimension(12, 10);
      }

    public final void setLit(boolean lit)
      {
        // Returning early on an unchanged state avoids resetting the background each time a meter
        // refreshes all its segments.
        if (lit == this.lit)
          {
            return;
          }
        this.lit = lit;
        if (this.lit)
          {
            setBackground(onColor);
          }
        else
          {
            setBackground(offColor);
          }
      }

  }
