/*
 * Provides the GUI for a basic reverb effect with eleven parameters: Algorithm, Type, Pre-Delay,
 * Diffusion, Density, Size, RT60, Dry, Wet, Crossover and Bypass, at indices 0 to 10. The compact
 * strip shows only a Wet slider. ReverbPanel builds the full editor once and listens to the
 * Algorithm parameter. When Algorithm changes, only the Type combo box is replaced, with the type
 * names of the newly chosen algorithm. The name tables at the end supply both combo boxes, and the
 * Algorithm value is the row index into the type table.
 */
package ralbedor.plugins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.Box;

import org.jdom.Element;

import unnamed.AutomatedParameter;
import unnamed.ComponentHelp;
import unnamed.LabeledNumberField;
import unnamed.LookPanel;
import unnamed.Parameter;
import unnamed.ParameterChangeEvent;
import unnamed.ParameterCheckBox;
import unnamed.ParameterComboBox2;
import unnamed.ParameterListener;
import unnamed.ParameterSlider2;
import unnamed.StyledLabel;
import unnamed.TwoSegmentScale;

import ralbedor.Wavelette;

public class BasicReverb extends EffectGui {
    /**
     * Algorithm and Type accept values up to Integer.MAX_VALUE. The panel, however, indexes
     * getTypeNames() with the Algorithm value, so that value must stay within the table's two
     * rows. Dry (default 0.7) and Wet (default 0.2) both span 0 to 1.
     */
    public static final ParameterInfo[] defaults =
        { new ParameterInfo("Algorithm", 0, 0, Integer.MAX_VALUE,
                            3),
          new ParameterInfo("Type", 0, 0, Integer.MAX_VALUE, 3),
          new ParameterInfo("Pre-Delay", 10, 1, 99, 0),
          new ParameterInfo("Diffusion", 0, 0, 100, 0),
          new ParameterInfo("Density", 7, 1, 20, 3),
          new ParameterInfo("Size", 250, 25, 2000, 0),
          new ParameterInfo("RT60", 1500, 1, 10000, 0),
          new ParameterInfo("Dry", 0.7, 0, 1, 1,
                            new Color(0xff, 0xff, 0x64, 0x80)),
          new ParameterInfo("Wet", 0.2, 0, 1, 1,
                            new Color(0x00, 0x00, 0xff, 0x80)),
          new ParameterInfo("Crossover", 10000, 20, 20000, 0),
          new ParameterInfo("Bypass", 0, 0, 1, 3),
        };
    public BasicReverb() {
        super(new BorderLayout());
    }
    /**
     * Compact view: a single slider for Wet (index 8) with 100 positions over 0.0 to 1.0, placed
     * at the south. context is not kept, because fullGui receives its own.
     */
    public void setup(Effect e, int look, ComponentHelp context) {
        this.effect = e;
        this.add(new ParameterSlider2(0, 100,
                                      0.0, 1.0,
                                      effect.getParameter(8),
                                      Wavelette.audioEngine,
                                      context), "South");
    }
    public static ParameterInfo getParameterInfo(int index, int nChan,
                                                 InitializationPanel initPanel,
                                                 List plugins,
                                                 Element props) {
        return defaults[index];
    }
    /**
     * Widths are fixed: 30 preferred and 10 for both minimum and maximum. Heights come from the
     * layout.
     */
    public Dimension getPreferredSize() {
        Dimension s = super.getPreferredSize();
        s.width = 30;
        return s;
    }
    public Dimension getMaximumSize() {
        Dimension s = super.getMaximumSize();
        s.width = 10;
        return s;
    }
    public Dimension getMinimumSize() {
        Dimension s = super.getMinimumSize();
        s.width = 10;
        return s;
    }
    public static int getParameterCount(int nChan, InitializationPanel initPanel) {
        return defaults.length;
    }
    /**
     * Returns 0, the Algorithm parameter's index, for every track.
     */
    public static int getShiftableParameterIndex(int track) {
        return 0;
    }
    public static String getWADName(InitializationPanel initPanel) {
        return "basicreverb";
    }
    public Effect getEffect() {
        return effect;
    }
    public Effect effect;
    public static final String[] menuPath = {"Delay", "Basic Reverb"};
    public static String[] getMenuPath() {
        return menuPath;
    }
    public String getName() { return "Basic Reverb"; }
    public String getShortName() { return "B Reverb"; }
    public String getVeryShortName() { return "B-Rvb"; }
    /**
     * Creates a new ReverbPanel on each call. setup must already have set effect.
     */
    public EffectPanel fullGui(boolean full, int look, ComponentHelp context) {
        return new ReverbPanel(effect, look, context);
    }
    /**
     * Inner class, so each panel belongs to a BasicReverb instance. It reads parameters from the
     * effect's list by index and casts them, so the list must hold Parameter and
     * AutomatedParameter objects in the order of defaults.
     */
    final class ReverbPanel extends EffectPanel implements ParameterListener {
        public final Parameter algorithm;
        public final int look;
        public final Effect effect;
        public final Box content = Box.createVerticalBox();
        public ParameterComboBox2 typeSelector;
        public LookPanel typePanel;
        /**
         * Subscribes to Algorithm and builds the controls exactly once. Later algorithm changes
         * only touch the type selector, through parameterChanged.
         */
        public ReverbPanel(Effect e, int look, ComponentHelp context) {
            super(new BorderLayout(), e);
            this.look = look;
            this.effect = e;
            this.algorithm = (Parameter)effect.parameters.get(0);
            this.algorithm.addListener(this);
            this.add("Center", this.content);
            this.buildControls(context);
        }
        /**
         * Rows are added in display order, which differs from parameter order: Algorithm and Type,
         * Predelay, Size, Density, Diffusion, RT60, X-over, Wet and Dry, then Bypass below the
         * vertical glue.
         */
        private void buildControls(ComponentHelp context) {
            this.content.removeAll();
            /* Algorithm & Type */ {
                final Box box = Box.createHorizontalBox();
                box.add((new StyledLabel("Algorithm :")).setLook(look));
                box.add(new ParameterComboBox2(initPluginClasses(),
                                               (Parameter)effect.parameters.
                                                   get(0)));
                box.add(Box.createHorizontalGlue());
                box.add((new StyledLabel("Type:")).setLook(look));
                // The Type list is chosen by the current Algorithm value. For example, Algorithm 1
                // gives Room and Hall.
                this.typeSelector
                    = new ParameterComboBox2(getTypeNames()
                                             [this.algorithm.asInt(0)],
                                             (Parameter)this.effect.
                                                 parameters.get(1));
                // The Type combo box sits alone in its own panel, with zero gaps, so
                // parameterChanged can swap it without rebuilding the row.
                this.typePanel = new LookPanel(new FlowLayout(FlowLayout.LEFT,
                                                              0, 0));
                this.typePanel.add(this.typeSelector);
                box.add(this.typePanel);
                this.content.add(box);
            }
            /* Pre-Delay */ {
                final Box box = Box.createHorizontalBox();
                box.add(new StyledLabel("Predelay :").setLook(look));
                final AutomatedParameter predelay =
                    (AutomatedParameter)effect.parameters.get(2);
                box.add(Box.createHorizontalGlue());
                // This slider constructor takes no value range, unlike the compact view's. It has
                // 100 positions for the 1 to 99 pre-delay range.
                box.add(new ParameterSlider2(0, 100, predelay,
                                             Wavelette.audioEngine, context));
                box.add(new LabeledNumberField(false, 0, 5, 1, 99,
                                               predelay,
                                               Wavelette.audioEngine));
                this.content.add(box);
            }
            /* Size */ {
                final Box box = Box.createHorizontalBox();
                box.add(new StyledLabel("Size :").setLook(look));
                final AutomatedParameter size =
                    (AutomatedParameter)effect.parameters.get(5);
                box.add(Box.createHorizontalGlue());
                // Size gets 475 slider positions, (97 * 5) - 10, for its 25 to 2000 range.
                box.add(new ParameterSlider2(0, (97 * 5) - 10,
                                             size, Wavelette.audioEngine,
                                             context));
                box.add(new LabeledNumberField(false, 0, 5, 25, 2000,
                                               size,
                                               Wavelette.audioEngine));
                this.content.add(box);
            }
            /* Density */ {
                final Box box = Box.createHorizontalBox();
                box.add(new StyledLabel("Density :").setLook(look));
                final AutomatedParameter density =
                    (AutomatedParameter)effect.parameters.get(4);
                box.add(Box.createHorizontalGlue());
                // Density gets 20 positions for its 1 to 20 range.
                box.add(new ParameterSlider2(0, 20,
                                             density, Wavelette.audioEngine,
                                             context));
                box.add(new LabeledNumberField(false, 0, 5, 1, 20,
                                               density,
                                               Wavelette.audioEngine));
                this.content.add(box);
            }
            /* Diffusion */ {
                final Box box = Box.createHorizontalBox();
                box.add(new StyledLabel("Diffusion :").setLook(look));
                final AutomatedParameter diffusion =
                    (AutomatedParameter)effect.parameters.get(3);
                box.add(Box.createHorizontalGlue());
                box.add(new ParameterSlider2(0, 100, diffusion,
                                             Wavelette.audioEngine, context));
                box.add(new LabeledNumberField(false, 0, 5, 0, 100,
                                               diffusion,
                                               Wavelette.audioEngine));
                this.content.add(box);
            }
            /* RT60 */ {
                final Box box = Box.createHorizontalBox();
                box.add(new StyledLabel("RT60 :").setLook(look));
                final AutomatedParameter rt60 =
                    (AutomatedParameter)effect.parameters.get(6);
                box.add(Box.createHorizontalGlue());
                // RT60 gets 10000 positions for its 1 to 10000 range.
                box.add(new ParameterSlider2(0, 10000, rt60,
                                             Wavelette.audioEngine, context));
                box.add(new LabeledNumberField(false, 0, 5, 1, 10000,
                                               rt60, Wavelette.audioEngine));
                this.content.add(box);
            }
            /* X-over */ {
                final Box box = Box.createHorizontalBox();
                box.add(new StyledLabel("X-over :").setLook(look));
                final AutomatedParameter crossover =
                    (AutomatedParameter)effect.parameters.get(9);
                box.add(Box.createHorizontalGlue());
                // Uses the same 19980-position two-segment scale as the Butterworth frequency
                // slider, over the 20 to 20000 crossover range.
                box.add(new ParameterSlider2(0, 19980,
                                             crossover,
                                             new TwoSegmentScale(19980,
                                                                 20, 20000,
                                                                 9990, 1000),
                                             Wavelette.audioEngine, context));
                box.add(new LabeledNumberField(false, 0, 5, 20, 20000,
                                               crossover,
                                               Wavelette.audioEngine));
                this.content.add(box);
            }
            /* Wet */ {
                Box box = Box.createHorizontalBox();
                box.add(new StyledLabel("Wet :").setLook(look));
                final AutomatedParameter wet =
                    (AutomatedParameter)effect.parameters.get(8);
                box.add(Box.createHorizontalGlue());
                // Wet and Dry each get 100 positions for their 0 to 1 range.
                box.add(new ParameterSlider2(0, 100, wet,
                                             Wavelette.audioEngine, context));
                box.add(new LabeledNumberField(false, 2, 5, 0, 1,
                                               wet,
                                               Wavelette.audioEngine));
                this.content.add(box);
            }
            /* Dry */ {
                Box box = Box.createHorizontalBox();
                box.add(new StyledLabel("Dry :").setLook(look));
                final AutomatedParameter dry =
                    (AutomatedParameter)effect.parameters.get(7);
                box.add(Box.createHorizontalGlue());
                box.add(new ParameterSlider2(0, 100, dry,
                                             Wavelette.audioEngine, context));
                box.add(new LabeledNumberField(false, 2, 5, 0, 1,
                                               dry,
                                               Wavelette.audioEngine));
                this.content.add(box);
            }
            // The glue keeps the Bypass check box (index 10) at the bottom of the column.
            this.content.add(Box.createVerticalGlue());
            this.content.add
                (new ParameterCheckBox("Bypass",
                                       (Parameter)effect.parameters.get(10),
                                       Wavelette.audioEngine).setLook(look));
            this.content.validate();
        }
        // Replaces the type selector with one listing the new algorithm's types.
        final public void parameterChanged(ParameterChangeEvent ev) {
            // The old selector is removed first, so the panel never holds two. If the stored type
            // index does not fit the new algorithm's list, Type is reset to 0 before the new combo
            // box reads it. For example, with two types per algorithm, a Type of 3 becomes 0,
            // while 0 or 1 is kept.
            this.typePanel.remove(this.typeSelector);
            if(getTypeNames()[this.algorithm.asInt(0)].length <=
               ((Parameter)effect.parameters.get(1)).asInt(0)) {
                ((Parameter)effect.parameters.get(1)).setValue(0.0f);
            }
            this.typeSelector
                = new ParameterComboBox2(getTypeNames()
                                         [this.algorithm.asInt(0)],
                                         (Parameter)this.effect.
                                             parameters.get(1));
            // validate and repaint make the new combo box appear at once, since only this small
            // panel changed.
            this.typePanel.add(this.typeSelector);
            this.typePanel.validate();
            this.typePanel.repaint();
        }
    }
    /**
     * Algorithm names in Algorithm-parameter order. Each entry's position must match its row in
     * typeNames.
     */
    private static final String[]  algorithmNames = {
        "Lo-Fi",
        "Basic"
    };
    // Type names per algorithm, indexed by the algorithm parameter.
    private static final String[][] typeNames = {
        {
            "Fluttery",
            "Reverse"
        },
        {
            "Room",
            "Hall"
        }
    };
    /**
     * Returns the shared array itself, not a copy, so callers must not change it. The Algorithm
     * combo box is built from it.
     */
    public static String[] initPluginClasses() {
        return algorithmNames;
    }
    /**
     * Also returns the shared table. Its rows are indexed by the Algorithm value and its entries
     * by the Type value.
     */
    public static String[][] getTypeNames() {
        return typeNames;
    }
}
