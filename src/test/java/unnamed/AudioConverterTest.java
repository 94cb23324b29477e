/*
 * Drives AudioConverter.convertFile on a generated WAV file and checks the result through a
 * MovieProgressHandler subclass that stores any failure and can cancel itself on a progress
 * report. Each test converts at one session rate, joins the handler, then checks its phase and
 * failure and which files exist. The outcomes are phase 2 at 44100 Hz, phase 3 with an IOException
 * at 32000 Hz, and phase 4 with both files removed after a cancel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import quicktime.QTException;

/**
 * Converting a file's sound for import: the session rate chooses the export settings, and a
 * failed or cancelled conversion leaves no file behind.
 */
public class AudioConverterTest {

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    private File source, target, copy;

    @Before public void writeSource() throws Exception {
        // half a second of mono sound at 22050 Hz
        source = dir.newFile("clip.wav");
        // 22050 zero bytes are 11025 two-byte frames, which is the frame count given to the
        // stream.
        byte[] pcm = new byte[22050];
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm),
                                               new AudioFormat(22050f, 16, 1, true, false), pcm.length / 2),
                          AudioFileFormat.Type.WAVE, source);
        // Neither file exists yet; the failure tests check that both are still absent afterwards.
        target = new File(dir.getRoot(), "export.aif");
        copy = new File(dir.getRoot(), "clip.aif");
    }

    /**
     * QuickTime errors and other throwables both land in failure; onProgress cancels only when
     * cancelOnProgress is set.
     */
    private static final class Handler extends MovieProgressHandler {
        Throwable failure;
        boolean cancelOnProgress;
        public void onComplete(TrackProperties props) {}
        public void onProgress(float percent) { if (cancelOnProgress) cancel(); }
        public void onQuickTimeError(QTException qte) { failure = qte; }
        public void onFailure(Throwable t) { failure = t; }
    }

    private Handler convert(double rate, boolean cancel) {
        Handler handler = new Handler();
        handler.cancelOnProgress = cancel;
        AudioConverter.convertFile(source, target, copy, handler, rate);
        // Joined so that the assertions read the handler's final phase and failure.
        handler.joinUninterruptibly();
        return handler;
    }

    @Test public void convertsToStereo16BitAiffAtTheSessionRate() throws Exception {
        Handler handler = convert(44100.0, false);
        assertEquals(2, handler.phase);
        assertNull(handler.failure);
        AudioFileFormat written = AudioSystem.getAudioFileFormat(copy);
        assertEquals(AudioFileFormat.Type.AIFF, written.getType());
        assertEquals(44100f, written.getFormat().getSampleRate(), 0f);
        assertEquals(2, written.getFormat().getChannels());
        assertEquals(16, written.getFormat().getSampleSizeInBits());
    }

    @Test public void anotherRateFailsAndRemovesBothFiles() {
        Handler handler = convert(32000.0, false);
        assertEquals(3, handler.phase);
        assertTrue(handler.failure instanceof IOException);
        // The refusal names the requested rate; 44100 and 48000 are not refused in these tests.
        assertEquals("Sample rate not supported: 32000.0", handler.failure.getMessage());
        assertFalse(target.exists());
        assertFalse(copy.exists());
    }

    @Test public void cancellingStopsTheExportAndRemovesBothFiles() {
        Handler handler = convert(48000.0, true);
        assertEquals(4, handler.phase);
        assertNull(handler.failure);
        assertFalse(target.exists());
        assertFalse(copy.exists());
    }
}
