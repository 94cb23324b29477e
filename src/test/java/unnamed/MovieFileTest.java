/*
 * Tests how a session's movie reference is written to and read from an XML element; the MovieFile
 * under test is the new session's undoManager. Each test first builds fresh settings and a
 * session, then sets a movie. A well-formed element restores the file and one without a file
 * clears it. An element of another name is refused with error 44 and also clears it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralbedor.Wavelette;

/**
 * The movie associated with a session is saved in the session document and read back from it.
 */
public class MovieFileTest {

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    private MovieFile movies;

    @Before public void openSession() throws Exception {
        // The settings file path lies in the rule's temporary folder, which is removed after each
        // test.
        Wavelette.settings = new ColorConfig(Wavelette.class.getResource("DefaultSettings.xml"),
                                             new File(dir.getRoot(), "settings.3.props").getPath());
        Wavelette.session = new TransportSession(new TimeMap(false));
        movies = Wavelette.session.undoManager;
    }

    @After public void closeSession() {
        Wavelette.session = null;
        Wavelette.settings = null;
    }

    @Test public void theMovieIsSavedAndReadBack() throws Exception {
        File movie = dir.newFile("movie.mov");
        movies.movieFile = new BackupFile(movie);
        Element saved = movies.toXml();

        // Clearing first means the later equality can only hold if fromXml restored the file from
        // the element.
        movies.clear();
        assertFalse(movies.hasMovie());
        movies.fromXml(saved);
        // Canonical forms are compared so that differences in how the path is spelled do not fail
        // the check.
        assertEquals(movie.getCanonicalFile(), movies.movieFile.getCanonicalFile());
    }

    @Test public void anElementWithoutAFileLeavesNoMovie() throws Exception {
        movies.movieFile = new BackupFile(dir.newFile("movie.mov"));
        movies.fromXml(new Element("MovieFile"));
        assertNull(movies.movieFile);
    }

    @Test public void anotherElementIsRejected() throws Exception {
        movies.movieFile = new BackupFile(dir.newFile("movie.mov"));
        try {
            movies.fromXml(new Element("File"));
            fail();
        } catch (UserError e) {
            assertEquals(44, e.errorNumber);
            assertNull(movies.movieFile);
        }
    }
}
