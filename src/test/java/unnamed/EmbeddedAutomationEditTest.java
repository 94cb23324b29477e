/*
 * Tests undoable automation edits. A session is built once for the class: default settings with a
 * user settings path that does not exist yet, a TransportSession, an empty TrackList and an
 * UndoHistory, all in Wavelette's static fields. Each test adds a track with an automated volume
 * parameter and builds an edit whose constructor applies it at once. It then checks the automation
 * points after undo and redo.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ralbedor.Wavelette;
import ralbedor.plugins.Effect;
import ralbedor.plugins.ParameterInfo;
import ralbedor.plugins.Volume;

public class EmbeddedAutomationEditTest {

    /** A session with an empty track list, as the program opens it. */
    @BeforeClass
    public static void openSession() throws Exception {
        // The temp file is deleted and only its path is kept, so the config starts without a user
        // file.
        File user = File.createTempFile("settings", ".xml");
        user.delete();
        Wavelette.settings = new ColorConfig(Wavelette.class.getResource("DefaultSettings.xml"), user.getPath());
        Wavelette.session = new TransportSession(new TimeMap(false));
        Wavelette.trackList = new TrackList(Wavelette.session);
        Wavelette.history = new UndoHistory();
    }

    @AfterClass
    public static void closeSession() {
        // The history is disposed once, after all tests in the class.
        Wavelette.history.dispose();
        Wavelette.history = null;
    }

    /**
     * Wraps the array in a Vector that holds a single inner Vector, so index 0 has the points for
     * the one parameter edited; a null array gives a null entry.
     */
    private static Vector column(Object o) {
        Vector v = new Vector();
        v.add(o == null ? null : new Vector(Arrays.asList((Object[]) o)));
        return v;
    }

    /** An automation edit replaces points on apply, puts them back on undo and again on redo. */
    @Test
    public void automationEditUndoneAndRedone() {
        Track2 track = new Track2(Wavelette.trackList, "Voice", 0, 1);
        Wavelette.trackList.add(track);
        Effect effect = new Effect(track.effects);
        AutomatedParameter volume = new AutomatedParameter(Wavelette.session, new ParameterInfo("Volume", 0.0, -90.0, 12.0, 1));
        effect.parameters.add(volume);
        track.effects.add(effect);
        volume.automation.put(new Long(100), new Double(-10.0));

        // The arguments are the old times [100], the new times [100, 300] and the values [-4, -8],
        // with no separate apply call before the checks.
        MovieEdit edit = new EmbeddedAutomationEdit(
            column(new Long[] {new Long(100)}),
            column(new Long[] {new Long(100), new Long(300)}),
            column(new Double[] {new Double(-4.0), new Double(-8.0)}),
            track, 0, null);
        assertEquals(-4.0, volume.getValue(100), 1e-9);
        // At 200, halfway between the points at 100 and 300, the value is (-4 + -8) / 2 = -6.
        assertEquals(-6.0, volume.getValue(200), 1e-9);

        edit.undo();
        assertEquals(-10.0, volume.getValue(100), 1e-9);
        // Undo restores -10 at 100 and removes the point added at 300.
        assertNull(volume.automation.get(new Long(300)));

        edit.redo();
        assertEquals(-8.0, volume.getValue(300), 1e-9);
    }

    /**
     * One effect's automation copied into a copy/paste buffer pastes elsewhere, replacing what was
     * there; undo puts that back.
     */
    @Test
    public void copiedAutomationPastesAndUndoes() throws UserError {
        Track2 track = new Track2(Wavelette.trackList, "Copy", 0, 1);
        Wavelette.trackList.add(track);
        AutomatedParameter volume = track.effects.insertEffect(Volume.class, 0, null).getParameter(0);
        volume.automation.put(new Long(100), new Double(-10.0));
        volume.automation.put(new Long(1050), new Double(-50.0));
        CopyPasteBuffers buffers = new CopyPasteBuffers();
        // The selection from 50 to 150 covers the point at 100 but not the one at 1050.
        new MoveEdit(new Selection(50, 150, track), buffers, null, 0);

        // The copied point sits 50 after the selection start, so pasting at 1000 puts it at 1000 +
        // 50 = 1050, replacing the -50 there.
        MovieEdit paste = new PasteAutomationEdit(buffers.getAutomationBuffer(0), track, 1000, 1100, 0);
        assertEquals(new Double(-10.0), volume.automation.get(new Long(1050)));
        // The source point at 100 is still there, so the buffer copy did not remove it.
        assertEquals(new Double(-10.0), volume.automation.get(new Long(100)));
        paste.undo();
        assertEquals(new Double(-50.0), volume.automation.get(new Long(1050)));
        // After undo, 1050 has -50 again and nothing is left elsewhere in the pasted range.
        assertNull(volume.automation.get(new Long(1099)));
    }
}
