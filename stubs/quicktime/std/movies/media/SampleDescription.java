/*
 * Stand-in for quicktime.std.movies.media.SampleDescription of QuickTime for Java (not served,
 * Mac/Windows only): the data format (a four-character code) of a media's samples.
 */
package quicktime.std.movies.media;

public class SampleDescription {

    private final int format;

    public SampleDescription(int format) {
        this.format = format;
    }

    public int getDataFormat() {
        return format;
    }
}
