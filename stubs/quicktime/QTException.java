/*
 * Stand-in for quicktime.QTException of QuickTime for Java (not served, Mac/Windows only):
 * an error with the engine's error code.
 */
package quicktime;

public class QTException extends Exception {

    private final int code;

    public QTException(String message) {
        super(message);
        code = 0;
    }

    public QTException(int code) {
        super("QuickTime error " + code);
        this.code = code;
    }

    public int errorCode() {
        return code;
    }
}
