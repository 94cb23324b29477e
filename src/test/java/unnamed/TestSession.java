package unnamed;

import java.io.File;

import ralbedor.Wavelette;

/**
 * The session state the effect tests share: default settings, an engine client, a session with its
 * track list and undo history, and one stereo track.
 */
public final class TestSession {

    public static Track2 open() throws Exception {
        File user = File.createTempFile("settings", ".xml");
        user.delete();
        Wavelette.settings = new ColorConfig(Wavelette.class.getResource("DefaultSettings.xml"), user.getPath());
        Wavelette.audioEngine = new Callback(new ConnectionProperties(), null, 0);
        Wavelette.session = new TransportSession(new TimeMap(false));
        Wavelette.trackList = new TrackList(Wavelette.session);
        Wavelette.history = new UndoHistory();
        return Wavelette.trackList.addTrack("Voice", 2, 0);
    }

    public static void close() {
        Wavelette.history.dispose();
        Wavelette.history = null;
        Wavelette.audioEngine = null;
        Wavelette.session = null;
        Wavelette.trackList = null;
        Wavelette.settings = null;
    }
}
