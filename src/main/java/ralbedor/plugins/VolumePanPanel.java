/*
 * Builds the VolumePan GUI in one of three modes. Mode 0 is a compact 75-pixel horizontal volume
 * slider. Mode 1 is a vertical slider at half height. Mode 2 is a vertical slider at full height.
 * Modes above 0 add labels, pan ticks and number fields. Pan controls appear only on stereo
 * tracks. Everything is stacked in a vertical box on the west edge. Volume and pan are read from
 * parameters 0 and 1 of the effect.
 */
package ralbedor.plugins;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.SwingConstants;

import unnamed.LabeledNumberField;
import unnamed.LookPanel;
import unnamed.ComponentHelp;
import unnamed.ParameterSlider;
import unnamed.AutomatedParameter;
import unnamed.ParameterSlider2;

import ralbedor.Wavelette;

public final class VolumePanPanel extends EffectPanel {

    public VolumePanPanel(VolumePan volume, Effect effect, int fullGui, int look, ComponentHelp componentHelp) {
        super(new BorderLayout(), effect);
        // Only exactly two channels count as stereo. Mono tracks and tracks with more channels get
        // no pan control, even though the pan parameter exists.
        boolean isStereo = effect.effectsList.owner.channels == 2;
        LookPanel boxVert = LookPanel.createVerticalBox();
        AutomatedParameter pVolume = (AutomatedParameter)effect.parameters.get(0);
        AutomatedParameter pPan = isStereo ? (AutomatedParameter) effect.parameters.get(1) : null;
        if (pPan != null) {
            ParameterSlider2 panSlider = new ParameterSlider2(
                0,
                40,
                pPan,
                Wavelette.audioEngine, componentHelp);
            panSlider.setLook(look);
            if (fullGui > 0) {
                // Major ticks every 20 units and minor ticks every 10, on the pan parameter's
                // -100..100 range.
                panSlider.setMajorTickSpacing(20);
                panSlider.setMinorTickSpacing(10);
                panSlider.setPaintTicks(true);
            }

            // Wrapping the slider in a 1x1 grid lets the width be pinned to 75 pixels while the
            // height stays at the slider's natural size.
            LookPanel d = new LookPanel(new GridLayout(1,1));
            d.add(panSlider);
            Dimension p = d.getPreferredSize();
            p.width = 75;
            d.setPreferredSize(p);
            d.setMinimumSize(p);
            d.setMaximumSize(p);
            boxVert.add(d);
        }
        ParameterSlider volumeSlider;
        // Modes above 0 use a labelled vertical slider; mode 0 uses a horizontal one.
        if (fullGui > 0) {
            volumeSlider = new ParameterSlider(
                SwingConstants.VERTICAL,
                pVolume,
                look,
                Wavelette.audioEngine, componentHelp);
            volumeSlider.setPaintLabels(true);
        } else {
            volumeSlider = new ParameterSlider(
                SwingConstants.HORIZONTAL,
                pVolume,
                look,
                Wavelette.audioEngine, componentHelp);
        }
        // Mode 0 pins the width to 75 pixels, matching the pan slider. Mode 1 halves the height.
        // Mode 2 keeps the natural size.
        if (fullGui == 0) {
            Dimension p = volumeSlider.getPreferredSize();
            p.width = 75;
            volumeSlider.setPreferredSize(p);
            volumeSlider.setMinimumSize(p);
            volumeSlider.setMaximumSize(p);
        } else if (fullGui == 1) {
            Dimension p = volumeSlider.getPreferredSize();
            p.height /= 2;
            volumeSlider.setPreferredSize(p);
            volumeSlider.setMinimumSize(p);
            volumeSlider.setMaximumSize(p);
        }

        boxVert.add(volumeSlider);
        if (fullGui > 0) {
            if (pPan != null) {
                // Whole-number pan field from -100 to 100 with default 0.
                final LabeledNumberField panField = new LabeledNumberField(
                    true,
                    0 /* decimals */,
                    5 /* size */,
                    -100.0 /* min */,
                    100.0 /* max */,
                    pPan, 0.0 /* default value */,
                    0,
                    Wavelette.audioEngine );
                panField.setMaximumSize(panField.getPreferredSize());
                // The two ends and the centre display as L, R and C, each passed with a lowercase
                // string.
                panField.addLabel(-100.0, "L", new String[] {"l"});
                panField.addLabel(100.0, "R", new String[] {"r"});
                panField.addLabel( 0.0, "C", new String[] {"c"});
                boxVert.add(panField);
            }

            // Volume field with 2 decimals over -90..12 dB, matching the volume parameter's range.
            final LabeledNumberField volumeField = new LabeledNumberField(
                true,
                2 /* decimals */,
                5 /* size */,
                -90.0 /* min */,
                12.0 /* max */,
                pVolume,
                0.0 /* default value */,
                0,
                Wavelette.audioEngine);
            volumeField.setMaximumSize(volumeField.getPreferredSize());
            // The -90 floor is displayed as minus infinity.
            volumeField.addLabel(-90.0, "-\u221e", LabeledNumberField.negativeInfinityTokens);

            boxVert.add(volumeField);
        }
        // Placing the box on the west edge keeps it at its own width instead of filling the panel.
        add(BorderLayout.WEST, boxVert);
    }
}
