/*
 * Provides the GUI for a Butterworth filter effect: a parameter table, icon and name tables
 * indexed by filter type, a compact strip view and a full editing panel. The effect's parameters
 * are Bypass, Type, Frequency, Q, D and Level, at indices 0 to 5. The Type value, one of the
 * constants HC to HS, decides which controls appear. The compact view listens to Type and, on each
 * change, swaps its single slider between Frequency and Level. FullPanel is used both standalone
 * and embedded at a parameter offset; it listens to Type only while it is displayed and rebuilds
 * all its rows on each change.
 */
package ralbedor.plugins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;

import org.jdom.Element;

import unnamed.AutomatedParameter;
import unnamed.BoxSizeWrapper;
import unnamed.BoxSizedPanel;
import unnamed.ComponentHelp;
import unnamed.LabeledNumberField;
import unnamed.Parameter;
import unnamed.ParameterChangeEvent;
import unnamed.ParameterCheckBox;
import unnamed.ParameterComboBox2;
import unnamed.ParameterListener;
import unnamed.ParameterScale;
import unnamed.ParameterSlider2;
import unnamed.ParameterValueLabel;
import unnamed.StyledLabel;
import unnamed.TwoSegmentScale;

import ralbedor.Wavelette;

public class BasicButterworthFilter extends EffectGui implements
    ParameterListener {
    /**
     * Filter type values stored in the Type parameter. Each value also indexes SMALL_FILTER_ICONS,
     * LARGE_FILTER_ICONS and FILTER_NAMES, so all three arrays must keep this order.
     */
    public static final int HC = 0;
    public static final int LC = 1;
    public static final int BP = 2;
    public static final int BS = 3;
    public static final int BC = 4;
    public static final int LS = 5;
    public static final int HS = 6;
    /**
     * Icons for the compact type selector, loaded once when the class is initialised, from the
     * 40x10 directory.
     */
    public static final ImageIcon[] SMALL_FILTER_ICONS =
        { smallIcon("LowPass", "High-Cut"),
          smallIcon("HighPass", "Low-Cut"),
          smallIcon("BandPass", "Band-Pass"),
          smallIcon("BandStop", "Band-Stop"),
          smallIcon("BoostCut", "Boost/Cut"),
          smallIcon("LowShelf", "Low-Shelf"),
          smallIcon("HighShelf", "Hight-Shelf") };
    /**
     * Builds the resource path from the file stem and passes the display name on to
     * Wavelette.loadIcon.
     */
    private static final ImageIcon smallIcon(String filt, String fname) {
        String path = "effects/eq/40x10/" + filt + ".png";
        return Wavelette.loadIcon(path, fname);
    }
    /**
     * Icons for the full panel's combo box, loaded from the 20x12 directory in the same type
     * order.
     */
    public static final ImageIcon[] LARGE_FILTER_ICONS =
        { largeIcon("LowPass", "High-Cut"),
          largeIcon("HighPass", "Low-Cut"),
          largeIcon("BandPass", "Band-Pass"),
          largeIcon("BandStop", "Band-Stop"),
          largeIcon("BoostCut", "Boost/Cut"),
          largeIcon("LowShelf", "Low-Shelf"),
          largeIcon("HighShelf", "High-Shelf") };
    private static final ImageIcon largeIcon(String filt, String fname) {
        String path = "effects/eq/20x12/" + filt + ".png";
        return Wavelette.loadIcon(path, fname);
    }
    public static final String[] FILTER_NAMES =
        { "High Cut", "Low Cut",
          "Band Pass", "Band Stop",
          "Boost/Cut", "Low Shelf", "High Shelf" };
    /**
     * Parameter table in effect order: 0 Bypass, 1 Type (default BC, range 0 to HS), 2 Frequency
     * (default 1000, range 20 to 20000), 3 Q, 4 D, 5 Level (default 0, range -18 to 18). The
     * Frequency and Level colours match the label colours FullPanel uses for those rows.
     */
    public static final ParameterInfo[] defaults =
        { new ParameterInfo("Bypass", 0, 0, 1, 3),
          new ParameterInfo("Type", BC, 0, HS, 3),
          new ParameterInfo("Frequency", 1000, 20, 20000,
                            1, new Color(0x00, 0x99, 0x99,
                                         0x80)),
          new ParameterInfo("Q", 1, 0, 16, 0),
          new ParameterInfo("D", 1, 0, 16, 0),
          new ParameterInfo("Level", 0, -18, 18, 1,
                            new Color(0x99, 0x00, 0x00, 0x80),
                            ParameterScale.INSTANCE)
        };
    public BasicButterworthFilter() {
        super(new BorderLayout());
    }
    /**
     * Must run before the component is laid out, because the size overrides read selector. It
     * stores the effect and context, shows Type (index 1, with no offset) as an icon label and
     * subscribes to it. It then calls parameterChanged(null) to add the first slider; that method
     * never reads its event argument, so null is accepted.
     */
    public void setup(Effect effect, int look, ComponentHelp context) {
        this.effect = effect;
        this.context = context;
        AutomatedParameter p = effect.getParameter(1);
        add(this.selector = new ParameterValueLabel(SMALL_FILTER_ICONS, p));
        this.selector.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        p.addListener(this);
        this.parameterChanged(null);
    }
    /**
     * Rebuilds the whole strip on each Type change, creating a new slider every time.
     */
    public void parameterChanged(ParameterChangeEvent ev) {
        final AutomatedParameter p;
        ParameterSlider2 slider;

        // Boost/cut and shelf filters get a level slider, the others a frequency slider.
        switch(effect.getParameter(1).asInt(0)) {
            // BC, LS and HS drive Level (index 5), with 720 slider positions across the 36 dB span
            // from -18 to 18.
            case HS:
            case LS:
            case BC:
                p = effect.getParameter(5);
                slider = new ParameterSlider2(0, 720,
                                              -18, 18,
                                              p, Wavelette.audioEngine,
                                              this.context);
                break;
            // Every other type drives Frequency (index 2), with 19980 positions, which is 20000
            // minus 20, over 20 to 20000 through a two-segment scale. FullPanel builds the same
            // frequency slider.
            default:
                p = effect.getParameter(2);
                slider = new ParameterSlider2(0, 19980,
                                              20, 20000,
                                              p, new TwoSegmentScale(19980,
                                                                     20,
                                                                     20000,
                                                                     9990,
                                                                     1000),
                                              Wavelette.audioEngine,
                                              this.context);
                break;
        }
        // removeAll also drops the selector, so it must be added back before the slider. It is
        // added with no constraint, which BorderLayout places in the centre, and the slider goes
        // to the south.
        this.removeAll();
        this.add(this.selector);
        this.add(slider, BorderLayout.SOUTH);
        this.revalidate();
    }
    /**
     * Returns the shared table entry for index and ignores the channel count, panel, plugin list
     * and properties. An index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
     */
    public static ParameterInfo getParameterInfo(int index, int nChan,
                                                 InitializationPanel initPanel,
                                                 List plugins,
                                                 Element props) {
        return defaults[index];
    }
    /**
     * Narrows the preferred width to the icon selector's width and keeps the layout's height.
     * selector is null until setup has run.
     */
    public Dimension getPreferredSize() {
        Dimension s = super.getPreferredSize();
        s.width = this.selector.getPreferredSize().width;
        return s;
    }
    /**
     * Caps the width at the layout's preferred width. It reads that width from super, so the
     * narrowed width from getPreferredSize is not used.
     */
    public Dimension getMaximumSize() {
        Dimension s = super.getMaximumSize();
        s.width = super.getPreferredSize().width;
        return s;
    }
    /**
     * The minimum width follows the selector's minimum width.
     */
    public Dimension getMinimumSize() {
        Dimension s = super.getMinimumSize();
        s.width = this.selector.getMinimumSize().width;
        return s;
    }
    public static int getParameterCount(int nChan, InitializationPanel initPanel) {
        return defaults.length;
    }
    /**
     * Returns 5 for every track. LS equals 5, which is the Level parameter's index in defaults.
     */
    public static int getShiftableParameterIndex(int track) {
        return LS;
    }
    public static String getWADName(InitializationPanel initPanel) {
        return "butterworthfilter";
    }
    public Effect getEffect() {
        return effect;
    }
    private Effect effect;
    private ParameterValueLabel selector;
    private ComponentHelp context;
    public static final String[] menuPath = {"EQ", "Butterworth Filter"};
    public static String[] getMenuPath() {
        return menuPath;
    }
    public String getName() { return "Butterworth Filter"; }
    public String getShortName() { return "Filter"; }
    public String getVeryShortName() { return "Fltr"; }
    /**
     * Builds a new full panel on each call, with offset 0. setup must already have set effect.
     */
    public EffectPanel fullGui(boolean full, int look, ComponentHelp context) {
        return new FullPanel(effect, 0, look, context);
    }
    /**
     * Embedded variant: offset shifts every parameter index, so Type is read at 1 + offset,
     * Frequency at 2 + offset, and so on.
     */
    public static EffectPanel getEmbeddedGui(Effect e, int offset, int look,
                                             ComponentHelp context) {
        return new FullPanel(e, offset, look, context);
    }
    /**
     * Full editor with the type combo box at the north and, in the centre, a vertical box of
     * parameter rows that rebuild refills.
     */
    public final static class FullPanel extends EffectPanel
    implements ParameterListener {
        public final Effect effect;
        public final Parameter parameter;
        public final Box content = Box.createVerticalBox();
        public final int offset, look;
        public final ComponentHelp context;
        /**
         * Looks up Type once. The listener is added in addNotify rather than here, so only a
         * displayed panel reacts to type changes.
         */
        public FullPanel(final Effect e, int offset, int look,
                         ComponentHelp context) {
            super(new BorderLayout(), e);
            this.effect = e;
            this.context = context;
            this.offset = offset;
            this.look = look;
            this.parameter = this.effect.getParameter(1 + offset);
            final ParameterComboBox2 box =
                (new ParameterComboBox2(LARGE_FILTER_ICONS, this.parameter));
            box.showDescription = true;
            this.add("North", box);
            this.add("Center", this.content);
            this.rebuild();
        }
        /**
         * Discards every row and creates fresh controls bound to the current parameters, so it can
         * run any number of times. The Frequency row is always added as it is. The Q and Level
         * rows are added directly only for the types that use them; otherwise they are wrapped in
         * BoxSizedPanel or BoxSizeWrapper.
         */
        private void rebuild() {
            this.content.removeAll();
            final int kind = this.parameter.asInt(0);
            /* Frequency */ {
                final Box box = Box.createHorizontalBox();
                final StyledLabel label =
                    new StyledLabel("Frequency :").setLook(look);
                label.setForeground(Color.decode("#009999"));
                box.add(label);
                box.add(Box.createHorizontalGlue());
                final AutomatedParameter frequency =
                    this.effect.getParameter(2 + this.offset);
                box.add(new ParameterSlider2(0, 19980,
                                              20, 20000,
                                              frequency,
                                              new TwoSegmentScale(19980,
                                                                  20, 20000,
                                                                  9990, 1000),
                                              Wavelette.audioEngine,
                                              this.context));
                box.add(new LabeledNumberField(false, 0, 5,
                                               20, 20000, frequency,
                                               Wavelette.audioEngine));
                this.content.add(box);
            }
            /* Q */ {
                final Box box = Box.createHorizontalBox();
                box.add(new StyledLabel("Q (Sharpness) :").setLook(look));
                box.add(Box.createHorizontalGlue());
                final AutomatedParameter q =
                    this.effect.getParameter(3 + this.offset);
                // Q gets 300 slider positions over the range 1 to 16.
                box.add(new ParameterSlider2(0, 300,
                                              1, 16,
                                              q,
                                              Wavelette.audioEngine,
                                              this.context));
                box.add(new LabeledNumberField(false, 2, 5,
                                               1, 16, q, 1, 0,
                                               Wavelette.audioEngine));
                // Q is shown directly for band-pass, band-stop and boost/cut. For example, type LC
                // (1) falls to the default branch and is wrapped.
                switch(kind) {
                    case BP:
                    case BS:
                    case BC:
                        this.content.add(box);
                        break;
                    default:
                        this.content.add(new BoxSizedPanel(this, box));
                        break;
                }
            }
            /* Level */ {
                final Box box = Box.createHorizontalBox();
                final StyledLabel label =
                    new StyledLabel("Level :").setLook(this.getLook());
                label.setForeground(Color.decode("#990000"));
                box.add(label);
                box.add(Box.createHorizontalGlue());
                final AutomatedParameter level =
                    this.effect.getParameter(5 + this.offset);
                box.add(new ParameterSlider2(0, 720,
                                              -18, 18,
                                              level,
                                              Wavelette.audioEngine,
                                              this.context));
                box.add(new LabeledNumberField(false, 2, 5,
                                               -18, 18, level, 0, 0,
                                               Wavelette.audioEngine));
                // Level is shown directly for boost/cut and both shelf types, the same set for
                // which the compact view shows a level slider.
                switch(kind) {
                    case BC:
                    case LS:
                    case HS:
                        this.content.add(box);
                        break;
                    default:
                        this.content.add(new BoxSizeWrapper(this, box));
                }
            }
            // The glue pushes the Bypass check box (parameter 0 + offset) to the bottom of the
            // column.
            this.content.add(Box.createVerticalGlue());
            this.content.add
                (new ParameterCheckBox("Bypass",
                                       this.effect.getParameter(0 +
                                                            this.offset),
                                       Wavelette.audioEngine).setLook(look));
            this.content.validate();
        }
        final public void parameterChanged(ParameterChangeEvent ev) {
            this.rebuild();
        }
        /**
         * Subscribes when the panel joins a displayed hierarchy, then rebuilds so that any type
         * change made while it was detached shows up. removeNotify drops the subscription, so a
         * detached panel is not rebuilt.
         */
        public void addNotify() {
            super.addNotify();
            this.parameter.addListener(this);
            this.rebuild();
        }
        public void removeNotify() {
            this.parameter.removeListener(this);
            super.removeNotify();
        }
    }
}
