package unnamed;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

import ralbedor.plugins.Effect;

/**
 * The automation layer of a TrackCanvas: maps between pixels and times or parameter values over
 * the canvas's view, and draws the automated parameters of an effect as curves.
 */
public final class AutomationCanvas extends JComponent {
    public final TrackCanvas canvas;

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

    final void paintParameters(Graphics g, Effect effect, int w, int h) {
        for (int p = 0; p < effect.getParameters().size(); p++) {
            AutomatedParameter parameter = effect.getParameter(p);
            if (!parameter.isAutomated())
                continue;
            g.setColor(parameter.color == null ? Color.BLACK : parameter.color);
            int lastY = -1;
            for (int x = 0; x < w; x += 2) {
                double v = parameter.getValue(getPosition(x, false));
                double range = parameter.maxValue - parameter.minValue;
                int y = (int) ((h - 1) * (1 - (v - parameter.minValue) / (range == 0 ? 1 : range)));
                if (lastY != -1)
                    g.drawLine(x - 2, lastY, x, y);
                lastY = y;
            }
        }
    }
}
