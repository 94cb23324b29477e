package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.border.Border;

import ralbedor.Wavelette;

/**
 * Solo toggle, the partner of MuteButton. Its icon shows soloed, not soloed, or soloed through
 * another track (soloState set while the track's own solo is off).
 */
public final class SoloButton extends ColorButton implements ParameterListener, ActionListener {

    public static final Icon iconOn = Wavelette.loadIcon("mute-solo/solo_on.png", "Solo");

    public static final Icon iconOff = Wavelette.loadIcon("mute-solo/solo_off.png", "Solo");

    public static final Icon iconNa = Wavelette.loadIcon("mute-solo/solo_na.png", "Solo");

    public DoubleParameter soloCount;

    public DoubleParameter soloParameter;

    public DoubleParameter soloStateParameter;

    public DoubleParameter trackParameter;

    public int lastState = -1;

    public SoloButton(DoubleParameter soloCount, DoubleParameter soloParameter,
            DoubleParameter soloStateParameter, DoubleParameter trackParameter,
            ComponentHelp tooltip) {
        this.soloCount = soloCount;
        this.soloParameter = soloParameter;
        this.soloStateParameter = soloStateParameter;
        this.trackParameter = trackParameter;
        setBorder(null);
        setActionCommand("Solo");
        if (tooltip != null) {
            tooltip.addHelpKey(this, "SoloButton");
        }
        addActionListener(this);
        soloParameter.addListener(this);
        soloStateParameter.addListener(this);
        trackParameter.addListener(this);
        updateIcon();
        setFocusable(false);
    }

    public final void actionPerformed(ActionEvent actionEvent) {
        // The list's solo count follows the toggle before the other buttons are told of it.
        soloCount.increment(soloParameter.isPositive(0) ? -1 : 1);
        MuteButton.toggle(soloParameter, trackParameter);
    }

    public final void parameterChanged(ParameterChangeEvent parameterChangeEvent) {
        updateIcon();
    }

    /**
     * State 0 when soloed, 2 when only soloState is set, 1 otherwise.
     */
    private void updateIcon() {
        Border b = getBorder();
        int state;
        if (soloParameter.isPositive(0)) {
            state = 0;
        } else if (soloStateParameter.isPositive(0)) {
            state = 2;
        } else {
            state = 1;
        }
        if (state == lastState) {
            return;
        }
        setIcon(state == 0 ? iconOn : state == 1 ? iconOff : iconNa);
        setBorder(b);
        lastState = state;
        repaint();
    }
}
