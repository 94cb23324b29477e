package ralbedor.plugins;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import ralbedor.Wavelette;
import unnamed.AutomatedParameter;
import unnamed.Callback;
import unnamed.ConnectionProperties;
import unnamed.EmbeddedAutomationEditTest;
import unnamed.Track2;
import unnamed.UndoHistory;

public class VolumeTest {

    @BeforeClass
    public static void openSession() throws Exception {
        EmbeddedAutomationEditTest.openSession();
        Wavelette.history = new UndoHistory();
        Wavelette.audioEngine = new Callback(new ConnectionProperties(), null, 0);
    }

    /**
     * A Volume inserted on a stereo track gets one dB volume per channel and a link mode. Moved
     * without linking, a channel keeps its own offset; moved in relative mode, the other channel
     * follows at that offset.
     */
    @Test
    public void volumeOnStereoTrackLinksItsChannels() throws Exception {
        Track2 track = new Track2(Wavelette.trackList, "Stereo", 0, 2);
        Wavelette.trackList.add(track);
        Effect volume = track.effects.insertEffect(Volume.class, 0, null);
        assertEquals(3, volume.getParameters().size());
        AutomatedParameter left = volume.getParameter(0), right = volume.getParameter(1);
        assertEquals(-90.0, left.minValue, 0);
        assertEquals(12.0, left.maxValue, 0);

        volume.getParameter(2).setValue(0.0, 0);
        right.startOverride();
        right.setValue(-3.0, 0);
        right.endOverride();
        assertEquals(0.0, left.getValue(0), 0);

        volume.getParameter(2).setValue(1.0, 0);
        left.startOverride();
        left.setValue(-10.0, 0);
        left.endOverride();
        assertEquals(-13.0, right.getValue(0), 1e-9);
    }
}
