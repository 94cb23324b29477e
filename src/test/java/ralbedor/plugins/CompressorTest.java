package ralbedor.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ralbedor.Wavelette;
import unnamed.FilterSetupPanel;
import unnamed.InsertEffectCommand;
import unnamed.Track2;
import unnamed.TestSession;

/**
 * The rules the built-in effects' panels rest on, on a session with one stereo track.
 */
public class CompressorTest {

    private Track2 track;

    @Before public void openSession() throws Exception {
        track = TestSession.open();
    }

    @After public void closeSession() {
        TestSession.close();
    }

    /** Below the threshold the level passes; above it the excess is divided by the ratio. */
    @Test public void compressionCurve() {
        assertEquals(-30.0, Compressor.outputLevel(-30, -20, 4, 0), 1e-9);
        assertEquals(-20.0, Compressor.outputLevel(-20, -20, 4, 0), 1e-9);
        assertEquals(-17.5, Compressor.outputLevel(-10, -20, 4, 0), 1e-9);
        assertEquals(-14.5, Compressor.outputLevel(-10, -20, 4, 3), 1e-9);
    }

    /**
     * Choosing a preset sets every parameter through one undoable edit; undo puts the values and
     * the choice back. Changing a parameter by hand turns the choice to Custom.
     */
    @Test public void presetAppliedAndUndone() {
        Effect e = new InsertEffectCommand(track.effects, Compressor.class, 0, null).effect;
        Compressor.CompressorPanel panel = new Compressor.CompressorPanel(e, false, 1, null);

        panel.preset.setIndex(2);
        assertEquals(-24.0, e.getParameter(Compressor.THRESHOLD).getValue(0), 1e-9);
        assertEquals(3.0, e.getParameter(Compressor.RATIO).getValue(0), 1e-9);

        Wavelette.history.undoAction.actionPerformed(null);
        assertEquals(-20.0, e.getParameter(Compressor.THRESHOLD).getValue(0), 1e-9);
        assertEquals(4.0, e.getParameter(Compressor.RATIO).getValue(0), 1e-9);
        assertEquals(0, panel.preset.asInt(0));

        panel.preset.setIndex(5);
        e.getParameter(Compressor.RATIO).setValue(8.0);
        assertEquals(0, panel.preset.asInt(0));
    }

    /** The setup panel fixes the band count and each band's filter type and frequency. */
    @Test public void parametricBandsFollowTheSetupPanel() {
        FilterSetupPanel setup = new FilterSetupPanel(1);
        setup.typeParam.setIndex(1);
        assertEquals(1 + 4 * Parametric.BAND_PARAMETERS, Parametric.getParameterCount(2, setup));
        assertEquals(0, Parametric.getParameterCount(2, null));
        ParameterInfo secondType = Parametric.getParameterInfo(1 + Parametric.BAND_PARAMETERS, 2, setup, null, null);
        ParameterInfo secondFrequency = Parametric.getParameterInfo(2 + Parametric.BAND_PARAMETERS, 2, setup, null, null);
        assertEquals(setup.getFilterType(1), (int) secondType.defaultVal);
        assertEquals(setup.getFrequency(1), (int) secondFrequency.defaultVal);
        assertEquals("Frequency 2", secondFrequency.name);
    }

    /** The gain matrix starts as a straight pass-through. */
    @Test public void gainMatrixPassesEachChannelThrough() {
        assertEquals(0.0, GainMatrix.getParameterInfo(0, 2, null, null, null).defaultVal, 1e-9);
        assertEquals(-90.0, GainMatrix.getParameterInfo(1, 2, null, null, null).defaultVal, 1e-9);
        assertEquals(0.0, GainMatrix.getParameterInfo(3, 2, null, null, null).defaultVal, 1e-9);
    }

    /**
     * Targeting a parameter, as the podcast setup does, gives Minimum and Maximum its value and
     * stores the indices in the generator; undo takes both back.
     */
    @Test public void envelopeTargetIsTrackedIntoTheGenerator() {
        Effect target = new InsertEffectCommand(track.effects, Compressor.class, 0, null).effect;
        target.getParameter(Compressor.THRESHOLD).setValue(-12.0);
        Effect e = new InsertEffectCommand(track.effects, EnvelopeGenerator.class, 1, null).effect;
        EnvelopeGenerator.updateEffectParameter(e, new int[] {0, 0, Compressor.THRESHOLD}, true);
        assertEquals(target.getParameter(Compressor.THRESHOLD), EnvelopeGenerator.getTracker().getTargetParameter(e));
        assertEquals(-12.0, e.getParameter(EnvelopeGenerator.MINIMUM).getValue(0), 1e-9);
        assertEquals(-12.0, e.getParameter(EnvelopeGenerator.MAXIMUM).getValue(0), 1e-9);
        assertEquals("0", e.specificInfo.getChild("TargetParameter").getAttributeValue("EffectIndex"));

        Wavelette.history.undoAction.actionPerformed(null);
        assertNull(EnvelopeGenerator.getTracker().getTargetParameter(e));
        assertEquals(0.0, e.getParameter(EnvelopeGenerator.MAXIMUM).getValue(0), 1e-9);
    }

    /** A saved generator finds its target again once the session is read back. */
    @Test public void savedEnvelopeTargetIsRestored() throws Exception {
        Effect target = new InsertEffectCommand(track.effects, Compressor.class, 0, null).effect;
        Effect e = new InsertEffectCommand(track.effects, EnvelopeGenerator.class, 1, null).effect;
        EnvelopeGenerator.updateEffectParameter(e, new int[] {0, 0, Compressor.RATIO}, true);
        Effect read = new Effect(track.effects, e.getXMLElement());
        assertEquals(target.getParameter(Compressor.RATIO), EnvelopeGenerator.getTracker().getTargetParameter(read));
    }

    /** A plug-in description reads back from the element it writes, presets included. */
    @Test public void pluginDescriptionRoundTrips() throws Exception {
        org.jdom.Element e = new org.jdom.Element("AudioUnit").setAttribute("Name", "Acme: Delay")
            .setAttribute("Key", "0a1b");
        e.addContent(new org.jdom.Element("Parameter").setAttribute("Name", "Time").setAttribute("Max", "2"));
        e.addContent(new org.jdom.Element("Preset").setAttribute("Type", "0").setAttribute("Index", "3")
            .setAttribute("Name", "Slap"));
        PluginInfo read = new PluginInfo(new PluginInfo(e).getXMLElement());
        assertEquals("Acme", read.getManufacturer());
        assertEquals("Delay", read.getBaseName());
        assertEquals(2.0, read.getParameterInfo(0).max, 1e-9);
        assertEquals(3, ((PluginPreset) read.presetLists[0].get(0)).presetIndex);
        assertEquals(0x1b, read.key[1]);
        assertNull(read.classInfoData);
    }
}
