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
import unnamed.Parameter;
import unnamed.ParameterCheckBox;
import unnamed.ParameterSlider2;
import unnamed.StyledLabel;

import ralbedor.Wavelette;

/**
 * Follows the level of its key sources and turns it into an envelope: when the key rises above
 * the threshold the envelope moves by Depth dB within Attack, holds, then returns within Release.
 * The key sources are on/off flags for the first SOURCE_COUNT tracks; Duck Others applies the
 * envelope to the other tracks instead of this one (the podcast setup turns it on for the dialog
 * track).
 */
public class EnvelopeGenerator extends EffectGui {
    public static final int THRESHOLD = 0, ATTACK = 1, HOLD = 2, RELEASE = 3, DEPTH = 4, SOURCE = 5,
            SOURCE_COUNT = 3, BYPASS = 8, DUCK_OTHERS = 9;
    public static final ParameterInfo[] defaults = {
        new ParameterInfo("Threshold", -30, -60, 0, 1, new Color(0x99, 0x00, 0x00, 0x80)),
        new ParameterInfo("Attack", 10, 1, 500, 0),
        new ParameterInfo("Hold", 200, 0, 2000, 0),
        new ParameterInfo("Release", 500, 10, 5000, 0),
        new ParameterInfo("Depth", -12, -60, 0, 1, new Color(0x00, 0x00, 0xff, 0x80)),
        new ParameterInfo("Key Track 1", 0, 0, 1, 3),
        new ParameterInfo("Key Track 2", 0, 0, 1, 3),
        new ParameterInfo("Key Track 3", 0, 0, 1, 3),
        new ParameterInfo("Bypass", 0, 0, 1, 3),
        new ParameterInfo("Duck Others", 0, 0, 1, 3)};
    public static final String[] menuPath = {"Dynamics", "Envelope Generator"};

    private Effect effect;

    public EnvelopeGenerator() {
        super(new BorderLayout());
    }

    /**
     * Sets the key source flags from sources (entry i for key track i). With override the values
     * go in as overrides, so no automation is written.
     */
    public static void updateEffectParameter(Effect effect, int[] sources, boolean override) {
        for (int i = 0; i < sources.length && i < SOURCE_COUNT; i++) {
            Parameter p = effect.getParameter(SOURCE + i);
            if (override) p.startOverride();
            p.setValue((double) sources[i]);
            if (override) p.endOverride();
        }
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

    public static int[] getDefaultStackingOrder(Effect effect) {
        return new int[] {THRESHOLD, DEPTH};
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
        return new EffectPanel(new BorderLayout(), effect) {
            {
                setLook(1);
                LookPanel main = LookPanel.createVerticalBox();
                int[] steps = {600, 499, 2000, 499, 600};
                for (int i = THRESHOLD; i <= DEPTH; i++) {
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
                for (int i = SOURCE; i < SOURCE + SOURCE_COUNT; i++)
                    main.add(new ParameterCheckBox(defaults[i].name, effect.getParameter(i), Wavelette.audioEngine).setLook(lookAndFeel));
                main.add(new ParameterCheckBox("Duck Others", effect.getParameter(DUCK_OTHERS), Wavelette.audioEngine).setLook(lookAndFeel));
                main.add(Box.createVerticalGlue());
                main.add(new ParameterCheckBox("Bypass", effect.getParameter(BYPASS), Wavelette.audioEngine).setLook(lookAndFeel));
                add(main);
            }
        };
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
