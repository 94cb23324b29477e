/*
 * A mute toggle button whose icon shows one of three states. These states come from the mute,
 * solo, arm and automation parameters. Clicking flips mute inside an override and then bumps the
 * track parameter. The button listens to that track parameter and to the track list, and both
 * kinds of change lead to an icon refresh.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ralbedor.Wavelette;

public final class MuteButton extends ColorButton implements ParameterListener,
        ActionListener, ChangeListener {

    /**
     * The icons are loaded once, when the class loads, and shared by all instances.
     */
    public static final Icon iconOn = Wavelette.loadIcon(
            "mute-solo/mute_on.png", "Mute");

    public static final Icon iconOff = Wavelette.loadIcon(
            "mute-solo/mute_off.png", "Mute");

    public static final Icon iconNa = Wavelette.loadIcon(
            "mute-solo/mute_na.png", "Mute");

    public DoubleParameter muteParameter;

    /**
     * Starting at -1 makes the first updateIcon always set an icon.
     */
    public int lastState;

    public DoubleParameter soloParameter;

    public DoubleParameter armParameter;

    public DoubleParameter automationParameter;

    public DoubleParameter trackParameter;

    public MuteButton(TrackList trackList, DoubleParameter soloParameter,
            DoubleParameter muteParameter, DoubleParameter armParameter,
            DoubleParameter automationParameter, DoubleParameter trackParameter,
            ComponentHelp tooltip) {
        this.muteParameter = muteParameter;
        this.soloParameter = soloParameter;
        this.armParameter = armParameter;
        this.automationParameter = automationParameter;
        this.trackParameter = trackParameter;
        setBorder(null);
        setActionCommand("Mute");
        if (tooltip != null) {
            tooltip.addHelpKey(this, "MuteButton");
        }
        addActionListener(this);
        // The button does not listen to the mute, solo, arm or automation parameters directly.
        // Refreshes come from these two sources, which is why toggle bumps trackParameter.
        trackList.addListener(this);
        trackParameter.addListener(this);
        lastState = -1;
        updateIcon();
        setFocusable(false);
    }

    public final void actionPerformed(ActionEvent actionEvent) {
        toggle(muteParameter, trackParameter);
    }

    /**
     * The toggle sits inside an override bracket. trackParameter is then incremented; the buttons
     * are among its listeners.
     */
    static void toggle(DoubleParameter flag, DoubleParameter trackParameter) {
        flag.startOverride();
        flag.setValue(!flag.isPositive(0));
        flag.endOverride();
        trackParameter.increment(0);
    }

    public final void parameterChanged(ParameterChangeEvent parameterChangeEvent) {
        updateIcon();
    }

    private void updateIcon() {
        // The border is saved and restored around setIcon.
        Border b = getBorder();
        int state;
        // State 0 means muted. State 2 means solo is active while this track is neither armed nor
        // automated; for example, mute off, solo 1, arm off and automation off gives 2 and the n/a
        // icon. State 1 covers every other case.
        if (muteParameter.isPositive(0)) {
            state = 0;
        } else if ((soloParameter.asInt(0) > 0)
                && !armParameter.isPositive(0)
                && !automationParameter.isPositive(0)) {
            state = 2;
        } else {
            state = 1;
        }
        // Nothing is repainted when the state has not changed.
        if (state == lastState) {
            return;
        }
        switch (state) {
        case 0:
            setIcon(iconOn);
            break;
        case 1:
            setIcon(iconOff);
            break;
        case 2:
            setIcon(iconNa);
            break;
        }
        setBorder(b);
        lastState = state;
        repaint();
    }

    public final void stateChanged(ChangeEvent changeEvent) {
        updateIcon();
    }
}
