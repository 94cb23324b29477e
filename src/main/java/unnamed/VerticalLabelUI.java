/*
 * A BasicLabelUI that paints a label rotated a quarter turn, clockwise or counter-clockwise. The
 * preferred size is the unrotated size with width and height swapped. paint lays the label out in
 * a view with those dimensions exchanged and rotates the Graphics. It then draws icon and text at
 * the laid-out coordinates and restores the transform.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

public final class VerticalLabelUI extends BasicLabelUI {
  //---------------------------------------------------------------------
  //	instance variables
  //---------------------------------------------------------------------
  /** Note that this is NOT final. */
  public boolean clockwise;

  //---------------------------------------------------------------------
  //	static state
  //---------------------------------------------------------------------
  static {
    // replaces the shared label UI inherited from BasicLabelUI
    labelUI = new VerticalLabelUI(false);
  }
  /**
   * The scratch rectangles and insets are static, shared by every instance and rewritten on each
   * paint, so two paints must not run at once.
   */
  private static Rectangle iconRect = new Rectangle();
  private static Rectangle textRect = new Rectangle();
  private static Rectangle viewRect = new Rectangle();
  private static Insets viewInsets = new Insets(0, 0, 0, 0);
  //---------------------------------------------------------------------
  //	constructors and initializers
  //---------------------------------------------------------------------
  /** Create a VerticalLabelUI. */
  public VerticalLabelUI(boolean clockwise) {
    this.clockwise = clockwise;
  }
  //---------------------------------------------------------------------
  //	methods requiring overriding
  //---------------------------------------------------------------------
  public final Dimension getPreferredSize(JComponent c) {
    Dimension dim = super.getPreferredSize(c);
    return new Dimension(dim.height, dim.width);
  }

  public final void paint(Graphics g, JComponent c) {
    JLabel lbl       = (JLabel) c;
    String text          = lbl.getText();
    Icon icon            = (lbl.isEnabled()) ? lbl.getIcon() : lbl.getDisabledIcon();

    if ((icon == null) && (text == null)) {
      return;
    }

    FontMetrics fm = g.getFontMetrics();
    viewInsets = c.getInsets(viewInsets);

    viewRect.x      = viewInsets.left;
    viewRect.y      = viewInsets.top;
    // With no insets, a label 20 wide and 100 tall is laid out in a view 100 wide and 20 tall.
    viewRect.height = c.getWidth() - (viewInsets.left + viewInsets.right);
    viewRect.width  = c.getHeight() - (viewInsets.top + viewInsets.bottom);

    iconRect.y = iconRect.x = iconRect.width = iconRect.height = 0;
    textRect.y = textRect.x = textRect.width = textRect.height = 0;

    // layoutCL fills iconRect and textRect and returns the text clipped to fit the swapped view
    // width.
    String clippedText = layoutCL(lbl, fm, text, icon, viewRect, iconRect, textRect);

    Graphics2D gg = (Graphics2D) g;
    AffineTransform gtx = gg.getTransform();

    if  (clockwise) {
      gg.rotate(Math.PI / 2.0D);
      // Clockwise maps layout point (0,0) to the component's top-right corner, so text reads top
      // to bottom.
      gg.translate(0, -c.getWidth());
    } else {
      gg.rotate(-Math.PI / 2.0D);
      // Counter-clockwise maps layout point (0,0) to the bottom-left corner, so text reads bottom
      // to top.
      gg.translate(-c.getHeight(), 0);
    }

    if (icon != null) {
      // g and gg are the same object, so the icon is drawn under the rotation.
      icon.paintIcon(c, g, iconRect.x, iconRect.y);
    }

    if (text != null) {
      int textX = textRect.x;
      // textRect.y is the top of the text box; adding the ascent gives the baseline the text
      // painters draw at.
      int textY = textRect.y + fm.getAscent();

      if (lbl.isEnabled()) {
        paintEnabledText(lbl, g, clippedText, textX, textY);
      } else {
        paintDisabledText(lbl, g, clippedText, textX, textY);
      }
    }
    // Restoring the transform keeps later painting of this component in the unrotated frame.
    gg.setTransform(gtx);
  }
}
