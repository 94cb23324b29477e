/*
 * Stand-in for quicktime.std.movies.media.Media of QuickTime for Java (not served, Mac/Windows
 * only): a track's samples, counted in the media's own time scale. The stand-in keeps the sample
 * descriptions and the duration that added samples make; it plays and decodes nothing.
 */
package quicktime.std.movies.media;

import java.util.Vector;

import quicktime.QTException;
import quicktime.std.StdQTException;
import quicktime.std.movies.Track;
import quicktime.util.QTHandle;

public class Media {

    private final int timeScale;
    private final Vector descriptions = new Vector();
    int duration = 0;
    private boolean editing = false;

    public Media(Track track, int timeScale, DataRef dataRef) throws QTException {
        this.timeScale = timeScale;
        track.setMedia(this);
    }

    /** Units per second of this media's times. */
    public int getTimeScale() {
        return timeScale;
    }

    public int getSampleDescriptionCount() throws StdQTException {
        return descriptions.size();
    }

    public SampleDescription getSampleDescription(int index) throws StdQTException {
        if (index < 1 || index > descriptions.size()) throw new StdQTException(-1);
        return (SampleDescription) descriptions.get(index - 1);
    }

    public void beginEdits() throws StdQTException {
        editing = true;
    }

    public void endEdits() throws StdQTException {
        editing = false;
    }

    /**
     * Samples are added only between beginEdits and endEdits; each adds durationPerSample to the
     * media's duration.
     */
    public void addSample(QTHandle data, int dataOffset, int dataSize, int durationPerSample,
                          SampleDescription description, int numberOfSamples, int sampleFlags)
        throws StdQTException {
        if (!editing || dataOffset + dataSize > data.getSize()) throw new StdQTException(-1);
        addDescription(description);
        duration += durationPerSample * numberOfSamples;
    }

    final void addDescription(SampleDescription description) {
        if (!descriptions.contains(description)) descriptions.addElement(description);
    }

    public int getDuration() throws StdQTException {
        return duration;
    }
}
