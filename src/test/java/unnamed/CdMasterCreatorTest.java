package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralbedor.Wavelette;

public class CdMasterCreatorTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private final String userHome = System.getProperty("user.home");

	@Before
	public void openSession() throws Exception {
		System.setProperty("user.home", dir.newFolder("home").getPath());
		Wavelette.settings = new ColorConfig(ClassLoader.getSystemResource("ralbedor/DefaultSettings.xml"), "settings.3.props");
		Wavelette.session = new TransportSession(new TimeMap(false));
		Wavelette.trackList = new TrackList(Wavelette.session);
	}

	@After
	public void closeSession() {
		Wavelette.trackList = null;
		Wavelette.session = null;
		Wavelette.settings = null;
		System.setProperty("user.home", userHome);
	}

	/**
	 * The master holds the mix padded to whole CD frames, and the UPC and the ISRC of each CD
	 * track, which CDTextLoader reads back for the burn.
	 */
	@Test
	public void masterHoldsPaddedAudioAndSubcodeData() throws Exception {
		TransportSession session = Wavelette.session;
		session.end = 1000;
		session.sessionTracker.load(null);
		session.sessionTracker.setUpc("00-36000-29145-2");
		CDTrackList cdTracks = new CDTrackList(session.sessionTracker);
		cdTracks.addTrack(588 * 1000, 88200, new IsrcCode(session.sessionTracker, "US-ABC-12-00007"), null);

		CdMasterCreator creator = new CdMasterCreator(null, session, cdTracks, dir.newFolder("CDMasters"));
		for (int step = 0; creator.step(step) != 0; step++)
			;

		// 1000 samples round up to two frames of 588 stereo 16-bit samples.
		assertEquals(2 * 588 * 4, new File(creator.folder, CdMasterCreator.AUDIO_FILE).length());
		CDTextLoader data = new CDTextLoader();
		data.load(creator.folder);
		assertEquals("0036000291452", new String(data.discId));
		assertEquals("USABC1200007", new String(data.trackCodes[1]));
	}
}
