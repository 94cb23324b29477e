/*
 * Builds Volume's GUI: one vertical slider per channel, side by side. In compact mode each slider
 * is half height. Full mode adds a dB field under each slider. In full mode, tracks with more than
 * one channel also get a link-mode combo box, bound to parameter nChan and listing
 * Volume.linkModeNames.
 */
package ralbedor.plugins;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.SwingConstants;

import unnamed.LabeledNumberField;
import unnamed.LookPanel;
import unnamed.ComponentHelp;
import unnamed.ParameterSlider;
import unnamed.Parameter;
import unnamed.StyledLabel;
import unnamed.ParameterComboBox2;

import ralbedor.Wavelette;

public final class VolumePanel extends EffectPanel {

    public VolumePanel(final Volume volume, Effect effect, final boolean horizontal, int lookNumber, ComponentHelp componentHelp) {
        super(new BorderLayout(), effect);
        final int nChan = effect.effectsList.owner.channels;
        LookPanel boxHoriz;
        add(boxHoriz = LookPanel.createHorizontalBox());
        for (int i = 0; i < nChan; i++) {
            LookPanel boxVert = LookPanel.createVerticalBox();
            // Indices 0..nChan-1 are the channel volumes in Volume's layout.
            Parameter param = (Parameter) effect.parameters.get(i);
            ParameterSlider slider = new ParameterSlider(SwingConstants.VERTICAL, param, lookNumber, Wavelette.audioEngine, componentHelp);
            // Only the rightmost slider paints its scale labels.
            slider.setPaintLabels(i == nChan-1);
            if (!horizontal) {
                final Dimension d = slider.getPreferredSize();
                // Halves the preferred height and pins min and max so the box layout keeps that
                // size.
                d.height /= 2;
                slider.setPreferredSize(d);
                slider.setMinimumSize(d);
                slider.setMaximumSize(d);
            }
            boxVert.add(slider);
            if (horizontal) {
                final LabeledNumberField field = new LabeledNumberField(
                    false,
                    2 /* decimals */,
                    5 /* size */,
                    -90.0 /* min */,
                    12.0 /* max */,
                    param,
                    0.0 /* default value */,
                    Parameter.getDefaultFlags(),
                    Wavelette.audioEngine);
                // Capping the field at its preferred size stops the box from stretching it.
                field.setMaximumSize(field.getPreferredSize());
                // The -90 floor is displayed as minus infinity.
                field.addLabel(-90.0, "-\u221e", LabeledNumberField.negativeInfinityTokens);
                boxVert.add(field);
            }
            boxHoriz.add(boxVert);
            // A 3-pixel gap between columns, with none after the last one.
            if (i < nChan-1) {
                boxHoriz.add(LookPanel.createHorizontalStrut(3));
            }
        }
        // A mono track has nothing to link, and compact mode omits the link box.
        if (nChan > 1 && horizontal) {
            LookPanel linkBox = new LookPanel();
            linkBox.add(new StyledLabel("Link:").setLook(lookNumber));
            linkBox.add(new ParameterComboBox2(
                    Volume.linkModeNames,
                    (Parameter) effect.parameters.get(nChan)));
            add(linkBox, BorderLayout.SOUTH);
        }
    }
}
