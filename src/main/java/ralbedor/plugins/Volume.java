/*
 * Describes the legacy multichannel volume effect: one dB parameter per channel plus a link-mode
 * parameter at index nChan. Names and colours depend on the channel count. initializeEffect groups
 * the channel volumes under the link-mode parameter through LinkedParameters. setup builds a
 * compact VolumePanel, and fullGui builds a full one. Send reuses getParameterInfo for its first
 * nChan+1 parameters.
 */
package ralbedor.plugins;

import java.awt.Color;
import java.util.List;

import org.jdom.Element;

import unnamed.LinkedParameters;
import unnamed.ComponentHelp;
import unnamed.ParameterScale;
import unnamed.DoubleParameter;

import ralbedor.Wavelette;

public class Volume extends EffectGui {
    /**
     * Half-transparent colours: blue for stereo left, red for stereo right, black for everything
     * else.
     */
    public static final Color redColor = new Color(255, 0, 0, 128);
    public static final Color blueColor = new Color(0, 0, 255, 128);
    public static final Color blackColor = new Color(0, 0, 0, 128);
    public Effect effect;
    private DoubleParameter[] relVals;
    public final static String[] linkModeNames = {"None", "Relative", "Absolute"};

    public static String getWADName(InitializationPanel initPanel) {
        return "volume";
    }

    public static int getParameterCount(int n, InitializationPanel initPanel) {
        return n+1;
    }

    public static ParameterInfo getParameterInfo(int p, int nChan,
                                          InitializationPanel initPanel,
                                          List otherInitPanels,
                                          Element initPanelElt) {
        String name = "";
        Color color = blackColor;
        // Mono uses "Volume" for every index. Stereo sets names and colours only for p 0 and 1.
        // Other counts number the channels, so with 3 channels p=3 becomes "Volume Chan 4".
        switch (nChan) { // if it's not mono or stereo, just number it
        case 1:
            name = "Volume";
            break;
        case 2:
            if (p == 0) { name = "Volume Left"; color = blueColor;}
            if (p == 1) { name = "Volume Right"; color = redColor;}
            break;
        default: name = "Volume Chan " + (p+1);
        }
        // The link-mode entry takes the name computed above; for stereo that name stays empty. Its
        // default of 1.0, in a 0..2 range, points to "Relative" in linkModeNames.
        if (p == nChan) {
            return new ParameterInfo(name, 1.0, 0.0, 2.0, 3, color);
        } else {
            // Channel volume: 0 dB default, range -90..12, shown on the shared ParameterScale.
            return new ParameterInfo(name, 0.0, -90.0, 12.0, 1,
                    color, ParameterScale.INSTANCE);
        }
    }

    /**
     * Returns the channel indices in reverse; for example, 2 channels give {1, 0}.
     */
    public static int[] getDefaultStackingOrder(Effect effect) {
        int n = effect.effectsList.owner.channels;
        int[] ret = new int[n];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = ret.length - i - 1;
        }
        return ret;
    }

    /**
     * The group is headed by the parameter at nChan and joined by each channel volume from 0 to
     * nChan-1.
     */
    public static void initializeEffect(Effect effect, int nChan) {
        // Create linked parameter group
        LinkedParameters group = new LinkedParameters(effect.getParameter(nChan), Wavelette.session, nChan);
        for (int i = 0; i < nChan; i ++) {
            group.addParameter(effect.getParameter(i));

        }
    }

    public void setup(Effect effect, int look, ComponentHelp componentHelp) {
        this.effect = effect;
        // Compact VolumePanel: half-height sliders, with no fields or link box.
        this.add(new VolumePanel(this, effect, false, look, componentHelp));
    }

    public static String[] getMenuPath() {
        return new String[] { "old effects", "Old Volume" };
    }

    public EffectPanel fullGui(boolean horizontal, int look, ComponentHelp componentHelp) {
        return new VolumePanel(this, effect, true, look, componentHelp);
    }

    public DoubleParameter[] getRelVal() {
        return relVals;
    }

    public Effect getEffect() {
        return effect;
    }

    public String getName() {
        return "Volume";
    }

    public String getShortName() {
        return "Volume";
    }

    public String getVeryShortName() {
        return "Vol";
    }

    public boolean shouldStripViewBeInitiallyExpanded() {
        return false;
    }

}
