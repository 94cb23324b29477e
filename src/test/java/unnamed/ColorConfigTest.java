/*
 * Tests ColorConfig, which combines the bundled DefaultSettings.xml with a user properties file in
 * a .ralbedor folder under user.home. Each test gets its own temporary home with an empty
 * .ralbedor folder, and the previous user.home is put back afterwards. The tests cover three
 * things: user values overriding defaults and being saved back, listeners that veto a change
 * through describe or receive it through visit, and the autosave timer's response to an interval
 * of 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ralbedor.Wavelette;

public class ColorConfigTest {
    private String home;
    private File data;

    @Before
    public void useTemporaryHome() throws Exception {
        home = System.getProperty("user.home");
        // createTempFile reserves a unique name; deleting that file and making a directory at the
        // same path turns it into a fresh temporary folder.
        File temp = File.createTempFile("settings", "");
        temp.delete();
        temp.mkdir();
        System.setProperty("user.home", temp.getPath());
        // saved() reads the user file from this folder, so ColorConfig is expected to write it
        // here.
        data = new File(temp, ".ralbedor");
        data.mkdir();
    }

    @After
    public void restoreHome() {
        System.setProperty("user.home", home);
    }

    /**
     * Each call builds a new config from the defaults and the user file, so a second call rereads
     * whatever apply saved.
     */
    private ColorConfig load() throws Exception {
        return new ColorConfig(ClassLoader.getSystemResource("ralbedor/DefaultSettings.xml"), "settings.3.props");
    }

    /**
     * Reads the user file directly, without the defaults, to show which keys were actually
     * written.
     */
    private Properties saved() throws Exception {
        Properties p = new Properties();
        FileInputStream in = new FileInputStream(new File(data, "settings.3.props"));
        p.load(in);
        in.close();
        return p;
    }

    @Test
    public void userFileOverridesDefaultsAndChangesAreSavedBack() throws Exception {
        Properties user = new Properties();
        user.setProperty("Server_Port", "7950");
        FileOutputStream out = new FileOutputStream(new File(data, "settings.3.props"));
        user.store(out, null);
        out.close();

        ColorConfig config = load();
        // Server_Port comes from the user file, while Autosave_Keep falls back to the default of
        // 10.
        assertEquals("7950", config.getProperty("Server_Port"));
        assertEquals("10", config.getProperty("Autosave_Keep"));

        Properties change = new Properties();
        change.setProperty("Autosave_Keep", "25");
        // A null result from apply means no listener refused the change.
        assertNull(config.apply(change));

        Properties saved = saved();
        assertEquals("7950", saved.getProperty("Server_Port"));
        assertEquals("25", saved.getProperty("Autosave_Keep"));
        // Values equal to the defaults stay out of the user's file.
        assertNull(saved.getProperty("Color_Meter_color"));
        // A fresh load sees 25, which proves the change reached the file and not only the
        // in-memory config.
        assertEquals("25", load().getProperty("Autosave_Keep"));
    }

    @Test
    public void listenersRejectOrReceiveChanges() throws Exception {
        ColorConfig config = load();
        // The one-element array lets the anonymous listener hand back the value it saw.
        final String[] seen = new String[1];
        Configurable listener = new Configurable() {
            public void visit(ColorConfig cc) {
                seen[0] = cc.getProperty("Autosave_Interval");
            }

            public String describe(Properties p) {
                // A non-null text rejects the change: 90 > 60 gives "too long", while 30 gives
                // null and is accepted.
                return Integer.parseInt(p.getProperty("Autosave_Interval")) > 60 ? "too long" : null;
            }
        };
        config.addListener(listener);

        Properties change = new Properties();
        change.setProperty("Autosave_Interval", "90");
        assertEquals("too long", config.apply(change));
        // After the refusal the value stays at the default of 5, and visit was never called.
        assertEquals("5", config.getProperty("Autosave_Interval"));
        assertNull(seen[0]);

        change.setProperty("Autosave_Interval", "30");
        assertNull(config.apply(change));
        assertEquals("30", seen[0]);
    }

    /** An autosave interval of 0 keeps the autosave timer off, also when a session opens, and a later interval starts it again. */
    @Test
    public void autosaveIntervalZeroStopsTheTimerUntilAnIntervalIsSet() throws Exception {
        Wavelette.settings = load();
        Wavelette.session = new TransportSession(new TimeMap(false));
        // timerListener is private, so reflection is needed to reach the timer that AutoSaver
        // uses.
        Field listener = AutoSaver.class.getDeclaredField("timerListener");
        listener.setAccessible(true);
        Timer timer = ((AutoSaver.AutoSaveTimerListener) listener.get(Wavelette.session.playback)).timer;
        Wavelette.setSessionOpen(true);
        try {
            Wavelette.session.notifyOpened();
            Properties change = new Properties();
            change.setProperty("Autosave_Interval", "0");
            assertNull(Wavelette.settings.apply(change));
            assertEquals(false, timer.isRunning());
            // Reopening the session while the interval is 0 must not start the timer again.
            Wavelette.session.notifyOpened();
            assertEquals(false, timer.isRunning());

            change.setProperty("Autosave_Interval", "5");
            assertNull(Wavelette.settings.apply(change));
            assertEquals(true, timer.isRunning());
        } finally {
            // Runs even if an assertion fails, so no running timer or static session leaks into
            // other tests.
            timer.stop();
            Wavelette.setSessionOpen(false);
            Wavelette.session = null;
            Wavelette.settings = null;
        }
    }
}
