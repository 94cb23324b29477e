/*
 * Stand-in for quicktime.std.movies.Movie of QuickTime for Java (not served, Mac/Windows only).
 * It keeps what callers read back: the tracks, the duration and the selection in the movie's time
 * scale (600 units a second), the user data, and a time base whose time moves with the wall
 * clock at the movie's rate while it plays and stops at either end. It shows and plays no video
 * or sound. A movie opened from a file holds the file's sound, where javax.sound.sampled reads it.
 * Removing a track leaves the duration as it was.
 */
package quicktime.std.movies;

import java.util.Vector;

import quicktime.QTException;
import quicktime.io.OpenMovieFile;
import quicktime.std.StdQTException;
import quicktime.std.clocks.TimeRecord;
import quicktime.std.movies.media.DataRef;
import quicktime.std.movies.media.SoundMedia;
import quicktime.std.movies.media.UserData;
import quicktime.util.QTUtils;

public class Movie {

    private final Vector tracks = new Vector();
    private int nextTrackId = 1;
    private final int timeScale = 600;
    private int duration = 0;
    private int selectionTime = 0, selectionDuration = 0;
    private final UserData userData = new UserData();

    /** The time base: the time at the last change, in movie units, the rate, and when. */
    private long baseTime = 0;
    private float rate = 0f;
    private long baseNanos = System.nanoTime();

    public Movie() throws QTException {
    }

    public static Movie fromFile(OpenMovieFile file) throws QTException {
        Movie movie = new Movie();
        Track track = movie.addTrack(0f, 0f, 1f);
        SoundMedia media = new SoundMedia(track, 0, new DataRef(file.getFile()));
        track.insertMedia(0, 0, media.getDuration(), 1f);
        return movie;
    }

    public int getTimeScale() throws StdQTException {
        return timeScale;
    }

    public int getDuration() throws StdQTException {
        return duration;
    }

    final void extendTo(int end) {
        if (end > duration) duration = end;
    }

    public int getTrackCount() throws StdQTException {
        return tracks.size();
    }

    /** The index-th track, counting from 1. */
    public Track getIndTrack(int index) throws QTException {
        if (index < 1 || index > tracks.size()) throw new StdQTException(-1);
        return (Track) tracks.get(index - 1);
    }

    /** The track with this id; ids are given from 1 in the order tracks are added. */
    public Track getTrack(int trackId) throws QTException {
        for (int i = 0; i < tracks.size(); i++) {
            if (((Track) tracks.get(i)).id == trackId) return (Track) tracks.get(i);
        }
        throw new StdQTException(-1);
    }

    /**
     * The index-th track, counting from 1, that has the characteristic: 'ears' is heard (sound
     * media). Null when there is none.
     */
    public Track getIndTrackType(int index, int characteristic, int flags) throws QTException {
        for (int i = 0; i < tracks.size(); i++) {
            Track track = (Track) tracks.get(i);
            try {
                if (characteristic == QTUtils.toOSType("ears")
                    && track.getMedia() instanceof SoundMedia && --index == 0) return track;
            } catch (StdQTException noMedia) {
            }
        }
        return null;
    }

    public Track addTrack(float width, float height, float volume) throws QTException {
        Track track = new Track(this, nextTrackId++, volume);
        tracks.addElement(track);
        return track;
    }

    public void removeTrack(Track track) throws QTException {
        if (!tracks.remove(track)) throw new StdQTException(-1);
    }

    public UserData getUserData() throws StdQTException {
        return userData;
    }

    public void setSelection(int time, int duration) throws StdQTException {
        selectionTime = time;
        selectionDuration = duration;
    }

    /**
     * A new movie with this one's tracks, each moved back by the selection's start, and the
     * selection's duration.
     */
    public Movie copySelection() throws QTException {
        Movie copy = new Movie();
        for (int i = 0; i < tracks.size(); i++) {
            Track track = (Track) tracks.get(i);
            Track moved = copy.addTrack(0f, 0f, track.volume);
            moved.setMedia(track.getMedia());
            moved.trackStart = Math.max(0, track.trackStart - selectionTime);
            moved.mediaTime = track.mediaTime;
            moved.mediaDuration = track.mediaDuration;
        }
        copy.duration = selectionDuration;
        return copy;
    }

    /** The current time; a playing movie stops at either end. */
    public synchronized int getTime() throws StdQTException {
        if (rate != 0f) {
            long now = System.nanoTime();
            long time = baseTime + (long) ((now - baseNanos) * (double) rate * timeScale / 1e9);
            if ((rate > 0f && time >= duration) || (rate < 0f && time <= 0)) {
                time = Math.max(0, Math.min(duration, time));
                rate = 0f;
            }
            baseTime = time;
            baseNanos = now;
        }
        return (int) baseTime;
    }

    public synchronized void setTime(TimeRecord time) throws StdQTException {
        long value = Math.round((double) time.getValue() * timeScale / time.getScale());
        baseTime = Math.max(0, Math.min(duration, value));
        baseNanos = System.nanoTime();
    }

    public synchronized float getRate() throws StdQTException {
        getTime();
        return rate;
    }

    private synchronized void setRate(float newRate) throws StdQTException {
        getTime();
        baseNanos = System.nanoTime();
        rate = newRate;
    }

    public void start() throws StdQTException {
        setRate(1f);
    }

    public void stop() throws StdQTException {
        setRate(0f);
    }
}
