package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralbedor.Wavelette;

/**
 * The session metadata is saved with the session, and a CD master carries it with the mix.
 */
public class CdMasteringTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private final String userHome = System.getProperty("user.home");

	@Before
	public void openSession() throws Exception {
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
		metadata.applyIsrcState(new IsrcCode(metadata, "US-ABC-12-00040"), true);
		metadata.sessionProperties.setProperty("Album", "Tides");
		CDTextBlockInfo[] blocks = SessionMetadata.getCdTextBlocks(metadata);
		blocks[1] = new CDTextBlockInfo("ASCII", "fr");
		blocks[3] = new CDTextBlockInfo("ASCII", "de");
		Element saved = new Element("Session").addContent(metadata.toXml());

		SessionMetadata loaded = new SessionMetadata(Wavelette.session);
		loaded.load(saved);
		assertEquals("0036000291452", SessionMetadata.getUpc(loaded).getText());
		assertEquals("US-ABC-12-00042", SessionMetadata.getIsrcCodes(loaded).getFormatted(2));
		assertEquals("Tides", loaded.sessionProperties.getProperty("Album"));
		blocks = SessionMetadata.getCdTextBlocks(loaded);
		assertEquals("en", blocks[0].language);
		assertEquals("fr", blocks[1].language);
		assertNull(blocks[2]);
		assertNull(blocks[3]);
	}

	/**
	 * A 16-bit mono WAV file of count samples, all of the given value.
	 */
	private File writeWav(String name, int count, short value) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("RIFF");
		out.writeInt(Integer.reverseBytes(36 + count * 2));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeInt(Integer.reverseBytes(44100));
		out.writeInt(Integer.reverseBytes(88200));
		out.writeShort(Short.reverseBytes((short) 2));
		out.writeShort(Short.reverseBytes((short) 16));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(count * 2));
		for (int i = 0; i < count; i++)
			out.writeShort(Short.reverseBytes(value));
		File file = dir.newFile(name);
		FileOutputStream stream = new FileOutputStream(file);
		stream.write(bytes.toByteArray());
		stream.close();
		return file;
	}

	/**
	 * The master holds the mix padded to whole CD frames, and the UPC and the ISRC of each CD
	 * track, which CDTextLoader reads back for the burn.
	 */
	@Test
	public void masterHoldsPaddedAudioAndSubcodeData() throws Exception {
		TransportSession session = Wavelette.session;
		session.end = 1000;
		session.sessionTracker.setUpc("00-36000-29145-2");
		// Two mono regions overlap from sample 100 to 200; the mix goes to both channels.
		AudioFile file = new AudioFile(writeWav("a.wav", 200, (short) 8192), new MonitoredHashtable());
		Track2 one = Wavelette.trackList.addTrack("One", 1, 0), two = Wavelette.trackList.addTrack("Two", 1, 0);
		one.addEvent(new RegionInstance(new AudioRegion(file, "a", 0, 200), 0));
		two.addEvent(new RegionInstance(new AudioRegion(file, "b", 0, 200), 100));
		CDTrackList cdTracks = new CDTrackList(session.sessionTracker);
		cdTracks.addTrack(588 * 1000, 88200, new IsrcCode(session.sessionTracker, "US-ABC-12-00007"), null);

		CdMasterCreator creator = new CdMasterCreator(null, session, cdTracks, dir.newFolder("CDMasters"));
		for (int step = 0; creator.step(step) != 0; step++)
			;

		// 1000 samples round up to two frames of 588 stereo 16-bit samples.
		File audio = new File(creator.folder, CdMasterCreator.AUDIO_FILE);
		assertEquals(2 * 588 * 4, audio.length());
		byte[] mix = new byte[(int) audio.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(audio));
		in.readFully(mix);
		in.close();
		int[] samples = { 50, 150, 250, 350 };
		short[] expected = { 8192, 16384, 8192, 0 };
		for (int i = 0; i < samples.length; i++)
			for (int channel = 0; channel < 2; channel++) {
				int at = samples[i] * 4 + channel * 2;
				assertEquals("sample " + samples[i], expected[i], (short) ((mix[at] & 0xff) | (mix[at + 1] << 8)));
			}
		CDTextLoader data = new CDTextLoader();
		data.load(creator.folder);
		assertEquals("0036000291452", new String(data.discId));
		assertEquals("USABC1200007", new String(data.trackCodes[1]));
	}
}
