/*
 * Describes a pitch-shift effect with twelve parameters and builds its control panel. The defaults
 * table gives each parameter's name, default, range, automation type and optional colour. The
 * static helpers report the table's size, its entries, the menu path and a fixed name.
 * getEmbeddedGui lays out one labelled row per parameter, pairing a slider with a number field
 * (the Tempo row has a spacer instead) bound to the same AutomatedParameter. It reads indices
 * relative to an offset, so the block can sit anywhere in an effect's parameter list. The
 * vocal-elimination rows appear only when the effects list's owner has type 2, and the Bypass box
 * is always added last.
 */
package ralbedor.plugins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;

import javax.swing.Box;

import org.jdom.Element;

import unnamed.AutomatedParameter;
import unnamed.LabeledNumberField;
import unnamed.LookPanel;
import unnamed.ColorCheckBox;
import unnamed.ParameterCheckBox;
import unnamed.ParameterSlider2;
import unnamed.StyledLabel;
import unnamed.TwoSegmentScale;

import ralbedor.Wavelette;

public class PitchShift extends EffectGui {
    /**
     * Each constant is both a position in defaults and, plus the offset, a parameter number in
     * getEmbeddedGui, so the two must keep the same order; BYPASS = 11 is the last of the twelve
     * entries.
     */
    public static final int
            PITCH = 0, DETUNE = 1, TEMPO = 2, CONTOUR = 3, PREDELAY = 4, DELAY = 5, FEEDBACK = 6, DRY = 7, WET = 8,
            VOX_FREQ = 9, ELIMINATE = 10, BYPASS = 11;
    /**
     * Entries read name, default, min, max, automation type and optional colour, and the colours
     * use alpha 128, half transparent. Every default lies inside its range, for example Tempo 1
     * within 0.1..10.
     */
    public static final ParameterInfo[] defaults = {new ParameterInfo("Pitch", 0, -12, 12, 5, new Color(255, 0, 0, 128)),
            new ParameterInfo("Detune", 0, -100, 100, 5, new Color(255, 100, 100, 128)),
            new ParameterInfo("Tempo", 1, 0.1, 10, 0),
            new ParameterInfo("Contour", 1000, 500, 5000, 0),
            new ParameterInfo("Pre-Delay", 0, 0, 500, 0),
            new ParameterInfo("Delay", 0, 0, 500, 0),
            new ParameterInfo("Feedback", 0, 0, 0.95, 0),
            new ParameterInfo("Dry", 0, 0, 1, 1, new Color(255, 255, 100, 128)),
            new ParameterInfo("Wet", 1, 0, 1, 1, new Color(0, 0, 255, 128)),
            new ParameterInfo("Eliminate Vox Freq", 250, 100, 5000, 0),
            new ParameterInfo("Eliminate Vox", 0, 0, 1, 3),
            new ParameterInfo("Bypass", 0, 0, 1, 3)};

    private Effect effect;
    public static final String[] menuPath = {"Delay", "Pitch Shift"};

    public PitchShift() {
        super(new BorderLayout());
    }

    public void setup(Effect effect, int look, unnamed.ComponentHelp help) {
        this.effect = effect;
    }

    /**
     * Always 12, whatever the channel count or panel.
     */
    public static int getParameterCount(int nChan, InitializationPanel initPanel) {
        return defaults.length;
    }

    /**
     * Only p is used. It must lie within 0..defaults.length-1 or the array access throws. nChan,
     * initPanel, groups and element are ignored.
     */
    public static ParameterInfo getParameterInfo(int p, int nChan, InitializationPanel initPanel, List groups, Element element) {
        return defaults[p];
    }

    /**
     * Gives Contour, Tempo, Pitch and Detune as raw indices 3, 2, 0 and 1, without any offset; the
     * effect argument is unused.
     */
    public static int[] getDefaultStackingOrder(Effect effect) {
        return new int[]{CONTOUR, TEMPO, PITCH, DETUNE};
    }

    public static String getWADName(InitializationPanel initializationPanel) {
        return "pitchshift";
    }

    public Effect getEffect() {
        return effect;
    }

    public static String[] getMenuPath() {
        return menuPath;
    }

