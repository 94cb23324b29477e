/*
 * Describes an aux send built on top of VolumePan. Its first parameters copy VolumePan's, renamed
 * with an "Aux " prefix, followed by an output-track slot and an unused slot. setup embeds a
 * VolumePan GUI on the same effect and records where the output-track parameter sits. fullGui
 * passes both on to SendPanFullGui, so setup must run before fullGui.
 */
package ralbedor.plugins;

import java.awt.event.MouseEvent;
import java.util.List;

import org.jdom.Element;

import unnamed.ComponentHelp;

public class SendPan extends EffectGui {
    public Effect effect;
    public VolumePan volumePan;
    public int channelCount, outputToIndex;

    public static int getParameterCount(int nChan, InitializationPanel initPanel) {
        // VolumePan always reports 3 parameters, so the total is 6: volume/pan/pan Y at 0..2,
        // output track at 3, and unused at 4 and 5.
        return 3 + VolumePan.getParameterCount(nChan, null);
    }

    public static String getWADName(InitializationPanel initPanel) {
        return "send/pan";
    }

    public static ParameterInfo getParameterInfo(int p, int nChan,
                                          InitializationPanel initPanel,
    List otherInitPanels, Element initPanelElt) {
        final int v = VolumePan.getParameterCount(nChan, null);
        if (p < v) {
            final ParameterInfo pi = VolumePan.getParameterInfo(p, nChan, null, null, null);
            // Copies the VolumePan definition and changes only the name; for example, "Pan"
            // becomes "Aux Pan".
            return new ParameterInfo(pi, "Aux " + pi.name);
        } else if (p == v) {
            return new ParameterInfo("Output To", -1.0, -1.0, Integer.MAX_VALUE, 3);
        } else {
            return new ParameterInfo("unused", 0.0, 0.0, 0.0, 3);
        }
    }

    public void setup(Effect effect, int look, ComponentHelp componentHelp) {
        this.channelCount = effect.effectsList.owner.channels;
        this.effect = effect;
        // Same value as getOutputToIndex(channelCount), which is 3. SendPanFullGui reads this
        // field to find the track parameter.
        this.outputToIndex = VolumePan.getParameterCount(channelCount, null);
        // The embedded VolumePan is set up on this same effect, so its controls edit parameters
        // 0..2 here.
        this.volumePan = new VolumePan();
        this.volumePan.setup(effect, look, componentHelp);
        add(this.volumePan);
    }

    public static int getOutputToIndex(int nChan) {
        // Static form of outputToIndex, usable before any instance exists.
        return VolumePan.getParameterCount(nChan, null);
    }

    public static String[] getMenuPath() {
        return new String[] { "Basic", "Aux Send" };
    }

    public EffectPanel fullGui(boolean horizontal, int look, ComponentHelp componentHelp) {
        return new SendPanFullGui(this, effect, look, componentHelp);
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
