/*
 * Loads movie files through the QuickTime for Java session API for use by a TransportSession.
 * openQuickTime must succeed before any other call here, and closeQuickTime ends the session.
 * loadMovie reads the chosen file, strips tracks of one media characteristic, silences every
 * remaining track and turns QuickTime errors into user-facing errors.
 */
package unnamed;

import quicktime.QTException;
import quicktime.QTSession;
import quicktime.io.OpenMovieFile;
import quicktime.io.QTFile;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;

/**
 * A backend to load QuickTime movies
 */
public final class QuickTimeImporter extends MovieFile {

    public static void openQuickTime() throws UserError {
	try                     { QTSession.open();  }
	catch(QTException err) { throw new UserError(44, err, "Could not initialize Quicktime"); }
    }
    public static void closeQuickTime() { QTSession.close(); }

    public QuickTimeImporter(TransportSession session) { super(session); }

    public final BackupFile chooseMovieFile() {
	try {
	    // Returns null when the chooser is dismissed. A QTException is printed and also yields
	    // null.
	    QTFile file = QTFile.standardGetFilePreview(QTFile.kStandardQTFileTypes);
	    if(file == null) { return null; } else { return new BackupFile(file); }
	}
	catch(QTException exc) {
	    ExceptionPrintStream.printThrowable(exc);
	    return null;
	}
    }

    public final Movie loadMovie() throws UserError {
	try {
	    // Returns null rather than failing when the platform is unavailable or no file has been
	    // chosen.
	    if(!Platform.isAvailable()) { return null; }
	    if(movieFile == null)       { return null; }

	    final QTFile qtFile = new QTFile(movieFile);
	    final OpenMovieFile omFile = OpenMovieFile.asRead(qtFile);

	    Movie movie;
	    try     { movie = Movie.fromFile(omFile); }
	    finally { omFile.close(); }

	    // Remove all tracks with the 'ears' media characteristic
	    {
		Track matchingTrack;
		// The query always asks for index 1 because each removal shifts the remaining matches
		// down.
		while((matchingTrack = movie.getIndTrackType(1, 1700885107, 2)) != null) {
		    movie.removeTrack(matchingTrack);
		}
	    }
	    // Mute all remaining tracks
	    for(int i = 0; i < movie.getTrackCount(); i++) {
		// QuickTime track indexes start at 1, hence i+1.
		Track track = movie.getIndTrack(i+1);
		track.setVolume(0.0F);
	    }
	    return movie;
        }
	catch(QTException e) {
	    // One specific QuickTime error code maps to its own user error. Every other code becomes
	    // error 101 with the exception attached.
	    if(e.errorCode() == -2126) {
	        throw new UserError(111);
	    }
	    else {
	        throw new UserError(101, e);
	    }
	}
    }
}
