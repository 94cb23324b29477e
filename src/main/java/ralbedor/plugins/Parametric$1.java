/*
 * Builds one column per band, with the band count taken from the effect's parameter count, and
 * binds each column's controls to that band's parameters by offset. Every band level is added to
 * one LinkedParameters group, and the Link Levels selector writes the group's mode into linkMode.
 * The Unlink button hands linkMode and itself to a ResetParameterAction.
 */
package ralbedor.plugins;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.Box;

import unnamed.AutomatedParameter;
import unnamed.ColorButton;
import unnamed.ComponentHelp;
import unnamed.DoubleParameter;
import unnamed.LabeledNumberField;
import unnamed.LinkedParameters;
import unnamed.LookPanel;
import unnamed.ParameterCheckBox;
import unnamed.ParameterComboBox2;
import unnamed.ParameterSlider2;
import unnamed.ResetParameterAction;
import unnamed.StyledLabel;
import unnamed.TwoSegmentScale;

import ralbedor.Wavelette;

/**
 * The Parametric EQ's full panel: one column per band with type, frequency, Q and level. The band
 * levels can be linked (Volume's link modes); the Unlink button sets the mode back to None and is
 * enabled only while a link is on.
 */
public final class Parametric$1 extends EffectPanel {
    /**
     * Holds the link mode for this panel only; it is not one of the effect's parameters, and it
     * starts at 0.
     */
    public final DoubleParameter linkMode = new DoubleParameter(0.0);

    public Parametric$1(Effect effect, int look, ComponentHelp help) {
        super(new BorderLayout(), effect);
        setLook(1);
        int bands = Parametric.getBandCount(effect);
        LinkedParameters levels = new LinkedParameters(linkMode, Wavelette.session, bands);
        LookPanel columns = new LookPanel(new GridLayout(1, bands));
        for (int b = 0; b < bands; b++) {
            // Band 0 uses parameters 1 to 5 and band 2 starts at 11; offsets 0, 1, 2 and 4 are
            // Type, Frequency, Q and Level, while offset 3 gets no control here.
            int base = 1 + b * Parametric.BAND_PARAMETERS;
            AutomatedParameter type = effect.getParameter(base);
            AutomatedParameter frequency = effect.getParameter(base + 1);
            AutomatedParameter q = effect.getParameter(base + 2);
            AutomatedParameter level = effect.getParameter(base + 4);
            LookPanel column = LookPanel.createVerticalBox();
            column.add(new StyledLabel("Band " + (b + 1)).setLook(look));
            column.add(new ParameterComboBox2(BasicButterworthFilter.FILTER_NAMES, type));
            // 19980 steps over 20 to 20000 Hz give one step per hertz on average; the scale object
            // decides how they are spread.
            column.add(new ParameterSlider2(0, 19980, 20, 20000, frequency,
                                            new TwoSegmentScale(19980, 20, 20000, 9990, 1000),
                                            Wavelette.audioEngine, help));
            column.add(new LabeledNumberField(false, 0, 5, 20, 20000, frequency, 1000, 0, Wavelette.audioEngine));
            // Q moves 0.1 per step (160 over 0 to 16) and Level 0.05 dB per step (720 over 36 dB).
            column.add(new ParameterSlider2(0, 160, 0, 16, q, Wavelette.audioEngine, help));
            column.add(new LabeledNumberField(false, 2, 2, 0, 16, q, 1, 0, Wavelette.audioEngine));
            column.add(new ParameterSlider2(0, 720, -18, 18, level, Wavelette.audioEngine, help));
            column.add(new LabeledNumberField(false, 1, 3, -18, 18, level, 0, 0, Wavelette.audioEngine));
            levels.addParameter(level);
            column.add(Box.createVerticalGlue());
            columns.add(column);
        }
        add(columns);
        LookPanel bottom = LookPanel.createHorizontalBox();
        bottom.add(new ParameterCheckBox("Bypass", effect.getParameter(0), Wavelette.audioEngine).setLook(look));
        bottom.add(Box.createHorizontalGlue());
        bottom.add(new StyledLabel("Link Levels :").setLook(look));
        bottom.add(new ParameterComboBox2(Volume.linkModeNames, linkMode));
        ColorButton unlink = new ColorButton("Unlink");
        // Starts disabled to match linkMode's starting value of 0.
        unlink.setEnabled(false);
        unlink.addActionListener(new ResetParameterAction(this, unlink, linkMode));
        bottom.add(unlink);
        add(bottom, BorderLayout.SOUTH);
    }
}
