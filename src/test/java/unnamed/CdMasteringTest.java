/*
 * Tests that session metadata survives a round trip through XML. Before each test, user.home
 * points at a temporary folder, and the static Wavelette fields get default settings, a fresh
 * TransportSession and a TrackList; after the test they are cleared. The test fills the session's
 * metadata, wraps its toXml output in a Session element, loads that into a new SessionMetadata and
 * checks what comes back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralbedor.Wavelette;

/**
 * The session metadata is saved with the session.
 */
public class CdMasteringTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private final String userHome = System.getProperty("user.home");

	@Before
	public void openSession() throws Exception {
		// user.home is redirected before ColorConfig is built, so any settings file it reads or
		// writes is in the temporary folder.
		System.setProperty("user.home", dir.newFolder("home").getPath());
		Wavelette.settings = new ColorConfig(ClassLoader.getSystemResource("ralbedor/DefaultSettings.xml"), "settings.3.props");
		Wavelette.session = new TransportSession(new TimeMap(false));
		Wavelette.trackList = new TrackList(Wavelette.session);
		Wavelette.session.sessionTracker.load(null);
	}

	@After
	public void closeSession() {
		Wavelette.trackList = null;
		Wavelette.session = null;
		Wavelette.settings = null;
		// Puts back the user.home captured when the test instance was created, so later tests see
		// the real home.
		System.setProperty("user.home", userHome);
	}

	/**
	 * UPC, ISRC with auto increment, CD-Text and the CD-Text blocks up to the first empty slot
	 * are saved and read back; blocks past the saved ones keep the defaults.
	 */
	@Test
	public void metadataIsSavedAndReadBack() throws Exception {
		SessionMetadata metadata = Wavelette.session.sessionTracker;
		metadata.setUpc("00-36000-29145-2");
		// With auto increment on, the saved code 00040 is expected to read back so that
		// getFormatted(2) gives 40 + 2 = 00042.
		metadata.applyIsrcState(new IsrcCode(metadata, "US-ABC-12-00040"), true);
		metadata.sessionProperties.setProperty("Album", "Tides");
		CDTextBlockInfo[] blocks = SessionMetadata.getCdTextBlocks(metadata);
		blocks[1] = new CDTextBlockInfo("ASCII", "fr");
		// Slot 2 stays empty, so this block lies past the first gap and is expected to be null
		// after loading.
		blocks[3] = new CDTextBlockInfo("ASCII", "de");
		Element saved = new Element("Session").addContent(metadata.toXml());

		SessionMetadata loaded = new SessionMetadata(Wavelette.session);
		loaded.load(saved);
		// The UPC is expected back without its dashes.
		assertEquals("0036000291452", SessionMetadata.getUpc(loaded).getText());
		assertEquals("US-ABC-12-00042", SessionMetadata.getIsrcCodes(loaded).getFormatted(2));
		assertEquals("Tides", loaded.sessionProperties.getProperty("Album"));
		blocks = SessionMetadata.getCdTextBlocks(loaded);
		// Slot 0 is never set here, so "en" must come from the defaults.
		assertEquals("en", blocks[0].language);
		assertEquals("fr", blocks[1].language);
		assertNull(blocks[2]);
		assertNull(blocks[3]);
	}
}
