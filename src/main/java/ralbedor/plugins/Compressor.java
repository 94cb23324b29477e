/*
 * A dynamics compressor plugin whose static methods describe the effect to the host (name, six
 * fixed parameters, one meter, menu path), while each instance builds its views over one Effect.
 * setup stores the effect and shows a compact view with the threshold meter and a threshold
 * slider; fullGui wraps the same effect in a CompressorPanel. That panel listens to its preset
 * selector and to the five non-bypass parameters. Its CurveView reads the live Threshold, Ratio
 * and Gain values and redraws the transfer curve from outputLevel on every change.
 */
package ralbedor.plugins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;

import org.jdom.Element;

import unnamed.ApplyCompressorPresetEdit;
import unnamed.AutomatedParameter;
import unnamed.ComponentHelp;
import unnamed.DoubleParameter;
import unnamed.LabeledNumberField;
import unnamed.LookPanel;
import unnamed.ParameterChangeEvent;
import unnamed.ParameterCheckBox;
import unnamed.ParameterComboBox2;
import unnamed.ParameterListener;
import unnamed.ParameterSlider2;
import unnamed.StyledLabel;
import unnamed.TransportSession;

import ralbedor.Wavelette;

/**
 * Dynamics compressor. Above the threshold the level rises by 1/ratio dB per input dB; the gain is
 * added after compression. One meter parameter reports below (0), at (1) or above (2) threshold.
 */
public class Compressor extends EffectGui {
    /**
     * Parameter order is fixed: 0 Threshold, 1 Ratio, 2 Attack, 3 Release, 4 Gain, 5 Bypass.
     */
    public static final int THRESHOLD = 0, RATIO = 1, ATTACK = 2, RELEASE = 3, GAIN = 4, BYPASS = 5;
    /**
     * Indexed by the constants above, so the order must not change; row() also takes its slider
     * and field ranges from these min and max values, so changing a range here changes the editor
     * too.
     */
    public static final ParameterInfo[] defaults = {
        new ParameterInfo("Threshold", -20, -60, 0, 1, new Color(0x99, 0x00, 0x00, 0x80)),
        new ParameterInfo("Ratio", 4, 1, 20, 0, new Color(0x00, 0x00, 0xff, 0x80)),
        new ParameterInfo("Attack", 10, 0.1, 200, 0),
        new ParameterInfo("Release", 200, 10, 2000, 0),
        new ParameterInfo("Gain", 0, 0, 24, 1, new Color(0x00, 0x99, 0x00, 0x80)),
        new ParameterInfo("Bypass", 0, 0, 1, 3)};

    /**
     * Preset 0 is Custom and has no values; every other row holds one value per parameter.
     */
    public static final String[] presetNames = {"Custom", "Gentle", "Vocal", "Bass", "Drums", "Limiter"};
    /**
     * Rows line up with presetNames by index and columns with the parameter constants; for example
     * Vocal sets Threshold -24, Ratio 3, Attack 5, Release 150, Gain 4, Bypass 0. Both arrays must
     * keep the same length, because parameterChanged indexes this one by the selector's position.
     */
    public static final double[][] presetValues = {
        null,
        {-18, 2, 20, 300, 2, 0},
        {-24, 3, 5, 150, 4, 0},
        {-20, 4, 30, 250, 3, 0},
        {-16, 6, 1, 100, 3, 0},
        {-6, 20, 0.1, 50, 0, 0}};

    public static final String[] menuPath = {"Dynamics", "Compressor"};

    /**
     * Set by setup; getEffect returns null and fullGui passes null until setup has run.
     */
    private Effect effect;

    public Compressor() {
        super(new BorderLayout());
    }

    /**
     * Output level in dB for an input level in dB. At or below the threshold the input passes
     * unchanged; above it the excess is divided by the ratio. The gain is added in both cases.
     */
    public static double outputLevel(double input, double threshold, double ratio, double gain) {
        // Example with threshold -20, ratio 4, gain 0: input -30 stays -30, while input -10 is 10
        // dB over and gives -20 + 10 / 4 = -17.5. A ratio of 1 leaves every level unchanged.
        if (input <= threshold)
            return input + gain;
        return threshold + (input - threshold) / ratio + gain;
    }

    public static String getWADName(InitializationPanel initPanel) {
        return "compressor";
    }

    public static int getParameterCount(int nChan, InitializationPanel initPanel) {
        // The count is the same for any channel count.
        return defaults.length;
    }

    public static ParameterInfo getParameterInfo(int p, int nChan, InitializationPanel initPanel,
                                                 List otherInitPanels, Element initPanelElt) {
        // p must be 0 to 5; the channel count and panels play no part.
        return defaults[p];
    }

    public static int getNumberOfMeterParameters(int nChan, Effect e) {
        // This single meter is the one both views read as meter parameter 0.
        return 1;
    }

    public static String[] getMenuPath() {
        return menuPath;
    }

    public void setup(Effect effect, int look, ComponentHelp help) {
        this.effect = effect;
        add(new ThresholdDisplay(effect.getMeterParameter(0), false), "North");
        // 600 steps over -60 to 0 dB gives 0.1 dB per step.
        add(new ParameterSlider2(0, 600, -60, 0, effect.getParameter(THRESHOLD),
                                 Wavelette.audioEngine, help), "South");
    }

    public EffectPanel fullGui(boolean horizontal, int look, ComponentHelp help) {
        return new CompressorPanel(effect, horizontal, look, help);
    }

    public Effect getEffect() {
        return effect;
    }

