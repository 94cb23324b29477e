/*
 * Serves as the base for Swing components that map time positions to pixels inside a visible span
 * from getStart to getEnd. paintRange converts a time range to pixels and fills and outlines a
 * shape from createRangeShape, rounding only the ends that fall inside the visible span.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;

public abstract class RangeComponent extends JComponent {

    public boolean highlighted;

    static {
        new BasicStroke(2);
        new BasicStroke(4);
    }

    public abstract void refresh();

    public abstract void setRange(long start, long end, boolean fire);

    public abstract boolean isActive();

    public abstract long getPosition(int x, boolean modeSpecific);

    public abstract int pixelFor(long position);

    public abstract long getStart();

    public abstract long getEnd();

    // The boolean flags tell whether the left and right edges are
    // shown; shown edges get rounded corners.
    public static Shape createRangeShape(int x,
        int y, int w, int h, boolean leftHidden, boolean rightHidden) {
        // Shrinking by one pixel keeps the drawn outline, which covers one pixel past the width
        // and height, inside the given box.
        h--;
        if (w > 1) {
            w--;
        }
        Shape shape;
        int ARC_WIDTH = 30;
        int ARC_HEIGHT = ARC_WIDTH;
        if (leftHidden && rightHidden) {
            shape = new RoundRectangle2D.Float(x, y, w, h, ARC_WIDTH, ARC_HEIGHT);
        } else if (leftHidden) {
            // Only the left edge shown: round the left corners, leave the right open
            GeneralPath gp = new GeneralPath();
            gp.moveTo(x + w, y);
            // The corner radius is clamped so the arcs fit. Example: with h 20, ah is min(15, 10)
            // = 10, so the two 20-pixel arcs meet at the middle.
            int aw = Math.min(ARC_WIDTH / 2, w);
            int ah = Math.min(ARC_HEIGHT / 2, h / 2);
            gp.append(new Arc2D.Float(x, y, aw << 1, ah << 1, 90, 90, Arc2D.OPEN), true);
            gp.append(new Arc2D.Float(x, y + h - (ah << 1), aw << 1, ah << 1, 180, 90, Arc2D.OPEN), true);
            gp.lineTo(x + w, y + h);
            shape = gp;
        } else if (rightHidden) {
            // Only the right edge shown: round the right corners, leave the left open
            GeneralPath gp = new GeneralPath();
            int aw = Math.min(ARC_WIDTH / 2, w);
            int ah = Math.min(ARC_HEIGHT / 2, h / 2);
            gp.moveTo(x, y);
            gp.append(new Arc2D.Float(x + w - (aw << 1), y, aw << 1, ah << 1, 90, -90, Arc2D.OPEN), true);
            gp.append(new Arc2D.Float(x + w - (aw << 1), y + h - (ah << 1), aw << 1, ah << 1, 0, -90, Arc2D.OPEN), true);
            gp.lineTo(x, y + h);
            shape = gp;
        } else {
            // Neither edge shown: square corners.
            shape = new Rectangle(x, y, w, h);
        }
        return shape;
    }

    public final void paintRange(Graphics2D g, long start, long end) {
        // A range wholly outside the visible span draws nothing.
        if (end < getStart()) {
            return;
        }
        if (start > getEnd()) {
            return;
        }
        if (start > end) {
            // Negative width: swap the ends.
            long tmp = start;
            start = end;
            end = tmp;
        }
        // Matches the shape's height, since getHeight() - 1 is reduced by one more inside
        // createRangeShape.
        int h = getHeight() - 2;
        int x = pixelFor(start);
        int w = pixelFor(end) - x;

        // True when that end lies off-screen; the negated values go to createRangeShape so only
        // on-screen ends get rounded corners.
        boolean leftHidden = start < getStart();
        boolean rightHidden = end > getEnd();
        // A range one pixel wide or less is drawn as a vertical line, too narrow for arcs.
        if (w <= 1) {
            g.drawLine(x, 0, x, h);
            return;
        }
        Shape p = createRangeShape(x, 0, w, getHeight() - 1, !leftHidden, !rightHidden);
        g.fill(p);
        g.draw(p);
    }

}
