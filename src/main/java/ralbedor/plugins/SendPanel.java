/*
 * Builds the GUI for Send: one vertical volume slider per channel, side by side. Parameter indices
 * follow Send's layout: channels at 0..nChan-1, link mode at nChan, output track at nChan+2. In
 * compact mode slider heights are halved. In full mode each channel gets a dB field, and a bottom
 * grid holds the link selector (multichannel only) and the output-track selector.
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
import unnamed.Parameter;
import unnamed.AutomatedParameter;
import unnamed.ParameterComboBox2;
import unnamed.StyledLabel;
import unnamed.TrackSelector;

import ralbedor.Wavelette;

public final class SendPanel extends EffectPanel {

    public SendPanel(Send send, Effect effect, boolean horizontal, int lookNumber, ComponentHelp componentHelp) {
        super(new BorderLayout(), effect);
        final int nChan = effect.effectsList.owner.channels;
        LookPanel boxHoriz;
        add(boxHoriz = LookPanel.createHorizontalBox());
        for (int i = 0; i < nChan; i++) {
            LookPanel boxVert = LookPanel.createVerticalBox();
            AutomatedParameter param = effect.getParameter(i);
            ParameterSlider slider = new ParameterSlider(SwingConstants.VERTICAL, param, lookNumber, Wavelette.audioEngine, componentHelp);
            // Only the rightmost slider paints labels, so the scale appears once.
            slider.setPaintLabels(i == nChan-1);
            if (!horizontal) {
                final Dimension d = slider.getPreferredSize();
                // Halves the preferred height and pins min and max to the same size, so the box
                // layout cannot stretch the slider back.
                d.height /= 2;
                slider.setPreferredSize(d);
                slider.setMinimumSize(d);
                slider.setMaximumSize(d);
            }
            boxVert.add(slider);
            if (horizontal) {
                // The -90..12 range and 0 default match the channel volume definition in
                // Volume.getParameterInfo.
                final LabeledNumberField field = new LabeledNumberField(
                    false,
                    2 /* decimals */,
                    4 /* size */,
                    -90.0 /* min */,
                    12.0 /* max */,
                    param,
                    0.0 /* default value */,
                    Parameter.getDefaultFlags(),
                    Wavelette.audioEngine);
                // Capping the field at its preferred size keeps the vertical box from widening it.
                field.setMaximumSize(field.getPreferredSize());
                // The -90 floor is displayed as minus infinity.
                field.addLabel(-90.0, "-\u221e", LabeledNumberField.negativeInfinityTokens);
                boxVert.add(field);
            }
            boxHoriz.add(boxVert);
            // A 3-pixel strut goes between columns, but not after the last one.
            if (i < nChan-1) {
                boxHoriz.add(LookPanel.createHorizontalStrut(3));
            }
        }
        if (horizontal) {
            // 2x2 grid. For mono only the Output To pair is added, filling a single row.
            LookPanel box = new LookPanel(new GridLayout(2,2));
            if (nChan > 1) {
                box.add(new StyledLabel("Link: ").setLook(lookNumber));
                box.add(new ParameterComboBox2(
                    Send.linkModeNames,
                    effect.getParameter(nChan)));
            }
            box.setAlignmentX(0f);
            box.add(new StyledLabel("Output To: ").setLook(lookNumber));
            // nChan+1 is the spare slot, so it is skipped; for stereo this binds parameter 4.
            box.add(TrackSelector.createFromIndex(Wavelette.trackList, effect.getParameter(nChan+2), effect.effectsList.owner.level));
            add(box, BorderLayout.SOUTH);
        }
    }
}
