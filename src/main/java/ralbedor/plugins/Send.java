/*
 * Describes the legacy aux send effect and builds its GUI. The static methods define the parameter
 * layout: one volume per channel, a link mode, a spare slot and an output track. Channel volumes
 * and link mode reuse Volume's parameter definitions. initializeEffect ties the channel volumes
 * into one linked group. setup builds the compact SendPanel, and fullGui builds the full one.
 */
package ralbedor.plugins;

import java.awt.event.MouseEvent;
import java.util.List;

import org.jdom.Element;

import unnamed.LinkedParameters;
import unnamed.ComponentHelp;

import ralbedor.Wavelette;

public class Send extends EffectGui {
    public Effect effect;
    public static final String[] linkModeNames = {"None", "Relative", "Absolute"};

    /**
     * For n channels the layout is: volumes at 0..n-1, link mode at n, spare at n+1, output track
     * at n+2. A stereo send therefore has 5 parameters.
     */
    public static int getParameterCount(int n, InitializationPanel initPanel) {
        return n+3;
    }

    public static String getWADName(InitializationPanel initPanel) {
        return "send";
    }

    public static ParameterInfo getParameterInfo(int p, int nChan,
                                          InitializationPanel initPanel,
                                          List otherInitPanels,
                                          Element initPanelElt) {
        // Volume treats p == nChan as the link-mode parameter with range 0..2, so both the channel
        // volumes and the link mode come from there.
        if (p <= nChan) { // channel volumes and link mode
            return Volume.getParameterInfo(p, nChan, null, null, null);
        } else if (p == nChan+1) { // spare
            return new ParameterInfo("Unused", 0.0, 0.0, 1.0, 0);
        } else { // output track
            // SendPanel binds a TrackSelector to this index (nChan+2). Its default and minimum are
            // both -1.
            return new ParameterInfo("Output To", -1.0, -1.0, Integer.MAX_VALUE, 3);
        }
    }

    /**
     * Returns the channel indices in reverse order; for example, 3 channels give {2, 1, 0}.
     */
    public static int[] getDefaultStackingOrder(Effect effect) {
        int n = effect.effectsList.owner.channels;
        int[] ret = new int[n];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = ret.length - i - 1;
        }
        return ret;
    }

    public static void initializeEffect(Effect effect, int nChan) {
        // The link-mode parameter at index nChan heads the group, and each channel volume from 0
        // to nChan-1 is added to it.
        LinkedParameters group = new LinkedParameters(effect.getParameter(nChan), Wavelette.session, nChan);
        for (int i = 0; i < nChan; i++) {
            group.addParameter(effect.getParameter(i));
        }
    }

    public void setup(Effect effect, int look, ComponentHelp componentHelp) {
        this.effect = effect;
        // Compact form (horizontal=false): half-height sliders, with no number fields, link box or
        // track selector.
        this.add(new SendPanel(this, effect, false, look, componentHelp));
    }


    public static String[] getMenuPath() {
        return new String[] { "old effects", "Old Aux Send" };
    }

    public EffectPanel fullGui(boolean horizontal, int look, ComponentHelp componentHelp) {
        return new SendPanel(this, effect, true, look, componentHelp);
    }


    public Effect getEffect() {
        return effect;
    }

    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}


    public String getName() {
        return "Aux Send";
    }

    public String getShortName() {
        return "Aux Send";
    }

    public String getVeryShortName() {
        return "Aux";
    }

}
