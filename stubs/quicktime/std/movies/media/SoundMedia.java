/*
 * Stand-in for quicktime.std.movies.media.SoundMedia of QuickTime for Java (not served,
 * Mac/Windows only): sound samples, one media time unit a sample frame. Sound that a file holds
 * is read through javax.sound.sampled (WAV, AIFF, AU); the stand-in decodes no other format.
 */
package quicktime.std.movies.media;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import quicktime.QTException;
import quicktime.std.StdQTException;
import quicktime.std.movies.Track;
import quicktime.util.QTUtils;

public class SoundMedia extends Media {

    private final File file;

    /**
     * With a data reference to a file, the rate and duration are the file's own.
     */
    public SoundMedia(Track track, int sampleRate, DataRef dataRef) throws QTException {
        this(track, sampleRate, dataRef, dataRef.file == null ? null : fileFormat(dataRef.file));
    }

    private SoundMedia(Track track, int sampleRate, DataRef dataRef, AudioFileFormat format)
        throws QTException {
        super(track, format == null ? sampleRate : (int) format.getFormat().getSampleRate(), dataRef);
        file = dataRef.file;
        if (format != null) {
            SoundDescription description = new SoundDescription(
                QTUtils.toOSType(format.getFormat().isBigEndian() ? "twos" : "sowt"));
            description.setNumberOfChannels(format.getFormat().getChannels());
            description.setSampleSize(format.getFormat().getSampleSizeInBits());
            description.setSampleRate(format.getFormat().getSampleRate());
            addDescription(description);
            duration = format.getFrameLength();
        }
    }

    private static AudioFileFormat fileFormat(File file) throws QTException {
        try {
            return AudioSystem.getAudioFileFormat(file);
        } catch (UnsupportedAudioFileException e) {
            throw new StdQTException(-1);
        } catch (IOException e) {
            throw new QTException(e.toString());
        }
    }

    /**
     * The sound of the file this media was read from.
     */
    public AudioInputStream getAudioStream() throws QTException {
        if (file == null) throw new StdQTException(-1);
        try {
            return AudioSystem.getAudioInputStream(file);
        } catch (UnsupportedAudioFileException e) {
            throw new StdQTException(-1);
        } catch (IOException e) {
            throw new QTException(e.toString());
        }
    }
}
