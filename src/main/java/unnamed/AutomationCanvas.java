package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JComponent;

import ralbedor.Wavelette;
import ralbedor.plugins.Effect;

/**
 * The automation layer of a TrackCanvas: maps between pixels and times or parameter values over
 * the canvas's view, and draws the automated parameters of an effect as curves. Each effect's
 * ParameterStack sets the drawing order; a press on a curve brings it to the top, and the top
 * curve is edited: a press on one of its points moves the point (Alt deletes it), a press elsewhere
 * inserts one. The edit is posted when the mouse is released.
 */
public final class AutomationCanvas extends JComponent implements MouseListener, MouseMotionListener {
    public final TrackCanvas canvas;
    private final Hashtable stacks = new Hashtable();
    private AutomationEdit current;

    public AutomationCanvas(TrackCanvas canvas) {
        this.canvas = canvas;
    }

    public final int getWidth() {
        return canvas.getWidth();
    }

    public final int getHeight() {
        return canvas.getHeight();
    }

    /**
     * The time at x. With snap the time is rounded to the nearest sample, otherwise truncated.
     */
    public final long getPosition(int x, boolean snap) {
        double time = canvas.viewStart + x * (canvas.viewEnd - canvas.viewStart) / (double) Math.max(1, getWidth());
        return snap ? Math.round(time) : (long) time;
    }

    /**
     * The top pixel row is the parameter's maximum, the bottom row its minimum.
     */
    public final double pixelToValue(AutomatedParameter parameter, int y) {
        int h = Math.max(1, getHeight() - 1);
        return parameter.scale.pixelToValue(parameter, h, y);
    }

    public final ParameterStack getStack(Effect effect) {
        ParameterStack stack = (ParameterStack) stacks.get(effect);
        if (stack == null)
            stacks.put(effect, stack = new ParameterStack(effect));
        return stack;
    }

    final void paintParameters(Graphics g, Effect effect, int w, int h) {
        for (Iterator i = getStack(effect).parameterIterator(); i.hasNext();) {
            AutomatedParameter parameter = (AutomatedParameter) i.next();
            g.setColor(parameter.color == null ? Color.BLACK : parameter.color);
            int lastY = -1;
            for (int x = 0; x < w; x += 2) {
                double v = parameter.getValue(getPosition(x, false));
                int y = (int) parameter.scale.valueToPixel(parameter, Math.max(1, h - 1), v);
                if (lastY != -1)
                    g.drawLine(x - 2, lastY, x, y);
                lastY = y;
            }
        }
    }

    public final void mousePressed(MouseEvent e) {
        Effect effect = canvas.getAutomatedEffect();
        if (effect == null || !getStack(effect).parameterIterator().hasNext())
            return;
        ParameterStack stack = getStack(effect);
        int h = Math.max(1, getHeight() - 1);
        for (Iterator i = stack.reverseIterator(); i.hasNext();) {
            AutomatedParameter p = (AutomatedParameter) i.next();
            if (Math.abs(p.scale.valueToPixel(p, h, p.getValue(getPosition(e.getX(), false))) - e.getY()) <= 3) {
                stack.moveToTop(p);
                break;
            }
        }
        AutomatedParameter top = stack.peekTop();
        Iterator near = top.automation.keysInRange(new Long(getPosition(e.getX() - 3, false)), new Long(getPosition(e.getX() + 3, false) + 1));
        try {
            current = near.hasNext() ? new AutomationEdit(top, ((Long) near.next()).longValue(), e, this, !e.isAltDown())
                : new AutomationEdit(top, e, this);
        } catch (AutomationEdit.PointExistsException exists) {
            current = null;
        }
    }

    public final void mouseDragged(MouseEvent e) {
        if (current != null)
            current.mouseDragged(e);
    }

    public final void mouseReleased(MouseEvent e) {
        Effect effect = canvas.getAutomatedEffect();
        if (current != null && effect != null && current.hasAdjustments())
            TransportSession.postEdit(new EmbeddedAutomationEdit(current, canvas.owner.track,
                canvas.owner.track.effects.indexOf(effect), Wavelette.audioEngine));
        current = null;
        canvas.repaint();
    }

    public final void mouseClicked(MouseEvent e) {}
    public final void mouseEntered(MouseEvent e) {}
    public final void mouseExited(MouseEvent e) {}
    public final void mouseMoved(MouseEvent e) {}
}
