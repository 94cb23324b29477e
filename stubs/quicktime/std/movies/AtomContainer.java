/*
 * Stand-in for quicktime.std.movies.AtomContainer of QuickTime for Java (not served, Mac/Windows
 * only): a component's settings as bytes. The stand-in's exporters keep their settings as
 * "name=value" lines (see MovieExporter).
 */
package quicktime.std.movies;

import quicktime.QTException;
import quicktime.util.QTHandle;

public class AtomContainer {

    private final byte[] bytes;

    private AtomContainer(byte[] bytes) {
        this.bytes = bytes;
    }

    public static AtomContainer fromQTHandle(QTHandle handle) throws QTException {
        return new AtomContainer(handle.getBytes());
    }

    public byte[] getBytes() {
        return bytes;
    }
}
