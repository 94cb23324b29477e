/*
 * Stand-in for quicktime.std.movies.Track of QuickTime for Java (not served, Mac/Windows only):
 * a movie's track, with its volume, its media and where that media is placed in the movie.
 */
package quicktime.std.movies;

import quicktime.std.StdQTException;
import quicktime.std.movies.media.Media;

public class Track {

    final Movie movie;
    final int id;
    float volume;
    private Media media;
    /** Where the media is placed, in movie time units, and its part in media time units. */
    int trackStart, mediaTime, mediaDuration;
    float mediaRate = 1f;

    Track(Movie movie, int id, float volume) {
        this.movie = movie;
        this.id = id;
        this.volume = volume;
    }

    public void setVolume(float volume) throws StdQTException {
        this.volume = volume;
    }

    public Media getMedia() throws StdQTException {
        if (media == null) throw new StdQTException(-1);
        return media;
    }

    /** Called by a new Media for the track it is made for. */
    public void setMedia(Media media) {
        this.media = media;
    }

    /**
     * Places mediaDuration units of the media, from mediaTime, at trackStart of the movie; the
     * movie grows to hold it.
     */
    public void insertMedia(int trackStart, int mediaTime, int mediaDuration, float mediaRate)
        throws StdQTException {
        Media m = getMedia();
        this.trackStart = trackStart;
        this.mediaTime = mediaTime;
        this.mediaDuration = mediaDuration;
        this.mediaRate = mediaRate;
        movie.extendTo(trackStart
                       + (int) ((long) mediaDuration * movie.getTimeScale() / m.getTimeScale()));
    }
}
