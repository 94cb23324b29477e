/*
 * Stand-in for quicktime.std.StdQTException of QuickTime for Java (not served, Mac/Windows only):
 * the error of a movie, track, media or component call.
 */
package quicktime.std;

import quicktime.QTException;

public class StdQTException extends QTException {

    public StdQTException(int code) {
        super(code);
    }
}
