/*
 * Stand-in for quicktime.QTSession of QuickTime for Java, a Mac/Windows media engine that no
 * registry serves and that can't run on Linux. Only the members the project calls. It keeps
 * whether a session is open; there is no engine to start.
 */
package quicktime;

public final class QTSession {

    private static boolean open = false;

    public static synchronized void open() throws QTException {
        open = true;
    }

    public static synchronized void close() {
        open = false;
    }
}
