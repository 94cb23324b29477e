package ralbedor.plugins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;

import javax.swing.Box;

import org.jdom.Element;

import unnamed.AutomatedParameter;
import unnamed.ComponentHelp;
import unnamed.LabeledNumberField;
import unnamed.LookPanel;
import unnamed.ParameterCheckBox;
import unnamed.ParameterSlider2;
import unnamed.SelectorRefresher;
import unnamed.StyledLabel;
import unnamed.TargetParameterTracker;
import unnamed.UserError;

import ralbedor.Wavelette;

/**
 * Follows the level of its track and turns it into an envelope that drives a target parameter of
 * another effect: when the level rises above the threshold the envelope rises within Attack,
 * holds, then falls within Release, reaching full swing Range dB above the threshold. The target
 * then moves from Minimum towards Maximum, or from Maximum towards Minimum with Invert (the podcast
 * setup inverts the dialog track's generator, so the music volume it targets ducks under speech).
 * The target is kept by the session's TargetParameterTracker; choosing one sets Minimum and
 * Maximum to the target's current value.
 */
public class EnvelopeGenerator extends EffectGui {
    public static final int THRESHOLD = 0, ATTACK = 1, HOLD = 2, RELEASE = 3, RANGE = 4, LOOKAHEAD = 5,
            BYPASS = 6, MINIMUM = 7, MAXIMUM = 8, INVERT = 9;
    /** Minimum and Maximum are in the target's units, so their range is left wide open. */
    public static final ParameterInfo[] defaults = {
        new ParameterInfo("Threshold", -30, -60, 0, 1, new Color(0x99, 0x00, 0x00, 0x80)),
        new ParameterInfo("Attack", 10, 1, 500, 0),
        new ParameterInfo("Hold", 200, 0, 2000, 0),
        new ParameterInfo("Release", 500, 10, 5000, 0),
        new ParameterInfo("Range", 12, 1, 60, 0),
        new ParameterInfo("Lookahead", 0, 0, 20, 0),
        new ParameterInfo("Bypass", 0, 0, 1, 3),
        new ParameterInfo("Minimum", 0, -Integer.MAX_VALUE, Integer.MAX_VALUE, 1, new Color(0x00, 0x00, 0xff, 0x80)),
        new ParameterInfo("Maximum", 0, -Integer.MAX_VALUE, Integer.MAX_VALUE, 1, new Color(0x00, 0x99, 0x00, 0x80)),
        new ParameterInfo("Invert", 0, 0, 1, 3)};
    public static final String[] menuPath = {"Dynamics", "Envelope Generator"};

    private static TargetParameterTracker tracker;

    private Effect effect;

    public EnvelopeGenerator() {
        super(new BorderLayout());
    }

    /** The tracker of the open session, made when the session first needs one. */
    public static TargetParameterTracker getTracker() {
        if (tracker == null || tracker.project != Wavelette.session)
            tracker = new TargetParameterTracker(Wavelette.session);
        return tracker;
    }

    /**
     * Points the generator at parameter target[2] of effect target[1] on track target[0] through
     * an undoable edit; {-1,-1,-1} removes the target.
     */
    public static void updateEffectParameter(Effect effect, int[] target, boolean createEdit) {
        getTracker().setTargetEdit(effect, target, createEdit);
    }

    /** A saved generator gets its target back from its specific info. */
    public static void initializeEffect(Effect effect, int nChan) throws UserError {
        getTracker().loadTarget(effect, effect.specificInfo);
    }

    public static String getWADName(InitializationPanel initPanel) {
        return "envelopegenerator";
    }

    public static int getParameterCount(int nChan, InitializationPanel initPanel) {
        return defaults.length;
    }

    public static ParameterInfo getParameterInfo(int p, int nChan, InitializationPanel initPanel,
                                                 List otherInitPanels, Element initPanelElt) {
        return defaults[p];
    }

    public static String[] getMenuPath() {
        return menuPath;
    }

    public void setup(Effect effect, int look, ComponentHelp help) {
        this.effect = effect;
        add(new ParameterSlider2(0, 600, -60, 0, effect.getParameter(THRESHOLD), Wavelette.audioEngine, help),
            "South");
    }

    public EffectPanel fullGui(boolean horizontal, final int lookAndFeel, final ComponentHelp help) {
        return new TargetPanel(effect, lookAndFeel, help);
    }

    /**
     * The full editor. The tracker tells it when the target changes; Minimum and Maximum are then
     * rebuilt to take the target's range.
     */
    final class TargetPanel extends EffectPanel implements SelectorRefresher {
        private final int lookAndFeel;
        private final LookPanel targetRows = LookPanel.createVerticalBox();

        TargetPanel(Effect effect, int lookAndFeel, ComponentHelp help) {
            super(new BorderLayout(), effect);
            this.lookAndFeel = lookAndFeel;
            setLook(1);
            LookPanel main = LookPanel.createVerticalBox();
            int[] steps = {600, 499, 2000, 499, 59, 20};
            for (int i = THRESHOLD; i <= LOOKAHEAD; i++) {
                AutomatedParameter p = effect.getParameter(i);
                LookPanel row = LookPanel.createHorizontalBox();
                row.add(new StyledLabel(defaults[i].name + " :").setLook(lookAndFeel));
                row.add(Box.createHorizontalGlue());
                row.add(new ParameterSlider2(0, steps[i], defaults[i].min, defaults[i].max, p,
                                             Wavelette.audioEngine, help));
                row.add(new LabeledNumberField(false, 0, 5, defaults[i].min, defaults[i].max, p,
                                               defaults[i].defaultVal, 0, Wavelette.audioEngine));
                main.add(row);
            }
            main.add(getTracker().createSelectorMenu(effect, 0));
            main.add(targetRows);
            main.add(new ParameterCheckBox("Invert", effect.getParameter(INVERT), Wavelette.audioEngine).setLook(lookAndFeel));
            main.add(Box.createVerticalGlue());
            main.add(new ParameterCheckBox("Bypass", effect.getParameter(BYPASS), Wavelette.audioEngine).setLook(lookAndFeel));
            add(main);
            refresh();
            getTracker().addListener(effect, this);
        }

        public final void refresh() {
            AutomatedParameter target = getTracker().getTargetParameter(effect);
            targetRows.removeAll();
            for (int i = MINIMUM; i <= MAXIMUM; i++) {
                LookPanel row = LookPanel.createHorizontalBox();
                row.add(new StyledLabel(defaults[i].name + " :").setLook(lookAndFeel));
                row.add(Box.createHorizontalGlue());
                row.add(new LabeledNumberField(target != null, 2, 6,
                                               target == null ? defaults[i].min : target.minValue,
                                               target == null ? defaults[i].max : target.maxValue,
                                               effect.getParameter(i), Wavelette.audioEngine));
                targetRows.add(row);
            }
            targetRows.revalidate();
        }
    }

    public Effect getEffect() {
        return effect;
    }

    public String getName() {
        return "Envelope Generator";
    }

    public String getShortName() {
        return "Envelope";
    }

    public String getVeryShortName() {
        return "Env";
    }
}
