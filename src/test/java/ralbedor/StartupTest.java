/*
 * Runs the whole program start-up against a temporary home directory and a shell wrapper around
 * stubs/XOmux, then waits for the task dialog and checks that the engine is connected. The @After
 * step stops the server, disposes every window and restores user.home, so later tests in the same
 * JVM see the real home.
 */
package ralbedor;

import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import unnamed.SelectTaskDialog;
import unnamed.ServerControl;

public class StartupTest {

    private final String userHome = System.getProperty("user.home");

    /**
     * main runs startup steps 0..13 behind the splash: settings, the engine stand-in started with
     * -s (stubs/XOmux) and connected, the transport window; then the task dialog shows.
     */
    @Test
    public void startupStartsTheEngineAndShowsTheTaskDialog() throws Exception {
        File home = Files.createTempDirectory("startup").toFile();
        File data = new File(home, ".ralbedor");
        data.mkdir();
        // Binding port 0 picks a free port; it is written as Server_Port and then released so the
        // engine can bind it.
        ServerSocket free = new ServerSocket(0);
        write(new File(data, "settings.3.props"), "Server_Port=" + free.getLocalPort() + "\n");
        free.close();
        File engine = new File(home, "XOmux");
        // The wrapper hands the test class path over in XOMUX_CLASSES and forwards its arguments;
        // it is made executable because main receives its path after -s.
        write(engine, "#!/bin/sh\nXOMUX_CLASSES='" + System.getProperty("java.class.path") + "' exec '"
                + new File("stubs/XOmux").getAbsolutePath() + "' \"$@\"\n");
        engine.setExecutable(true);
        System.setProperty("user.home", home.getPath());

        Wavelette.main(new String[] {"-s", engine.getPath(), "--no-log"});

        // Start-up goes on after main returns, so the dialog is polled every 200 ms for up to 30
        // seconds.
        long end = System.currentTimeMillis() + 30000;
        while (!taskDialogShowing() && System.currentTimeMillis() < end)
            Thread.sleep(200);
        assertTrue("task dialog showing", taskDialogShowing());
        assertTrue("engine connected", Wavelette.audioEngine.isConnected());
    }

    @After
    public void stopEngine() {
        ServerControl.stop();
        for (Window w : Window.getWindows())
            w.dispose();
        System.setProperty("user.home", userHome);
    }

    private static boolean taskDialogShowing() {
        for (Window w : Window.getWindows())
            if (w instanceof SelectTaskDialog && w.isShowing())
                return true;
        return false;
    }

    private static void write(File file, String text) throws Exception {
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
    }
}
