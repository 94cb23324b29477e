/*
 * Tests ITunesLibraryImporter. The test writes an iTunes-style plist library into Music/iTunes
 * under a temporary home, steps the importer until step returns 0, and then checks which playlists
 * and files it kept. The track and playlist helpers build the plist XML fragments for each entry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ITunesLibraryImporterTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private final String userHome = System.getProperty("user.home");

	@After
	public void restoreHome() {
		System.setProperty("user.home", userHome);
	}

	/**
	 * Builds one Tracks entry keyed by its id, carrying the Track ID, Name, Track Type and
	 * Location keys.
	 */
	private static String track(int id, String type, String location, String name) {
		return "<key>" + id + "</key><dict><key>Track ID</key><integer>" + id + "</integer>"
			+ "<key>Name</key><string>" + name + "</string><key>Track Type</key><string>" + type + "</string>"
			+ "<key>Location</key><string>" + location + "</string></dict>";
	}

	private static String playlist(String name, int[] ids) {
		String items = "";
		for (int i = 0; i < ids.length; i++)
			items += "<dict><key>Track ID</key><integer>" + ids[i] + "</integer></dict>";
		return "<dict><key>Name</key><string>" + name + "</string><key>Playlist Items</key><array>" + items + "</array></dict>";
	}

	/**
	 * Only playlists with a readable file are offered, and only the File tracks that exist are
	 * their files; unknown IDs, streams, missing files and non-dict items are skipped.
	 */
	@Test
	public void libraryPlaylistIsReadIntoItsFiles() throws Exception {
		File song = home.newFile("song.aiff");
		File missing = new File(home.getRoot(), "missing.aiff");
		// newFolder creates the nested Music/iTunes folders under the temporary home, where the
		// library file is written.
		File library = new File(home.newFolder("Music", "iTunes"), "iTunes Music Library.xml");
		FileWriter out = new FileWriter(library);
		// Mix lists track 3 (a URL stream), 1 (an existing file), 99 (unknown) and 2 (a missing
		// file), so only song.aiff should remain. Gone holds only the missing file.
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<!DOCTYPE plist PUBLIC \"-//Apple Computer//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">"
			+ "<plist version=\"1.0\"><dict><key>Major Version</key><integer>1</integer><key>Tracks</key><dict>"
			+ track(1, "File", song.toURI().toString(), "Song A")
			+ track(2, "File", missing.toURI().toString(), "Song B")
			+ track(3, "URL", "http://localhost/stream", "Radio")
			+ "</dict><key>Playlists</key><array>"
			+ playlist("Mix", new int[] { 3, 1, 99, 2 })
			+ "<string>not a playlist</string>"
			+ playlist("Gone", new int[] { 2 })
			+ "</array></dict></plist>");
		out.close();
		// user.home is switched only after the file is written and before the importer is built.
		System.setProperty("user.home", home.getRoot().getPath());

		ITunesLibraryImporter importer = new ITunesLibraryImporter(null);
		// step is called with a rising counter until it returns 0.
		for (int step = 0; importer.step(step) != 0; step++)
			;

		assertEquals(Arrays.asList(new Object[] { "Mix" }), importer.playlistNames);
		assertEquals(Arrays.asList(new Object[] { song }), importer.playlistTracks.get(0));
		// The track's Name is expected under the FullName key, and the importer's trackProperties
		// map is keyed by the File.
		assertEquals("Song A", ((Properties) importer.trackProperties.get(song)).getProperty("FullName"));
	}
}
