/*
 * Describes the basic volume/pan effect. It always has three parameters, whatever the channel
 * count: volume in dB, pan, and pan Y. For channel counts other than 1 or 2 it offers a warning
 * panel. A static initializer builds panScale, a mirrored pixel scale used by the Pan parameter.
 * setup builds the compact VolumePanPanel (mode 0) and fullGui the full one (mode 2). SendPan
 * reuses this class for its first three parameters.
 */
package ralbedor.plugins;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.List;

import org.jdom.Element;

import unnamed.ComponentHelp;
import unnamed.ParameterScale;
import unnamed.StyledLabel;
import unnamed.AutomatedParameter;

public class VolumePan extends EffectGui {
    public static final Color redColor = new Color(255, 0, 0, 128);
    public static final Color blueColor = new Color(0, 0, 255, 128);
    public static final Color blackColor = new Color(0, 0, 0, 128);
    public Effect effect;
    /**
     * Assigned once, in the static initializer below.
     */
    public static final ParameterScale panScale;

    public static String getWADName(InitializationPanel initPanel) {
        return "volume/pan";
    }

    public static int getParameterCount(int n, InitializationPanel initPanel) {
        // Always 3 and ignores n. SendPan relies on this to place its output track at index 3.
        return 3;
    }

    public static InitializationPanel getInitializationPanel(int nChan, int lookNumber) {
        // Mono and stereo get null. Any other count gets a five-line warning panel.
        if (nChan == 2) {
            return null;
        } else if (nChan == 1) {
            return null;
        } else {
            InitializationPanel panel = new InitializationPanel(new GridLayout(5, 1));
            panel.add(new StyledLabel("The Volume/Pan effect only supports").setLook(lookNumber));
            panel.add(new StyledLabel("mono and stereo tracks and may not function").setLook(lookNumber));
            panel.add(new StyledLabel("properly on the selected track.").setLook(lookNumber));
            panel.add(new StyledLabel("In particular, it may cause problems.").setLook(lookNumber));
            panel.add(new StyledLabel("with future releases of XO Wave.").setLook(lookNumber));
            return panel;
        }
    }

    public static ParameterInfo getParameterInfo(int p, int nChan,
                                          InitializationPanel initPanel,
                                          List otherInitPanels,
                                          Element initPanelElt) {
        String name = null;
        Color color = null;
        // Indices 0..2 get named, coloured entries; any higher index is labelled "Unknown
        // Parameter" in white.
        if (p == 0) {
            name = "Volume";
            color = blackColor;
        } else if (p == 1) {
            name = "Pan";
            color = blueColor;
        } else if (p == 2) {
            name = "Pan Y";
            color = redColor;
        } else {
            name = "Unknown Parameter";
            color = Color.WHITE;
        }
        if (p == 0) { // Volume
            return new ParameterInfo(name, 0.0, -90.0, 12.0, 1,
                    color, ParameterScale.INSTANCE);
        } else if (p == 1) { // Pan
            if (nChan == 1) {
                return new ParameterInfo(name, 0.0, -100.0, 100.0, 0,
                        color, panScale);
            } else {
                return new ParameterInfo(name, 0.0, -100.0, 100.0, 1,
                        color, panScale);
            }
        } else { // Pan Y
            return new ParameterInfo(name, 0.0, -100.0, 100.0, 0,
                    color);
        }
    }

    static {
        new Color(255, 255, 255, 128); // white, never stored
        // pan scale with the pixel axis reversed
        panScale = new ParameterScale() {
            // Mirrors the pixel before delegating and truncates the result to a whole number. For
            // example, with extent 100, pixel 30 reads the base value at pixel 70.
            public final double pixelToValue(AutomatedParameter p, int extent, int pixel) {
                return (int) super.pixelToValue(p, extent, extent - pixel);
            }
            // Inverse of pixelToValue: the base pixel is mirrored, so a value maps back to the
            // pixel it came from, up to truncation.
            public final int valueToPixel(AutomatedParameter p, int extent, double value) {
                return extent - super.valueToPixel(p, extent, value);
            }
            public final double deltaValue(AutomatedParameter p, int extent, int x0, int x1) {
                // Both endpoints are mirrored, which reverses the drag direction; the change is
                // truncated to an integer.
                return (int) super.deltaValue(p, extent, extent - x0, extent - x1);
            }
        };
    }

    public static int[] getDefaultStackingOrder(Effect effect) {
        // Mono stacks only the volume. Every other channel count gets {1, 0}.
        if (effect.getEffectsList().owner.channels == 1) {
            return new int[] {0};
        } else {
            return new int[] {1, 0};
        }
    }


    /**
     * Unlike Volume, there are no per-channel parameters here to link.
     */
    public static void initializeEffect(Effect e, int nChan) {}

    public void setup(Effect effect, int look, ComponentHelp componentHelp) {
        this.effect = effect;
        // Mode 0 gives a compact horizontal slider. fullGui uses mode 2, and VolumePanPanel also
        // handles a mode 1 that is not used here.
        this.add(new VolumePanPanel(this, effect, 0 /* normal */, look, componentHelp));
    }

    public static String[] getMenuPath() {
        return new String[] { "Basic", "Volume" };
    }

    public EffectPanel fullGui(boolean horizontal, int look, ComponentHelp componentHelp) {
        return new VolumePanPanel(this, effect, 2 /* full*/, look, componentHelp);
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
