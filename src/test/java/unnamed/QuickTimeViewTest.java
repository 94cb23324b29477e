/*
 * Tests the movie view against a session whose movie is a short WAV file written with the Java
 * sound library. The view loads it with no tracks and takes its active flag and time from the
 * audio engine's state and position. It converts nanoseconds to the movie's time units by
 * rounding, and a file holding no movie is refused with error 101. Each test installs fresh
 * settings, an engine and a session in the shared Wavelette fields, and clears them afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralbedor.Wavelette;

/**
 * The movie window's view of a session's movie: it loads the movie without its sound, and its
 * time follows the transport, converted between session samples and the movie's time scale.
 */
public class QuickTimeViewTest {

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    private Callback engine;
    private TransportSession session;

    @Before public void openSession() throws Exception {
        Wavelette.settings = new ColorConfig(Wavelette.class.getResource("DefaultSettings.xml"),
                                             new File(dir.getRoot(), "settings.3.props").getPath());
        engine = new Callback(new ConnectionProperties(), null, 0);
        Wavelette.audioEngine = engine;
        session = new TransportSession(new TimeMap(false));
        Wavelette.session = session;
    }

    @After public void closeSession() {
        Wavelette.audioEngine = null;
        Wavelette.session = null;
        Wavelette.settings = null;
    }

    /** A movie of two seconds of silence at 44100 Hz, in a file the sound library reads. */
    private BackupFile movieFile() throws Exception {
        File file = dir.newFile("movie.wav");
        // Two bytes per 16-bit mono frame, times 44100 frames a second, times two seconds.
        byte[] pcm = new byte[2 * 44100 * 2];
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm),
                                               new AudioFormat(44100f, 16, 1, true, false), 2 * 44100),
                          AudioFileFormat.Type.WAVE, file);
        return new BackupFile(file);
    }

    @Test public void theMovieLoadsWithoutSoundAndFollowsTheTransport() throws Exception {
        session.undoManager.movieFile = movieFile();
        QuickTimeView view = new QuickTimeView(session);
        assertNotNull(view.content);
        // A track count of zero means the movie's sound was left out when it loaded.
        assertEquals(0, view.movie.getTrackCount());

        engine.state = 2;
        engine.position = 44100;
        view.onServerStateChanged(engine);
        assertFalse(view.isActive());
        // Position 44100 comes out as one second, 1000000000 ns, so the session runs at 44100 Hz
        // here.
        assertEquals(1000000000L, view.getTime());

        // Of the engine states set in this test, only 4 makes the view active.
        engine.state = 4;
        view.onServerStateChanged(engine);
        assertTrue(view.isActive());

        engine.state = 6;
        view.onServerStateChanged(engine);
        assertFalse(view.isActive());
    }

    @Test public void nanosecondsRoundToTheNearestUnitOfTheMovieScale() throws Exception {
        session.undoManager.movieFile = movieFile();
        QuickTimeView view = new QuickTimeView(session);
        // 2.5 ms is 1.5 units at 600 a second: the movie goes to unit 2
        view.setTime(2500000L);
        assertEquals(2, view.movie.getTime());
        // Reading back converts the whole unit: 2 units of 1/600 s is 3333333 ns after integer
        // division.
        assertEquals(2 * 1000000000L / 600, view.getTime());
        // 2.4 ms is 1.44 units, which rounds down to unit 1.
        view.setTime(2400000L);
        assertEquals(1, view.movie.getTime());
    }

    @Test public void aFileThatHoldsNoMovieIsReported() throws Exception {
        File text = dir.newFile("notes.txt");
        session.undoManager.movieFile = new BackupFile(text);
        try {
            ((QuickTimeImporter) session.undoManager).loadMovie();
            fail();
        } catch (UserError e) {
            assertEquals(101, e.errorNumber);
        }
    }
}
