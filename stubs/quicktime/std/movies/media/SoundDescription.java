/*
 * Stand-in for quicktime.std.movies.media.SoundDescription of QuickTime for Java (not served,
 * Mac/Windows only): the layout of sound samples.
 */
package quicktime.std.movies.media;

import quicktime.QTException;

public class SoundDescription extends SampleDescription {

    int channels = 2;
    int sampleSize = 16;
    float sampleRate = 44100f;

    public SoundDescription(int format) throws QTException {
        super(format);
    }

    public void setNumberOfChannels(int channels) {
        this.channels = channels;
    }

    public void setSampleSize(int bits) {
        sampleSize = bits;
    }

    public void setSampleRate(float rate) {
        sampleRate = rate;
    }
}