    /**
     * Uses offset 0, so the rows bind to parameters 0..11 of this effect; horizontal is ignored.
     */
    public EffectPanel fullGui(boolean horizontal, int lookAndFeel, unnamed.ComponentHelp help) {
        return getEmbeddedGui(effect, 0, lookAndFeel, help);
    }

    /**
     * All widgets are created in the anonymous subclass's instance initializer, after
     * EffectPanel's constructor has run, reading the captured effect, offset, lookAndFeel and
     * help. With offset 5, Pitch binds to parameter 5 and Bypass to 16.
     */
    public static EffectPanel getEmbeddedGui(Effect effect, int offset, int lookAndFeel, unnamed.ComponentHelp help) {
        return new EffectPanel(new BorderLayout(), effect) {
            {
                setLook(1);
                LookPanel main = LookPanel.createVerticalBox();
                // Declared outside the row blocks because the Tempo row sizes its spacer from this
                // field.
                LabeledNumberField pitchField;
{
                LookPanel panel = LookPanel.createHorizontalBox();
                panel.add(new StyledLabel("Pitch :").setLook(lookAndFeel));
                panel.add(Box.createHorizontalGlue());
AutomatedParameter pitch = effect.getParameter(PITCH+offset);
                // The 24 slider steps equal the width of Pitch's -12..12 range.
                panel.add(new ParameterSlider2(0, 24, pitch, Wavelette.audioEngine, help));

                // Bounds -12 and 12 repeat the Pitch entry in defaults and must be changed with
                // it; the same holds for every field below.
                pitchField = new LabeledNumberField(false, 0, 4, -12, 12, pitch, 0, 0, Wavelette.audioEngine);
                panel.add(pitchField);
                main.add(panel);
}
{
                LookPanel panel = LookPanel.createHorizontalBox();
                panel.add(new StyledLabel("Detune :").setLook(lookAndFeel));
                panel.add(Box.createHorizontalGlue());
AutomatedParameter detune = effect.getParameter(DETUNE+offset);
                panel.add(new ParameterSlider2(0, 200, detune, Wavelette.audioEngine, help));
                panel.add(new LabeledNumberField(false, 0, 4, -100, 100, detune, 0, 0, Wavelette.audioEngine));
                main.add(panel);
}
{
                LookPanel panel = LookPanel.createHorizontalBox();
                panel.add(new StyledLabel("Tempo :").setLook(lookAndFeel));
                panel.add(Box.createHorizontalGlue());
AutomatedParameter tempo = effect.getParameter(TEMPO+offset);
                // The scale's 0.1 and 10 match Tempo's range in defaults.
                panel.add(new ParameterSlider2(0, 1000, tempo, new TwoSegmentScale(1000, 0.1, 10, 500, 1.0), Wavelette.audioEngine, help));
                // keeps the column aligned with the rows that have a number field
                panel.add(Box.createRigidArea(pitchField.getPreferredSize()));
                main.add(panel);
}
{
                LookPanel panel = LookPanel.createHorizontalBox();
                panel.add(new StyledLabel("Contour :").setLook(lookAndFeel));
                panel.add(Box.createHorizontalGlue());
AutomatedParameter contour = effect.getParameter(CONTOUR+offset);
                panel.add(new ParameterSlider2(0, 1000, contour, new TwoSegmentScale(1000, 500, 5000, 500, 1000.0), Wavelette.audioEngine, help));
                // The value after the parameter equals that row's default in defaults: 1000 here,
                // 0 for Pitch, 1 for Wet, 250 for Vocal Freq.
                LabeledNumberField contourField = new LabeledNumberField(false, 0, 4, 500, 5000, contour, 1000, 0, Wavelette.audioEngine);
                panel.add(contourField);
                main.add(panel);
}
{
                LookPanel panel = LookPanel.createHorizontalBox();
                panel.add(new StyledLabel("PreDelay :").setLook(lookAndFeel));
                panel.add(Box.createHorizontalGlue());
AutomatedParameter preDelay = effect.getParameter(PREDELAY+offset);
                // The slider has 100 steps while the field accepts 0 to 500, the same pairing the
                // Delay row uses.
                panel.add(new ParameterSlider2(0, 100, preDelay, Wavelette.audioEngine, help));
                panel.add(new LabeledNumberField(false, 0, 4, 0, 500, preDelay, 0, 0, Wavelette.audioEngine));
                main.add(panel);
}
{
                LookPanel panel = LookPanel.createHorizontalBox();
                panel.add(new StyledLabel("Delay :").setLook(lookAndFeel));
                panel.add(Box.createHorizontalGlue());
AutomatedParameter delay = effect.getParameter(DELAY+offset);
                panel.add(new ParameterSlider2(0, 100, delay, Wavelette.audioEngine, help));
                panel.add(new LabeledNumberField(false, 0, 4, 0, 500, delay, 0, 0, Wavelette.audioEngine));
                main.add(panel);
}
{
                LookPanel panel = LookPanel.createHorizontalBox();
                panel.add(new StyledLabel("Feedback :").setLook(lookAndFeel));
                panel.add(Box.createHorizontalGlue());
AutomatedParameter feedback = effect.getParameter(FEEDBACK+offset);
                panel.add(new ParameterSlider2(0, 100, feedback, Wavelette.audioEngine, help));
                // The second argument is 2 only in the Feedback, Dry and Wet rows, the three with
                // fractional ranges; the other fields pass 0.
                panel.add(new LabeledNumberField(false, 2, 4, 0, 0.95, feedback, 0, 0, Wavelette.audioEngine));
                main.add(panel);
}
{
                LookPanel panel = LookPanel.createHorizontalBox();
                panel.add(new StyledLabel("Dry :").setLook(lookAndFeel));
                panel.add(Box.createHorizontalGlue());
AutomatedParameter dry = effect.getParameter(DRY+offset);
                panel.add(new ParameterSlider2(0, 100, dry, Wavelette.audioEngine, help));
                panel.add(new LabeledNumberField(false, 2, 4, 0, 1, dry, 0, 0, Wavelette.audioEngine));
                main.add(panel);
}
{
                LookPanel panel = LookPanel.createHorizontalBox();
                panel.add(new StyledLabel("Wet :").setLook(lookAndFeel));
                panel.add(Box.createHorizontalGlue());
AutomatedParameter wet = effect.getParameter(WET+offset);
                panel.add(new ParameterSlider2(0, 100, wet, Wavelette.audioEngine, help));
                panel.add(new LabeledNumberField(false, 2, 4, 0, 1, wet, 1, 0, Wavelette.audioEngine));
                main.add(panel);
}
// vocal elimination controls are only shown for this kind of effects list
if (effect.getEffectsList().owner.type == 2){
{
                LookPanel panel = LookPanel.createHorizontalBox();
                panel.add(new StyledLabel("Vocal Freq :").setLook(lookAndFeel));
                panel.add(Box.createHorizontalGlue());
// VOX_FREQ and ELIMINATE still count in getParameterCount when these rows are hidden, so
// BYPASS+offset names the same parameter either way.
AutomatedParameter freq = effect.getParameter(VOX_FREQ+offset);
                panel.add(new ParameterSlider2(0, 1000, freq, new TwoSegmentScale(1000, 100, 5000, 500, 1000.0), Wavelette.audioEngine, help));
                panel.add(new LabeledNumberField(false, 0, 4, 100, 5000, freq, 250, 0, Wavelette.audioEngine));
                main.add(panel);
}
{
                // Both check boxes drive parameters whose defaults entry has range 0..1 and
                // automation type 3.
                ColorCheckBox elim = new ParameterCheckBox("Eliminate Vocals", effect.getParameter(ELIMINATE+offset), Wavelette.audioEngine).setLook(lookAndFeel);
                main.add(elim);
}
}
                // Vertical glue takes any spare height, keeping Bypass at the bottom of the box.
                main.add(Box.createVerticalGlue());
{
                ColorCheckBox bypass = new ParameterCheckBox("Bypass", effect.getParameter(BYPASS+offset), Wavelette.audioEngine).setLook(lookAndFeel);
                main.add(bypass);
}
                add(main);
            }
        };
    }

    /**
     * The full, short and very short names differ only in text, and none depends on the effect's
     * state.
     */
    public String getName() {
        return "Pitch Shifter";
    }

    public String getShortName() {
        return "PitchShift";
    }

    public String getVeryShortName() {
        return "Ptch";
    }
}
