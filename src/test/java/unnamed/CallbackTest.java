package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/**
 * The engine client against the XOmux stand-in, started in this JVM on a free loopback port.
 */
public class CallbackTest {

    private static int port;
    private static String home;
    private static ColorConfig settings;

    @BeforeClass
    public static void startStandIn() throws Exception {
        home = System.getProperty("user.home");
        settings = Wavelette.settings;
        File temporary = File.createTempFile("xomux", "home");
        temporary.delete();
        temporary.mkdirs();
        System.setProperty("user.home", temporary.getPath());
        File data = Wavelette.getUserDataDirectory();
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        FileWriter settings = new FileWriter(new File(data, "settings.3.props"));
        settings.write("Server_Port=" + port + "\n");
        settings.close();
        Wavelette.settings = new ColorConfig(ClassLoader.getSystemResource("ralbedor/DefaultSettings.xml"), "settings.3.props");

        final String[] args = {"-log", new File(data, "XOengine.log").getPath(), "-cookie-file", new File(data, "CookieMuxter").getPath()};
        Thread server = new Thread() {
            public void run() {
                try {
                    xomux.XOmuxStandIn.main(args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        server.setDaemon(true);
        server.start();
        for (int i = 0; i < 100 && ServerControl.loadCookie() == null; i++) Thread.sleep(50);
        ServerControl.setCookie(ServerControl.loadCookie());
    }

    @AfterClass
    public static void shutDown() throws Exception {
        Socket socket = new Socket("127.0.0.1", port);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeBytes(ServerControl.getCookie());
        out.writeInt(-1);
        out.writeInt(0);
        out.close();
        System.setProperty("user.home", home);
        Wavelette.settings = settings;
    }

    private static Callback connectedEngine() throws UserError {
        Callback engine = new Callback(new ConnectionProperties(), null, 0);
        engine.connect(null, null, 0L, 10 * 44100L);
        return engine;
    }

    @Test
    public void connectsWithTheCookieAndIsRefusedWithAWrongOne() throws Exception {
        assertEquals(12, ServerControl.getCookie().length());
        Callback engine = connectedEngine();
        assertTrue(engine.isConnected());
        assertEquals(2, engine.state);

        String cookie = ServerControl.getCookie();
        ServerControl.setCookie("ABCDEFGHIJKL".equals(cookie) ? "LKJIHGFEDCBA" : "ABCDEFGHIJKL");
        try {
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
        engine.startPlayback(false, true);
        assertEquals(2, engine.state);
        engine.startPlayback(true, false);
        assertEquals(2, engine.state);
    }

    @Test
    public void locatingWidensThePlayedRangeByThePreAndPostRollButNotTheBounds() throws Exception {
        Callback engine = connectedEngine();
        PlaybackSettings clock = new PlaybackSettings(new TimeMap(false));
        clock.setRollAmounts(100L, 200L);
        engine.start(clock, 1000L, 2000L, false);
        assertEquals(1000L, engine.boundsStart);
        assertEquals(2000L, engine.boundsEnd);
        assertEquals(900L, engine.position);
    }

    @Test
    public void anExportJobReportsProgressToItsEnd() throws Exception {
        Callback job = new Callback(new ConnectionProperties(), null, 1);
        job.connect(null, null, 0L, 1000L);
        job.prepareStart(null, null, null, 0, 0, 0, 0, new File("mix.aiff"), "XOengine", 0, false, 2, 0L, 1000L, false);
        boolean between = false;
        for (int i = 0; i < 100 && job.state != 10; i++) {
            Thread.sleep(50);
            job.refreshState();
            between |= job.state == 4 && job.position > 0 && job.position < 1000;
        }
        assertTrue(between);
        assertEquals(10, job.state);
        assertEquals(1000L, job.position);
        job.complete();
        assertFalse(job.isConnected());
    }

    @Test
    public void theCapabilityProbeReadsFourAnswers() {
        ServerCapabilityProbe probe = new ServerCapabilityProbe(new ConnectionProperties());
        probe.run();
        assertTrue(probe.isDetermined());
        assertFalse(probe.hasSox || probe.hasCdRecord || probe.hasBurnCD || probe.hasMacBurn);
        assertEquals(-1, probe.getBurnMethod());
    }
}
