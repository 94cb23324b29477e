package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ralbedor.Wavelette;
import ralbedor.plugins.Compressor;
import ralbedor.plugins.Effect;
import ralbedor.plugins.Volume;

/**
 * Effects go into a track through undoable commands, and the track's views follow them.
 */
public class InsertEffectCommandTest {

    private Track2 track;

    @Before public void openSession() throws Exception {
        track = TestSession.open();
    }

    @After public void closeSession() {
        TestSession.close();
    }

    /** Inserting puts the effect at its position; undo takes it out and redo puts it back. */
    @Test public void effectInsertedAndRemoved() {
        new InsertEffectCommand(track.effects, Volume.class, 0, null);
        InsertEffectCommand c = new InsertEffectCommand(track.effects, Compressor.class, 0, null);
        assertEquals(2, track.effects.size());
        assertSame(c.effect, track.getEffect(0));
        c.undo();
        assertEquals(1, track.effects.size());
        assertEquals("ralbedor.plugins.Volume", track.getEffect(0).getGUIName());
        c.redo();
        assertEquals("ralbedor.plugins.Compressor", track.getEffect(0).getGUIName());
    }

    /** The header meters follow the last effect with meters, and go when it goes. */
    @Test public void headerMetersFollowTheEffects() {
        MeterPanel meters = new MeterPanel(track, null);
        assertEquals(0, meters.getComponentCount());
        InsertEffectCommand c = new InsertEffectCommand(track.effects, Compressor.class, 0, null);
        Effect compressor = c.effect;
        assertSame(compressor, meters.getMeteredEffect());
        assertEquals(1, meters.getComponentCount());
        c.undo();
        assertEquals(0, meters.getComponentCount());
    }

    /** A strip's shown state and each effect strip's expanded state are saved and read back. */
    @Test public void stripStateRoundTrips() throws UserError {
        new InsertEffectCommand(track.effects, Compressor.class, 0, null);
        TrackPanel strip = new TrackPanel(null, track.effects, null, null, null, null, null, true, 7);
        strip.viewState.setBoolean(false);
        org.jdom.Element saved = strip.saveState();
        TrackPanel other = new TrackPanel(null, track.effects, null, null, null, null, null, true, 7);
        other.loadState(saved);
        assertEquals(false, other.viewState.isPositive(0));
        try {
            other.loadState(new org.jdom.Element("MixWindow"));
            org.junit.Assert.fail();
        } catch (UserError expected) {
            assertEquals(53, expected.errorNumber);
        }
    }

    /** Changing the track's height keeps the automation its display shows. */
    @Test public void shownAutomationKeptWhenTheHeightChanges() {
        new InsertEffectCommand(track.effects, Compressor.class, 0, null);
        TrackPanel2 panel = new TrackPanel2(null, track, Wavelette.session, null, null);
        panel.trackDisplay.effectIndex.setIndex(0);
        panel.decreaseHeight();
        assertEquals(0, panel.trackDisplay.effectIndex.asInt(0));
    }
    /**
     * Curve editing with the mouse on the track's display, with a compressor's automation shown:
     * Threshold (-60..0 dB) is drawn below Gain (0..24 dB) on a canvas 61 pixels high, one sample
     * a pixel.
     */
    private TrackCanvas showCompressorAutomation() {
        new InsertEffectCommand(track.effects, Compressor.class, 0, null);
        TrackCanvas canvas = new TrackPanel2(null, track, Wavelette.session, null, null).trackDisplay;
        canvas.setSize(400, 61);
        canvas.setRange(0, 400, false);
        canvas.effectIndex.setIndex(0);
        return canvas;
    }

    private static void mouse(TrackCanvas canvas, int id, int x, int y, int modifiers) {
        canvas.dispatchEvent(new java.awt.event.MouseEvent(canvas, id, 0, modifiers, x, y, 1, false));
    }

    /**
     * A press on the Threshold curve (y 20 is -20 dB) brings it over Gain and inserts a point
     * there; the drag sets its value and undo takes it away.
     */
    @Test public void automationPointInsertedOnTheCurvePressedAndUndone() {
        TrackCanvas canvas = showCompressorAutomation();
        AutomatedParameter threshold = track.getEffect(0).getParameter(Compressor.THRESHOLD);
        mouse(canvas, java.awt.event.MouseEvent.MOUSE_PRESSED, 100, 20, 0);
        mouse(canvas, java.awt.event.MouseEvent.MOUSE_DRAGGED, 100, 30, 0);
        mouse(canvas, java.awt.event.MouseEvent.MOUSE_RELEASED, 100, 30, 0);
        assertEquals(-30.0, ((Double) threshold.automation.get(new Long(100))).doubleValue(), 1e-9);

        Wavelette.history.undoAction.actionPerformed(null);
        org.junit.Assert.assertNull(threshold.automation.get(new Long(100)));
    }

    /** A press near a point drags it, never past its neighbour; Alt and a press deletes it. */
    @Test public void automationPointMovedThenDeleted() {
        TrackCanvas canvas = showCompressorAutomation();
        AutomatedParameter threshold = track.getEffect(0).getParameter(Compressor.THRESHOLD);
        threshold.automation.put(new Long(200), new Double(-10.0));
        threshold.automation.put(new Long(300), new Double(-20.0));
        mouse(canvas, java.awt.event.MouseEvent.MOUSE_PRESSED, 202, 10, 0);
        mouse(canvas, java.awt.event.MouseEvent.MOUSE_DRAGGED, 350, 40, 0);
        mouse(canvas, java.awt.event.MouseEvent.MOUSE_RELEASED, 350, 40, 0);
        org.junit.Assert.assertNull(threshold.automation.get(new Long(200)));
        assertEquals(-40.0, ((Double) threshold.automation.get(new Long(299))).doubleValue(), 1e-9);

        int alt = java.awt.event.InputEvent.ALT_DOWN_MASK;
        mouse(canvas, java.awt.event.MouseEvent.MOUSE_PRESSED, 299, 40, alt);
        mouse(canvas, java.awt.event.MouseEvent.MOUSE_RELEASED, 299, 40, alt);
        org.junit.Assert.assertNull(threshold.automation.get(new Long(299)));
    }
}
