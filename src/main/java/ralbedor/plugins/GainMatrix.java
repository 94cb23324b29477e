/*
 * Declares a square grid of gains, nChan times nChan parameters, to the host; setup recovers the
 * side length from the parameter count and fullGui builds a MatrixEditor from it. The editor lays
 * the parameters out row by row, in the same in * channels + out order used to name and default
 * them, with a header row and a header column.
 */
package ralbedor.plugins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.JLabel;

import org.jdom.Element;

import unnamed.AutomatedParameter;
import unnamed.ComponentHelp;
import unnamed.LabeledNumberField;
import unnamed.LookPanel;
import unnamed.ParameterScale;
import unnamed.ParameterSlider2;
import unnamed.ResetOnClickListener;
import unnamed.StyledLabel;

import ralbedor.Wavelette;

/**
 * Routes every input channel to every output channel with its own gain in dB. Parameter
 * in * nChan + out is the gain from input in to output out; the default passes each channel
 * straight through (0 dB on the diagonal, -90 dB elsewhere).
 */
public class GainMatrix extends EffectGui {
    public static final String[] menuPath = {"Mixing", "Gain Matrix"};

    private Effect effect;
    private int channels;

    public GainMatrix() {
        super(new BorderLayout());
    }

    public static String getWADName(InitializationPanel initPanel) {
        return "gainmatrix";
    }

    public static int getParameterCount(int nChan, InitializationPanel initPanel) {
        // For example, 2 channels give 4 parameters.
        return nChan * nChan;
    }

    public static ParameterInfo getParameterInfo(int p, int nChan, InitializationPanel initPanel,
                                                 List otherInitPanels, Element initPanelElt) {
        // Example with nChan 3: p = 5 gives in 1 and out 2, named "Gain 2 to 3" with default -90
        // dB since it is off the diagonal.
        int in = p / nChan, out = p % nChan;
        return new ParameterInfo("Gain " + (in + 1) + " to " + (out + 1), in == out ? 0.0 : -90.0,
                                 -90.0, 12.0, 1, Color.BLACK, ParameterScale.INSTANCE);
    }

    public static String[] getMenuPath() {
        return menuPath;
    }

    public void setup(Effect effect, int nChan, ComponentHelp help) {
        this.effect = effect;
        // The channel count is the side of the square parameter grid.
        this.channels = (int) Math.round(Math.sqrt(effect.getParameters().size()));
        // For a 4-parameter effect the label reads "2x2".
        add(new JLabel(channels + "x" + channels));
    }

    public EffectPanel fullGui(boolean horizontal, int look, ComponentHelp help) {
        // channels is only set by setup; before that it is 0 and the editor holds just the corner
        // label.
        return new MatrixEditor(effect, channels, look, help);
    }

    public Effect getEffect() {
        return effect;
    }

    public String getName() {
        return "Gain Matrix";
    }

    public String getShortName() {
        return "Matrix";
    }

    public String getVeryShortName() {
        return "Mtx";
    }

    /**
     * A grid with one row per input and one column per output. Clicking a cell's label resets its
     * gain to 0 dB.
     */
    public static final class MatrixEditor extends EffectPanel {
        public MatrixEditor(Effect effect, int channels, int look, ComponentHelp help) {
            // GridLayout fills cells row by row, so the adds below must keep their order: corner,
            // output headers, then each input label followed by its gains.
            super(new GridLayout(channels + 1, channels + 1), effect);
            setLook(1);
            add(new StyledLabel("In \\ Out").setLook(look));
            for (int out = 0; out < channels; out++)
                add(new StyledLabel("Out " + (out + 1)).setLook(look));
            for (int in = 0; in < channels; in++) {
                add(new StyledLabel("In " + (in + 1)).setLook(look));
                for (int out = 0; out < channels; out++)
                    add(new GainControl(effect.getParameter(in * channels + out), look, help));
            }
        }

        public final class GainControl extends LookPanel {
            public final AutomatedParameter parameter;

            public GainControl(AutomatedParameter parameter, int look, ComponentHelp help) {
                super(new BorderLayout());
                this.parameter = parameter;
                StyledLabel reset = new StyledLabel("0 dB");
                reset.setLook(look);
                reset.addMouseListener(new ResetOnClickListener(this, MatrixEditor.this));
                add(reset, BorderLayout.NORTH);
                // 1020 steps over -90 to 12 dB (102 dB) gives 0.1 dB per step, matching the
                // field's single decimal.
                add(new ParameterSlider2(0, 1020, -90, 12, parameter, Wavelette.audioEngine, help));
                add(new LabeledNumberField(false, 1, 3, -90, 12, parameter, 0, 0, Wavelette.audioEngine),
                    BorderLayout.SOUTH);
            }
        }
    }
}
