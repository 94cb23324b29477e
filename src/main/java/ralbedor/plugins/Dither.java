/*
 * Provides the GUI for a noise and dither effect with four parameters: Generator, Deviate and
 * Filter, each chosen from a name list, and Noise Level in dB. The compact strip shows only a
 * Noise Level slider. fullGui builds an anonymous panel: a grid of three labelled combo boxes
 * above a slider, a number field and a dB FS label for the level. setup must run before fullGui,
 * because both read the effect field that setup sets.
 */
package ralbedor.plugins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.List;

import org.jdom.Element;

import unnamed.AutomatedParameter;
import unnamed.ComponentHelp;
import unnamed.LabeledNumberField;
import unnamed.LookPanel;
import unnamed.ParameterComboBox2;
import unnamed.ParameterSlider2;
import unnamed.StyledLabel;

import ralbedor.Wavelette;

public class Dither extends EffectGui {
    /**
     * Choice lists whose positions are the values of parameters 0, 1 and 2. Both the combo boxes
     * and the maximums in defaults are taken from them.
     */
    final static public String[] generatorStrings
        = { "Fast", "Moderate", "Best" };
    final static public String[] deviateStrings
        = { "Uniform", "Triangular", "Gaussian" };
    final static public String[] filterStrings
        = { "None", "Pink Fastest", "Pink Fast", "Pink", "Pink HQ",
            "High Pass" };
    /**
     * Deviate defaults to 1, which is Triangular. Noise Level defaults to -90 within the range
     * -100 to 0.
     */
    public static final ParameterInfo[] defaults =
        { new ParameterInfo("Generator", 0, 0, generatorStrings.length,
                            3),
          new ParameterInfo("Deviate", 1, 0, deviateStrings.length,
                            3),
          new ParameterInfo("Filter", 0, 0, filterStrings.length,
                            3),
          new ParameterInfo("Noise Level", -90, -100, 0, 1,
                            Color.BLACK) };
    public Dither() {
        super(new BorderLayout());
    }
    public static ParameterInfo getParameterInfo(int index, int nChan,
                                                 InitializationPanel initPanel,
                                                 List plugins,
                                                 Element props) {
        return defaults[index];
    }
    /**
     * Returns 3, the Noise Level index, for every track.
     */
    public static int getShiftableParameterIndex(int track) {
        return 3;
    }
    public static int getParameterCount(int nChan, InitializationPanel initPanel) {
        return defaults.length;
    }
    public static String getWADName(InitializationPanel initPanel) {
        return "noise";
    }
    public Effect effect;
    /**
     * Compact view: 100 slider positions over the -100 to 0 level range, placed at the south.
     */
    public void setup(Effect e, int look, ComponentHelp context) {
        this.effect = e;
        this.add(new ParameterSlider2(0, 100,
                                      -100, 0,
                                      effect.getParameter(3),
                                      Wavelette.audioEngine,
                                      context), "South");
    }
    public String getName() { return "Dither"; }
    public String getShortName() { return "Dither"; }
    public String getVeryShortName() { return "Dthr"; }
    /**
     * The preferred width is fixed at 30 and the minimum at 10. The maximum takes the layout's
     * preferred width from super, not the fixed 30.
     */
    public Dimension getPreferredSize() {
        Dimension s = super.getPreferredSize();
        s.width = 30;
        return s;
    }
    public Dimension getMaximumSize() {
        Dimension s = super.getMaximumSize();
        s.width = super.getPreferredSize().width;
        return s;
    }
    public Dimension getMinimumSize() {
        Dimension s = super.getMinimumSize();
        s.width = 10;
        return s;
    }
    /**
     * Returns a new array on each call, so callers may change it freely.
     */
    public static String[] getMenuPath() {
        return new String[] {"Special", "Noise/Dither"};
    }
    /**
     * lookNumber and context are final so the anonymous panel's initializers can read them.
     */
    public EffectPanel fullGui(boolean full, final int lookNumber, final ComponentHelp context) {
        // The anonymous panel's two instance initialisers run in order. The first puts a three-row
        // grid of label and combo-box pairs at the north. The second adds the level controls with
        // no constraint, which BorderLayout places in the centre.
        return new EffectPanel(new BorderLayout(), effect) {
            {
                final LookPanel controls = new LookPanel(new GridLayout(3,1));
                LookPanel box = new LookPanel(new FlowLayout
                                                  (FlowLayout.LEFT));
                box.add((new StyledLabel("Noise Generator: ")).setLook(lookNumber));
                box.add(new ParameterComboBox2(generatorStrings,
                                               effect.getParameter(0)));
                controls.add(box);
                box = new LookPanel(new FlowLayout(FlowLayout.LEFT));
                box.add((new StyledLabel("Noise Distribution: ")).setLook(lookNumber));
                box.add(new ParameterComboBox2(deviateStrings,
                                               effect.getParameter(1)));
                controls.add(box);
                box = new LookPanel(new FlowLayout(FlowLayout.LEFT));
                box.add((new StyledLabel("Filter Type: ")).setLook(lookNumber));
                box.add(new ParameterComboBox2(filterStrings,
                                               effect.getParameter(2)));
                controls.add(box);
                this.add(controls, BorderLayout.NORTH);
            }
            {
                final LookPanel controls = new LookPanel();
                // The slider and the number field are bound to the same Noise Level parameter
                // object. The slider uses the compact view's 100 positions over -100 to 0.
                final AutomatedParameter noiseLevel = effect.getParameter(3);
                controls.add(new ParameterSlider2(0, 100,
                                                  -100, 0,
                                                  noiseLevel,
                                                  Wavelette.audioEngine,
                                                  context));
                controls.add(new LabeledNumberField(false, 0, 4,
                                                    -100, 0, noiseLevel,
                                                    Wavelette.audioEngine));
                controls.add((new StyledLabel("dB FS")).setLook(lookNumber));
                this.add(controls);
            }
        };
    }
    public Effect getEffect() {
        return effect;
    }
}
