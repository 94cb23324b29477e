/*
 * Stand-in for quicktime.util.QTHandle of QuickTime for Java (not served, Mac/Windows only):
 * a block of bytes handed to and from the engine.
 */
package quicktime.util;

public class QTHandle {

    private final byte[] bytes;

    public QTHandle(byte[] bytes) {
        this.bytes = bytes;
    }

    public int getSize() {
        return bytes.length;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
