/*
 * Stand-in for quicktime.std.qtcomponents.MovieExporter of QuickTime for Java (not served,
 * Mac/Windows only): a movie export component (see ComponentIdentifier). The AIFF and WAVE
 * exporters write a movie's sound, read and converted through javax.sound.sampled, as 16-bit PCM
 * at the rate and channel count of the settings (the source's where a setting is not given).
 * Settings are kept as "name=value" lines: sampleRate, sampleSize, channels. The stand-in writes
 * no QuickTime movie file and shows no settings dialog.
 */
package quicktime.std.qtcomponents;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import quicktime.QTException;
import quicktime.io.QTFile;
import quicktime.std.StdQTException;
import quicktime.std.comp.ComponentDescription;
import quicktime.std.comp.ComponentIdentifier;
import quicktime.std.movies.AtomContainer;
import quicktime.std.movies.Movie;
import quicktime.std.movies.MovieProgress;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.SoundMedia;
import quicktime.util.QTHandle;
import quicktime.util.QTUtils;

public class MovieExporter {

    private final ComponentIdentifier component;
    private Properties settings = new Properties();
    private MovieProgress progress;

    /** The installed exporter of this subtype. */
    public MovieExporter(int subType) throws QTException {
        this(findExporter(subType));
    }

    public MovieExporter(ComponentIdentifier component) throws QTException {
        this.component = component;
    }

    private static ComponentIdentifier findExporter(int subType) throws QTException {
        ComponentIdentifier found = ComponentIdentifier.find(
            null, new ComponentDescription(QTUtils.toOSType("spit"), subType, 0, 0, 0));
        if (found == null) throw new StdQTException(-1);
        return found;
    }

    public ComponentDescription getInfo() throws QTException {
        return component.getInfo();
    }

    private boolean writesSound() throws QTException {
        String subType = QTUtils.fromOSType(getInfo().getSubType());
        return subType.equals("AIFF") || subType.equals("WAVE");
    }

    /** The sound exporters take a movie with a sound track; the movie exporter takes any. */
    public boolean validate(Movie movie, Track onlyThisTrack) throws QTException {
        return !writesSound() || soundTrack(movie) != null;
    }

    private static SoundMedia soundTrack(Movie movie) throws QTException {
        Track track = movie.getIndTrackType(1, QTUtils.toOSType("ears"), 0);
        return track == null ? null : (SoundMedia) track.getMedia();
    }

    /** The file name extension, as a four-character code padded with spaces. */
    public int getExportFileNameExtension() throws StdQTException {
        try {
            String subType = QTUtils.fromOSType(getInfo().getSubType());
            return QTUtils.toOSType(subType.equals("MooV") ? "mov" : subType.equals("AIFF") ? "aif" : "wav");
        } catch (QTException e) {
            throw new StdQTException(e.errorCode());
        }
    }

    /** There is no settings dialog here: the settings stay, and the export is not cancelled. */
    public boolean doUserDialog(Movie movie, Track onlyThisTrack, int startTime, int duration)
        throws StdQTException {
        return false;
    }

    public void setExportSettingsFromAtomContainer(AtomContainer container) throws QTException {
        Properties read = new Properties();
        try {
            read.load(new ByteArrayInputStream(container.getBytes()));
        } catch (IOException e) {
            throw new QTException(e.toString());
        }
        settings = read;
    }

    public AtomContainer getExportSettingsFromAtomContainer() throws QTException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            settings.store(out, null);
        } catch (IOException e) {
            throw new QTException(e.toString());
        }
        return AtomContainer.fromQTHandle(new QTHandle(out.toByteArray()));
    }

    public void setProgressProc(MovieProgress progress) throws StdQTException {
        this.progress = progress;
    }

    /**
     * Writes duration units of the movie's sound from startTime (in the movie's time scale). The
     * progress procedure, if any, is told of the start, each part written and the end; a nonzero
     * answer stops the export with error -128.
     */
    public void toFile(QTFile file, final Movie movie, Track onlyThisTrack, int startTime, int duration)
        throws QTException {
        if (!writesSound()) throw new StdQTException(-1);
        SoundMedia media = soundTrack(movie);
        if (media == null) throw new StdQTException(-1);
        AudioInputStream source = media.getAudioStream();
        AudioFormat in = source.getFormat();
        float rate = Float.parseFloat(settings.getProperty("sampleRate", "" + in.getSampleRate()));
        int channels = Integer.parseInt(settings.getProperty("channels", "" + in.getChannels()));
        int bits = Integer.parseInt(settings.getProperty("sampleSize", "16"));
        boolean aiff = QTUtils.fromOSType(getInfo().getSubType()).equals("AIFF");
        AudioFormat out = new AudioFormat(rate, bits, channels, true, aiff);
        try {
            long first = (long) startTime * media.getTimeScale() / movie.getTimeScale();
            long frames = (long) duration * media.getTimeScale() / movie.getTimeScale();
            source.skip(first * in.getFrameSize());
            AudioInputStream part = new AudioInputStream(source, in, frames);
            AudioInputStream converted = AudioSystem.getAudioInputStream(out, part);
            final long total = Math.max(1, (long) Math.ceil(frames * (double) rate / in.getSampleRate())
                                              * out.getFrameSize());
            InputStream reported = new FilterInputStream(converted) {
                long done = 0;
                public int read(byte[] b, int off, int len) throws IOException {
                    int n = super.read(b, off, len);
                    if (n > 0) done += n;
                    tell(movie, 1, Math.min(1f, (float) done / total));
                    return n;
                }
            };
            tell(movie, 0, 0f);
            AudioSystem.write(new AudioInputStream(reported, out, converted.getFrameLength()),
                              aiff ? AudioFileFormat.Type.AIFF : AudioFileFormat.Type.WAVE, file);
            tell(movie, 2, 1f);
        } catch (IllegalArgumentException e) {
            throw new StdQTException(-1);
        } catch (Cancelled e) {
            throw new StdQTException(-128);
        } catch (IOException e) {
            throw new QTException(e.toString());
        } finally {
            try {
                source.close();
            } catch (IOException e) {
            }
        }
    }

    private void tell(Movie movie, int message, float done) throws Cancelled {
        if (progress != null && progress.execute(movie, message, 0, done) != 0) throw new Cancelled();
    }

    private static final class Cancelled extends IOException {
    }
}
