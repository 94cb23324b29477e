/*
 * Stand-in for quicktime.std.clocks.TimeRecord of QuickTime for Java (not served, Mac/Windows
 * only): a time value in units of its time scale (units per second).
 */
package quicktime.std.clocks;

import quicktime.QTException;

public class TimeRecord {

    private final int scale;
    private final long value;

    public TimeRecord(int scale, long value) throws QTException {
        this.scale = scale;
        this.value = value;
    }

    public int getScale() {
        return scale;
    }

    public long getValue() {
        return value;
    }
}
