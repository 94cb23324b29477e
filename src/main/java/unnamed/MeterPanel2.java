package unnamed;

import javax.swing.Box;
import javax.swing.BoxLayout;

import ralbedor.plugins.Effect;

/**
 * One MeterView per channel of an effect's meter parameters: parameter 0 for mono, parameters 1
 * to channels otherwise (parameter 0 is the overall level). Vertical meters stand side by side,
 * horizontal ones are stacked.
 */
public final class MeterPanel2 extends LookPanel {
    public MeterPanel2(Effect effect, int channels, boolean vertical, boolean highlightClip) {
        super(null);
        setOpaque(false);
        setLayout(new BoxLayout(this, vertical ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
        int first = channels == 1 ? 0 : 1;
        int last = channels == 1 ? 0 : channels;
        for (int i = first; i <= last && i < effect.getMeterParameters().size(); i++) {
            if (i > first)
                add(vertical ? Box.createHorizontalStrut(2) : Box.createVerticalStrut(2));
            add(new MeterView(effect.getMeterParameter(i), vertical, 0, 1, highlightClip));
        }
    }
}