    public String getName() {
        return "Compressor";
    }

    public String getShortName() {
        return "Compress";
    }

    public String getVeryShortName() {
        return "Comp";
    }

    /**
     * Full editor: preset selector, transfer curve, one row per parameter. Choosing a preset posts
     * an ApplyCompressorPresetEdit; changing a parameter by hand switches the selector to Custom.
     * updating is set while either of these runs, so neither reacts to the other's changes.
     */
    public static final class CompressorPanel extends EffectPanel implements ParameterListener {
        public boolean updating = false;
        public final DoubleParameter preset = new DoubleParameter(0.0);
        public final CurveView curve = new CurveView();

        public CompressorPanel(Effect e, boolean horizontal, int look, ComponentHelp help) {
            super(new BorderLayout(), e);
            setLook(1);
            LookPanel top = LookPanel.createHorizontalBox();
            top.add(new StyledLabel("Preset :").setLook(look));
            top.add(new ParameterComboBox2(presetNames, preset));
            top.add(Box.createHorizontalGlue());
            top.add(new ThresholdDisplay(e.getMeterParameter(0), horizontal));
            add(top, BorderLayout.NORTH);
            add(curve, BorderLayout.WEST);

            LookPanel rows = LookPanel.createVerticalBox();
            // Step counts give 0.1 per step for Threshold (600 over 60 dB), Ratio (190 over 1 to
            // 20), Attack (1999 over 0.1 to 200) and Gain (240 over 24 dB), and 1 ms for Release
            // (1990 over 10 to 2000), matching the decimals shown.
            rows.add(row("Threshold :", e.getParameter(THRESHOLD), 600, 1, look, help));
            rows.add(row("Ratio :", e.getParameter(RATIO), 190, 1, look, help));
            rows.add(row("Attack :", e.getParameter(ATTACK), 1999, 1, look, help));
            rows.add(row("Release :", e.getParameter(RELEASE), 1990, 0, look, help));
            rows.add(row("Gain :", e.getParameter(GAIN), 240, 1, look, help));
            rows.add(new ParameterCheckBox("Bypass", e.getParameter(BYPASS), Wavelette.audioEngine).setLook(look));
            add(rows);

            preset.addListener(this);
            // Stopping before BYPASS leaves Bypass unwatched, so toggling it neither repaints the
            // curve nor switches the selector to Custom.
            for (int i = 0; i < BYPASS; i++)
                e.getParameter(i).addListener(this);
        }

        private LookPanel row(String label, AutomatedParameter p, int steps, int decimals, int look,
                              ComponentHelp help) {
            // p must be one of this effect's parameters; its position in the effect's list picks
            // the matching defaults row.
            ParameterInfo info = defaults[effect.getParameters().indexOf(p)];
            LookPanel panel = LookPanel.createHorizontalBox();
            panel.add(new StyledLabel(label).setLook(look));
            panel.add(Box.createHorizontalGlue());
            panel.add(new ParameterSlider2(0, steps, info.min, info.max, p, Wavelette.audioEngine, help));
            panel.add(new LabeledNumberField(false, decimals, 5, info.min, info.max, p,
                                             info.defaultVal, 0, Wavelette.audioEngine));
            return panel;
        }

        public final void parameterChanged(ParameterChangeEvent event) {
            // Repainting comes before the updating check so the curve still follows values changed
            // while a preset is applied.
            curve.repaint();
            if (updating)
                return;
            if (event.source == preset) {
                // Custom has a null row, so choosing it posts no edit and the current values stay.
                if (presetValues[preset.asInt(0)] != null)
                    TransportSession.postEdit(new ApplyCompressorPresetEdit(this, event));
            } else if (preset.asInt(0) != 0) {
                updating = true;
                // setIndex calls this method again with the preset as source; with updating set,
                // that call only repaints.
                preset.setIndex(0);
                updating = false;
            }
        }

        /**
         * Draws outputLevel over -60..0 dB on both axes, with the threshold marked.
         */
        public final class CurveView extends JComponent {
            public final Dimension getPreferredSize() {
                return new Dimension(120, 120);
            }

            protected final void paintComponent(Graphics g) {
                int w = getWidth(), h = getHeight();
                g.setColor(Color.BLACK);
                g.fillRect(0, 0, w, h);
                double threshold = effect.getParameter(THRESHOLD).getValue(0);
                double ratio = effect.getParameter(RATIO).getValue(0);
                double gain = effect.getParameter(GAIN).getValue(0);
                g.setColor(Color.DARK_GRAY);
                // Maps the threshold onto the width; with threshold -20 and width 120, (40 / 60) *
                // 120 puts the line at x = 80.
                int tx = (int) ((threshold + 60) / 60 * w);
                g.drawLine(tx, 0, tx, h);
                g.setColor(Color.GREEN);
                // -1 marks that no point exists yet, so the first column only records its y.
                int lastY = -1;
                for (int x = 0; x < w; x++) {
                    // Column x stands for an input level from -60 dB at the left edge to just
                    // under 0 dB at the right.
                    double out = outputLevel(x * 60.0 / w - 60, threshold, ratio, gain);
                    // -60 dB lands on the bottom edge and 0 dB on the top; for -17.5 dB and height
                    // 120, 42.5 / 60 * 120 = 85, so y = 35.
                    int y = h - (int) ((out + 60) / 60 * h);
                    if (lastY != -1)
                        g.drawLine(x - 1, lastY, x, y);
                    lastY = y;
                }
            }
        }
    }
}
