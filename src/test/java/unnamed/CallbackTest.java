/*
 * Exercises the engine client Callback against XOmuxStandIn, run on a daemon thread in this JVM on
 * a free loopback port, which writes each request it receives to a log. Class setup points
 * user.home at a temporary folder, writes the port into the settings file, starts the server and
 * waits for its cookie file. shutDown sends the cookie with a -1 command and restores the home and
 * settings. Tests read the log through lastRequest to see what the client sent, and they put back
 * in finally blocks the static Wavelette fields they set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ralbedor.Wavelette;
import ralbedor.plugins.Effect;
import ralbedor.plugins.EffectGui;
import ralbedor.plugins.PluginEffect;
import ralbedor.plugins.PluginInfo;

/**
 * The engine client against the XOmux stand-in, started in this JVM on a free loopback port.
 */
public class CallbackTest {

    /**
     * Hold the chosen port, the real home and settings for shutDown to put back, and the server's
     * request log.
     */
    private static int port;
    private static String home;
    private static ColorConfig settings;
    private static File log;

    @BeforeClass
    public static void startStandIn() throws Exception {
        home = System.getProperty("user.home");
        settings = Wavelette.settings;
        // Deleting the unique temporary file and making a directory of its name gives an empty
        // folder to use as the home.
        File temporary = File.createTempFile("xomux", "home");
        temporary.delete();
        temporary.mkdirs();
        System.setProperty("user.home", temporary.getPath());
        // Asked for after user.home has changed, so the settings, log and cookie files land inside
        // the temporary folder.
        File data = Wavelette.getUserDataDirectory();
        // Port 0 lets the system choose a free port; the probe is closed so the server can bind
        // that port.
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        FileWriter settings = new FileWriter(new File(data, "settings.3.props"));
        settings.write("Server_Port=" + port + "\n");
        settings.close();
        // Settings are reloaded from the default XML and the file just written, so Server_Port
        // carries the chosen port.
        Wavelette.settings = new ColorConfig(ClassLoader.getSystemResource("ralbedor/DefaultSettings.xml"), "settings.3.props");

        log = new File(data, "XOengine.log");
        // The server writes its log and its cookie file under the data folder, and loadCookie is
        // polled below until the cookie appears.
        final String[] args = {"-log", log.getPath(), "-cookie-file", new File(data, "CookieMuxter").getPath()};
        Thread server = new Thread() {
            public void run() {
                try {
                    xomux.XOmuxStandIn.main(args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // A daemon thread cannot keep the JVM alive if the server is still running after the
        // tests.
        server.setDaemon(true);
        server.start();
        // Waits up to 100 polls of 50 ms, five seconds in all, for the cookie before storing it.
        for (int i = 0; i < 100 && ServerControl.loadCookie() == null; i++) Thread.sleep(50);
        ServerControl.setCookie(ServerControl.loadCookie());
    }

    @AfterClass
    public static void shutDown() throws Exception {
        // Authenticates with the cookie bytes, then sends command -1 and a zero int to ask the
        // server to stop, before the home and settings are restored.
        Socket socket = new Socket("127.0.0.1", port);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeBytes(ServerControl.getCookie());
        out.writeInt(-1);
        out.writeInt(0);
        out.close();
        System.setProperty("user.home", home);
        Wavelette.settings = settings;
    }

    /** The last request of the stand-in's log that starts with the given command and words. */
    private static String lastRequest(String start) throws Exception {
        // Reads the whole log on each call and keeps the last matching line, or null when none
        // matches; callers end the prefix with a space or word so that longer commands with the
        // same start are not taken.
        String found = null;
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.FileReader(log));
        for (String line = in.readLine(); line != null; line = in.readLine())
            if (line.startsWith(start)) found = line;
        in.close();
        return found;
    }

    /** A session of one track, whose engine connection is the stand-in's. */
    private static Track2 openSession() throws Exception {
        // TestSession.open replaces Wavelette.settings, so the settings carrying the server's port
        // are saved and put back.
        ColorConfig port = Wavelette.settings;
        Track2 track = TestSession.open();
        Wavelette.settings = port;
        // connected while it isn't yet the program's engine, which would start the update check
        Callback engine = Wavelette.audioEngine;
        Wavelette.audioEngine = null;
        engine.connect(null, null, 0L, 1000L);
        Wavelette.audioEngine = engine;
        return track;
    }

    private static void closeSession() {
        // Keeps the test's settings across TestSession.close for the same reason as openSession.
        ColorConfig port = Wavelette.settings;
        TestSession.close();
        Wavelette.settings = port;
    }

    private static Callback connectedEngine() throws UserError {
        Callback engine = new Callback(new ConnectionProperties(), null, 0);
        // A fresh connection of its own, so tests using it share no state with the session's
        // engine.
        engine.connect(null, null, 0L, 10 * 44100L);
        return engine;
    }

    @Test
    public void connectsWithTheCookieAndIsRefusedWithAWrongOne() throws Exception {
        // The cookie has 12 characters; the wrong one chosen below is another 12-character string
        // that can never equal it.
        assertEquals(12, ServerControl.getCookie().length());
        Callback engine = connectedEngine();
        assertTrue(engine.isConnected());
        // State 2 is what a freshly connected, stopped engine reports; state 4 appears once it
        // plays.
        assertEquals(2, engine.state);

        String cookie = ServerControl.getCookie();
        ServerControl.setCookie("ABCDEFGHIJKL".equals(cookie) ? "LKJIHGFEDCBA" : "ABCDEFGHIJKL");
        try {
            // The refused connection must throw UserError; finally puts the real cookie back for
            // the other tests.
            connectedEngine();
            fail("a wrong cookie was taken");
        } catch (UserError expected) {
        } finally {
            ServerControl.setCookie(cookie);
        }
    }

    @Test
    public void playMovesThePositionAndStopHoldsIt() throws Exception {
        Callback engine = connectedEngine();
        // The listener records every state it is told. The empty invokeAndWait later lets queued
        // event-thread work run before seen is read.
        final Vector seen = new Vector();
        Recordable panel = new Recordable() {
            public void onServerStateChanged(Callback serverState) {
                seen.add(new Integer(serverState.state));
            }
        };
        engine.addListener(panel);
        engine.play();
        Thread.sleep(300);
        engine.refreshState();
        assertEquals(4, engine.state);
        assertTrue(engine.position > 0);

        engine.stop();
        // Read right after stop and compared again 200 ms later, so a position still moving after
        // stop fails the test.
        long stoppedAt = engine.position;
        assertEquals(2, engine.state);
        Thread.sleep(200);
        engine.refreshState();
        assertEquals(stoppedAt, engine.position);

        SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
        assertTrue(seen.contains(new Integer(4)));
        assertEquals(new Integer(2), seen.lastElement());
    }

    @Test
    public void playPausesInPauseModeToggleStopsAndRecordWantsAnArmedTrack() throws Exception {
        Callback engine = new Callback(new ConnectionProperties(), new DitherOption(null), 0);
        engine.connect(null, null, 0L, 10 * 44100L);
        assertEquals(0, engine.outputs.selected);
        assertEquals(2, engine.getMixFormat());

        // With no Wavelette.session the call only plays (4); once a session is set, the same call
        // pauses a playing engine (6) and resumes a paused one (4).
        engine.startPlayback(false, false);
        assertEquals(4, engine.state);
        Wavelette.session = new TransportSession(new TimeMap(false));
        try {
            engine.startPlayback(false, false);
            assertEquals(6, engine.state);
            engine.startPlayback(false, false);
            assertEquals(4, engine.state);
        } finally {
            Wavelette.session = null;
        }
        // A true second argument stops the engine (2); a true first argument on a stopped engine
        // leaves it stopped.
        engine.startPlayback(false, true);
        assertEquals(2, engine.state);
        engine.startPlayback(true, false);
        assertEquals(2, engine.state);

        // With a track armed and the Record button lit, Play records.
        RecordingChannelModel recording = engine.getRecordingModel();
        // The model's flag is set directly, and this client becomes Wavelette.audioEngine before
        // arming; play then logs request 20 with argument 1.
        recording.armed = true;
        Wavelette.audioEngine = engine;
        try {
            assertTrue(recording.setRecordArmed(true));
            engine.play();
            assertEquals("20 1", lastRequest("20 "));
        } finally {
            Wavelette.audioEngine = null;
        }
    }

    /**
     * A parameter's new value names its track, effect and parameter; automation edits send their
     * points.
     */
    @Test
    public void parameterValuesAndAutomationPointsReachTheEngine() throws Exception {
        openSession();
        try {
            // Music is the session's second track, index 1, which is why the parameter request
            // reads track 1, effect 0, parameter 0.
            Track2 music = Wavelette.trackList.addTrack("Music", 2, 0);
            AutomatedParameter volume = new InsertEffectCommand(music.effects, ralbedor.plugins.Volume.class, 0, null).effect.getParameter(0);
            volume.setValue(-6.0, 0);
            assertEquals("30 parameter 1 0 0 -6.0", lastRequest("30 parameter"));
            // An edit sends its new value in the same form as setValue.
            volume.createEdit(-3.0);
            assertEquals("30 parameter 1 0 0 -3.0", lastRequest("30 parameter"));

            Vector times = new Vector(), values = new Vector();
            times.add(new Long(0));
            values.add(new Double(-6.0));
            times.add(new Long(4410));
            values.add(new Double(1.5));
            // The arguments 0 0 1 come first in the request, then the point count 2, then each
            // time and value in order: 0 -6.0, 4410 1.5.
            Wavelette.audioEngine.recordWrite(0, 0, 1, times, values);
            assertEquals("30 automationWrite 0 0 1 2 0 -6.0 4410 1.5", lastRequest("30 automationWrite"));
        } finally {
            closeSession();
        }
    }

    /**
     * Mute and solo from a track's buttons send every track's state; the data loaded into an
     * export job carries it too.
     */
    @Test
    public void muteAndSoloSendEachTracksStateAndAnExportIsAskedWithIt() throws Exception {
        Track2 voice = openSession();
        // An empty file table is installed for this test and cleared in finally.
        Wavelette.audioFileTable = new MonitoredHashtable();
        try {
            TrackList tracks = Wavelette.trackList;
            Track2 music = tracks.addTrack("Music", 2, 0);
            new InsertEffectCommand(music.effects, ralbedor.plugins.Volume.class, 0, null);
            // Only the last updateParameters line is checked: after the voice is muted it ends in
            // 0, and after music is soloed it ends in 1.
            new MuteButton(tracks, tracks.soloCount, voice.muted, voice.solo, voice.soloState, tracks.changeCount, null).doClick();
            assertEquals("30 updateParameters 1 0 0 0", lastRequest("30 updateParameters"));
            new SoloButton(tracks.soloCount, music.solo, music.soloState, tracks.changeCount, null).doClick();
            assertEquals("30 updateParameters 1 0 0 1", lastRequest("30 updateParameters"));

            // the export job is loaded with the states as they are then: only the voice muted
            music.solo.setBoolean(false);
            Callback export = new Callback(new ConnectionProperties(), null, 1);
            export.connect(null, null, 0L, 1000L);
            // Loading a separate connection sends the current states again, here ending in 0
            // because music is no longer soloed.
            Wavelette.loadDataIntoEngine(export);
            assertEquals("30 updateParameters 1 0 0 0", lastRequest("30 updateParameters"));
        } finally {
            Wavelette.audioFileTable = null;
            closeSession();
        }
    }

    /**
     * Meter effects' meters take the levels the engine reports as it is polled, silence here; a
     * meter added before the engine connects is told to it on connecting.
     */
    @Test
    public void metersTakeTheLevelsTheEngineReports() throws Exception {
        Track2 voice = openSession();
        try {
            Callback engine = new Callback(new ConnectionProperties(), null, 0);
            // The first meter is inserted while audioEngine is still unconnected, and audioEngine
            // is cleared during connect as in openSession, so connecting must tell the engine
            // about that meter.
            Wavelette.audioEngine = engine;
            DoubleParameter early = new InsertEffectCommand(voice.effects, ralbedor.plugins.Meter.class, 0, null).effect.getMeterParameter(0);
            Wavelette.audioEngine = null;
            engine.connect(null, null, 0L, 10 * 44100L);
            Wavelette.audioEngine = engine;
            ralbedor.plugins.Effect meter = new InsertEffectCommand(voice.effects, ralbedor.plugins.Meter.class, 1, null).effect;
            DoubleParameter late = meter.getMeterParameter(meter.getMeterParameters().size() - 1);
            // Both meters start at 0.5, so a zero afterwards comes from the polled levels; the
            // loop waits up to 40 polls of 50 ms and flushes the event queue each time.
            early.setDouble(0.5);
            late.setDouble(0.5);
            engine.play();
            for (int i = 0; i < 40 && early.value2 + late.value2 != 0; i++) {
                Thread.sleep(50);
                SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
            }
            assertEquals(0.0, early.value2, 0.0);
            assertEquals(0.0, late.value2, 0.0);
        } finally {
            closeSession();
        }
    }

    /**
     * A CD master's audio is the engine's bounce of the session range to CD audio, padded to whole
     * CD frames; the master carries the UPC and the ISRC of each CD track.
     */
    @Test
    public void aCdMasterIsBouncedByTheEngine() throws Exception {
        openSession();
        Wavelette.memoryLocations = new DitherOption(null);
        Wavelette.audioFileTable = new MonitoredHashtable();
        try {
            TransportSession session = Wavelette.session;
            session.end = 1000;
            session.sessionTracker.load(null);
            session.sessionTracker.setUpc("00-36000-29145-2");
            CDTrackList cdTracks = new CDTrackList(session.sessionTracker);
            cdTracks.addTrack(588 * 1000, 88200, new IsrcCode(session.sessionTracker, "US-ABC-12-00007"), null);
            File masters = File.createTempFile("masters", "");
            masters.delete();
            masters.mkdirs();

            CdMasterCreator creator = new CdMasterCreator(null, session, cdTracks, masters, new ConnectionProperties());
            // Calls step with 0, 1, 2 and onward until it returns 0, running every creation step
            // in order.
            for (int step = 0; creator.step(step) != 0; step++)
                ;
            File audio = new File(creator.folder, CdMasterCreator.AUDIO_FILE);
            // The range 0 to 1000 in the request matches session.end, and the audio path lies in
            // the master folder.
            assertEquals("60 export  0 1000 2 16 false true " + audio.getPath() + " | movie  | frames 0 0 | video 0 0", lastRequest("60 export"));
            // 1000 samples round up to two frames of 588 stereo 16-bit samples.
            assertEquals(2 * 588 * 4, audio.length());
            // Reads back what the master wrote: the UPC without dashes as the disc ID, and the
            // ISRC without dashes at track index 1.
            CDTextLoader data = new CDTextLoader();
            data.load(creator.folder);
            assertEquals("0036000291452", new String(data.discId));
            assertEquals("USABC1200007", new String(data.trackCodes[1]));
        } finally {
            Wavelette.memoryLocations = null;
            Wavelette.audioFileTable = null;
            closeSession();
        }
    }

    @Test
    public void locatingWidensThePlayedRangeByThePreAndPostRollButNotTheBounds() throws Exception {
        Callback engine = connectedEngine();
        // Pre-roll 100 and post-roll 200 around 1000 to 2000: the position starts 100 early at
        // 900, while boundsStart and boundsEnd stay 1000 and 2000.
        PlaybackSettings clock = new PlaybackSettings(new TimeMap(false));
        clock.setRollAmounts(100L, 200L);
        engine.start(clock, 1000L, 2000L, false);
        assertEquals(1000L, engine.boundsStart);
        assertEquals(2000L, engine.boundsEnd);
        assertEquals(900L, engine.position);
    }

    /** A movie export's request carries the movie, its frames and video settings, the exporter settings and the options. */
    @Test
    public void anExportJobCarriesItsMovieAndReportsProgressToItsEnd() throws Exception {
        Callback job = new Callback(new ConnectionProperties(), null, 1);
        job.connect(null, null, 0L, 1000L);
        File mix = File.createTempFile("mix", ".aiff");
        // the session metadata as the movie exporter hands it on, keyed by each field's 4-byte code
        TrackProperties metadata = new TrackProperties();
        metadata.setProperty("Album", "Tides");
        // translateProperties is private, so reflection calls it to get the options the exporter
        // would build; Album turns into the alb entry that ends the request.
        java.lang.reflect.Method translate = MovieExporter2.class.getDeclaredMethod("translateProperties", TrackProperties.class);
        translate.setAccessible(true);
        java.util.Properties options = (java.util.Properties) translate.invoke(null, metadata);
        job.prepareStart(new BackupFile("/movies/a.mov"), new byte[] {1, 2, 3}, options, 10, 20, 1, 2, mix, "XOengine", 0, false, 2, 0L, 1000L, false);
        String request = lastRequest("60 export");
        assertTrue(request, request.startsWith("60 export XOengine 0 1000 2 0 false false " + mix.getPath() + " | movie /movies/a.mov | frames 10 20 | video 1 2 | audio AQID | option "));
        assertTrue(request, request.endsWith("alb=Tides"));
        boolean between = false;
        // Polls up to 100 times at 50 ms until state 10, and records whether any poll saw state 4
        // with a position strictly between 0 and 1000, which shows progress before the end.
        for (int i = 0; i < 100 && job.state != 10; i++) {
            Thread.sleep(50);
            job.refreshState();
            between |= job.state == 4 && job.position > 0 && job.position < 1000;
        }
        assertTrue(between);
        assertEquals(10, job.state);
        assertEquals(1000L, job.position);
        // complete must also close the connection.
        job.complete();
        assertFalse(job.isConnected());
    }

    @Test
    public void theCapabilityProbeReadsFourAnswers() {
        // run is called directly on this thread; this server reports none of the four tools, so
        // getBurnMethod gives -1.
        ServerCapabilityProbe probe = new ServerCapabilityProbe(new ConnectionProperties());
        probe.run();
        assertTrue(probe.isDetermined());
        assertFalse(probe.hasSox || probe.hasCdRecord || probe.hasBurnCD || probe.hasMacBurn);
        assertEquals(-1, probe.getBurnMethod());
    }

    /** The registered plug-in of the given name, after the engine was asked for its plug-ins. */
    private static PluginInfo plugin(String name) throws UserError {
        // Asks the engine for its plug-ins on every call; returns null when no base name matches.
        Wavelette.audioEngine.registerPlugins();
        PluginInfo[] plugins = PluginEffect.getPluginArray();
        for (int i = 0; i < plugins.length; i++)
            if (plugins[i].getBaseName().equals(name)) return plugins[i];
        return null;
    }

    /** Inserts the plug-in last on the track as Insert Effect does, with its set-up panel. */
    private static Effect insert(Track2 track, PluginInfo plugin) throws UserError {
        // Inserts at index track.effects.size(), after every existing effect, with the set-up
        // panel EffectGui builds for the plug-in, and posts the command as an edit.
        InsertEffectCommand insert = new InsertEffectCommand(track.effects, PluginEffect.class, track.effects.size(),
            EffectGui.getInitializationPanel(PluginEffect.class, plugin, track.channels, 3));
        TransportSession.postEdit(insert);
        return insert.effect;
    }

    /** Connecting to the engine registers the plug-ins it reports, from their descriptions. */
    @Test
    public void connectingRegistersTheEnginesPlugIns() throws Exception {
        openSession();
        try {
            // Cleared first so that the two plug-ins counted below come from this reconnection
            // alone.
            PluginEffect.plugins.clear();
            Wavelette.reconnectEngine(false, null);
            assertEquals("60 plugins", lastRequest("60 "));
            PluginInfo[] plugins = PluginEffect.getPluginArray();
            assertEquals(2, plugins.length);
            assertFalse(plugins[0].getManufacturer().equals(plugins[1].getManufacturer()));
            PluginInfo gate = plugin("Stand-in Gate");
            assertEquals("XOmux Stand-in Dynamics", gate.getManufacturer());
            assertEquals(3, gate.getParameterCount());
            assertEquals(1, gate.getMeterCount());
            assertEquals(2, gate.presetLists[0].size());
            assertTrue(gate.isRenderQualityWritable);
        } finally {
            closeSession();
        }
    }

    /** Each effect of a plug-in has its own description, and the engine hears which plug-in it is. */
    @Test
    public void twoEffectsOfOnePlugInKeepTheirOwnDescriptions() throws Exception {
        Track2 track = openSession();
        try {
            PluginInfo gate = plugin("Stand-in Gate");
            Effect first = insert(track, gate), second = insert(track, gate);
            // Each insert gets a PluginInfo distinct from the registered one and from the other
            // insert's, pointing back to its own effect. Hiding a parameter or changing the
            // playback quality on the first therefore leaves the second unchanged: not hidden,
            // quality 2.
            assertNotSame(first.getPluginInfo(), second.getPluginInfo());
            assertNotSame(gate, first.getPluginInfo());
            assertSame(first, first.getPluginInfo().effect);
            first.getPluginInfo().getParameterInfo(0).hidden = true;
            first.getPluginInfo().playbackQuality.setIndex(4);
            assertFalse(second.getPluginInfo().getParameterInfo(0).hidden);
            assertEquals(2, second.getPluginInfo().playbackQuality.asInt(0));
            // The request ends with the plug-in's key, identifier and class data in hex, after the
            // plugin marker.
            assertEquals("30 addEffect 0 1 AudioUnit ralbedor.plugins.PluginEffect -30.0 1.0 0.0 | plugin "
                + PluginInfo.toHex(gate.key) + " " + PluginInfo.toHex(gate.identifier) + " " + PluginInfo.toHex(gate.classInfoData),
                lastRequest("30 addEffect"));
        } finally {
            closeSession();
        }
    }

    /** An insert that fails, here of a plug-in effect without its description, leaves the engine resumed. */
    @Test
    public void aFailedInsertLeavesTheEngineResumed() throws Exception {
        Track2 track = openSession();
        try {
            // With no set-up panel there is no plug-in description, and the constructor must
            // throw.
            new InsertEffectCommand(track.effects, PluginEffect.class, 0, null);
            fail("a plug-in effect without its description was inserted");
        } catch (RuntimeException expected) {
        } finally {
            closeSession();
        }
        // the last suspend (13) or resume (14) request the stand-in was sent
        String last = null;
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.FileReader(log));
        for (String line = in.readLine(); line != null; line = in.readLine())
            if (line.equals("13 ") || line.equals("14 ")) last = line;
        in.close();
        // 14 must be the last of these, so the failed insert did not leave the engine suspended.
        assertEquals("14 ", last);
    }

    /**
     * Ok in the connection settings with the separator field cleared keeps the stored separator
     * and closes the dialog.
     */
    @Test
    public void connectionSettingsKeepTheSeparatorOfAnEmptyField() throws Exception {
        openSession();
        try {
            ConnectionProperties properties = Wavelette.audioEngine.connectionProperties;
            ConnectionSettingsDialog dialog = new ConnectionSettingsDialog(null, properties);
            // separatorField is private, so reflection reaches it to clear the text before Ok is
            // sent.
            java.lang.reflect.Field separator = ConnectionSettingsDialog.class.getDeclaredField("separatorField");
            separator.setAccessible(true);
            ((javax.swing.JTextField) separator.get(dialog)).setText("");
            dialog.actionPerformed(new java.awt.event.ActionEvent(dialog, 0, "Ok"));
            // Ok with the field empty leaves File.separatorChar as the separator and disposes the
            // dialog.
            assertEquals(File.separatorChar, properties.getLocalSeparator());
            assertFalse(dialog.isDisplayable());
        } finally {
            closeSession();
        }
    }

    /** Defaults saved on one plug-in effect outlast the engine's next report of its plug-ins. */
    @Test
    public void savedDefaultsOutlastAReconnection() throws Exception {
        Track2 track = openSession();
        try {
            // Hiding parameter 0 and choosing height index 2 are stored by updateLayout. After a
            // reconnection, a new insert still has parameter 0 hidden and heightLimit 350, and the
            // plug-in list holds two entries, not duplicates.
            EffectParameterPanel settings = new EffectParameterPanel(insert(track, plugin("Stand-in Gate")).getPluginInfo(), null, 3);
            ((ColorCheckBox)settings.hideCheckboxes.get(0)).setSelected(true);
            settings.heightLimitCombo.setSelectedIndex(2);
            settings.updateLayout();
            Wavelette.reconnectEngine(false, null);
            PluginInfo next = insert(track, plugin("Stand-in Gate")).getPluginInfo();
            assertTrue(next.getParameterInfo(0).hidden);
            assertEquals(350, next.heightLimit);
            assertEquals(2, PluginEffect.getPluginArray().length);
        } finally {
            // Cleared so that the saved plug-in state does not carry over into other tests.
            PluginEffect.plugins.clear();
            closeSession();
        }
    }

    /**
     * A preset chosen in the effect's panel takes the values the engine answers and its name;
     * Undo puts back the earlier values and name, Redo the preset's.
     */
    @Test
    public void aPresetIsAppliedAndUndone() throws Exception {
        Track2 track = openSession();
        try {
            Effect effect = insert(track, plugin("Stand-in Gate"));
            // A hand-set -12 gives undo an earlier value to put back that differs from the
            // preset's -45.
            effect.getParameter(0).setValue(-12.0);
            java.awt.Container panel = effect.getCachedEffectGui().fullGui(true, 0, null);
            StyledComboBox presets = null;
            // Breadth-first walk: each container's children are appended while the list is
            // scanned, until the combo box whose first item is Untitled is found.
            java.util.List all = new Vector();
            all.add(panel);
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i) instanceof java.awt.Container) all.addAll(java.util.Arrays.asList(((java.awt.Container)all.get(i)).getComponents()));
                if (all.get(i) instanceof StyledComboBox && ((StyledComboBox)all.get(i)).getItemAt(0).equals("Untitled")) presets = (StyledComboBox)all.get(i);
            }
            // Preset items are listed with three leading spaces, and the request names the preset
            // without them.
            presets.setSelectedItem("   Tight");
            assertEquals("30 applyPreset 0 0 0 1 Tight", lastRequest("30 applyPreset"));
            assertEquals(-45.0, effect.getParameter(0).getValue(0), 0.0);
            assertEquals(1.0, effect.getParameter(2).getValue(0), 0.0);
            assertEquals("Tight", effect.getPluginInfo().defaultPresetName);
            assertEquals(0, effect.getPluginInfo().presetType);

            // Undo brings back -12, 0, the Untitled name and preset type 1; redo brings back -45
            // and Tight.
            Wavelette.history.undoAction.actionPerformed(null);
            assertEquals(-12.0, effect.getParameter(0).getValue(0), 0.0);
            assertEquals(0.0, effect.getParameter(2).getValue(0), 0.0);
            assertEquals("Untitled", effect.getPluginInfo().defaultPresetName);
            assertEquals(1, effect.getPluginInfo().presetType);
            Wavelette.history.redoAction.actionPerformed(null);
            assertEquals(-45.0, effect.getParameter(0).getValue(0), 0.0);
            assertEquals("Tight", effect.getPluginInfo().presetName);
        } finally {
            closeSession();
        }
    }

    /** A session saves each plug-in effect's description as it is now, with its values. */
    @Test
    public void aPlugInEffectIsSavedAsItIsNow() throws Exception {
        Track2 track = openSession();
        try {
            Effect effect = insert(track, plugin("Stand-in Gate"));
            effect.getParameter(0).setValue(-50.0);
            PluginInfo info = effect.getPluginInfo();
            info.presetName = "Tight";
            info.offlineQuality.setIndex(1);
            EffectParameterPanel settings = new EffectParameterPanel(info, effect, 3);
            ((ColorCheckBox)settings.showCheckboxes.get(2)).setSelected(true);
            settings.heightLimitCombo.setSelectedIndex(2);
            // Save Default is off, so these layout choices reach this effect's description and
            // must come back through its saved element.
            settings.saveDefaultBox.setSelected(false);
            settings.updateLayout();

            // Builds a new effect from the saved element, as reading a session back would.
            Effect saved = new Effect(track.effects, effect.getXMLElement());
            PluginInfo reopened = saved.getPluginInfo();
            assertEquals(-50.0, saved.getParameter(0).getValue(0), 0.0);
            assertEquals("Tight", reopened.presetName);
            assertEquals(1, reopened.offlineQuality.asInt(0));
            assertTrue(reopened.getParameterInfo(2).showInStrip);
            assertEquals(350, reopened.heightLimit);
            // A panel on the reopened description selects height index 2 again, the index that
            // heightLimit 350 maps to.
            assertEquals(2, new EffectParameterPanel(reopened, null, 3).heightLimitCombo.getSelectedIndex());
        } finally {
            closeSession();
        }
    }
}
