package unnamed;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import ralbedor.Wavelette;

/**
 * Creates a CD master of the session in a new folder of the CDMasters directory: the session's mix
 * from the start of the session to its end, rendered by the audio engine's bounce job into 16-bit
 * stereo CD audio (AUDIO_FILE, CDDA, padded to whole CD frames of 588 samples), and the session
 * metadata with the CD track list, which hold the CD-Text, ISRC and pregap data (DATA_FILE, read
 * back by CDTextLoader). The folder is named after the session and can be renamed in the CD master
 * manager.
 */
public final class CdMasterCreator extends SlowOperation
{
	public static final String DATA_FILE = "CDTextAndSubcodeData";
	public static final String AUDIO_FILE = "Audio.cdda";
	public static final int FRAME_SAMPLES = 588;

	public final File folder;
	private final TransportSession session;
	private final CDTrackList cdTracks;
	private final ConnectionProperties engine;
	private Callback render;

	public CdMasterCreator(Component owner, TransportSession session, ConnectionProperties engine) throws UserError
	{
		this(owner, session, LocationManager.instance.cdTracks, Wavelette.getCDMastersDirectory(), engine);
		start();
	}

	/**
	 * Picks the folder, "Session Master", or "Session Master 2" and so on when that is taken. The
	 * work is done by start.
	 */
	public CdMasterCreator(Component owner, TransportSession session, CDTrackList cdTracks, File mastersDirectory, ConnectionProperties engine)
	{
		super(owner, "Create CD Master", "Creating CD Master", "Writing CD-Text and subcode data", 0, 100);
		this.session = session;
		this.cdTracks = cdTracks;
		this.engine = engine;
		String name = TransportSession.getSessionName() + " Master";
		File candidate = new File(mastersDirectory, name);
		for (int i = 2; candidate.exists(); i++)
			candidate = new File(mastersDirectory, name + " " + i);
		folder = candidate;
	}

	public final int step(int state) throws UserError
	{
		File audio = new File(folder, AUDIO_FILE);
		if (state == 0) {
			if (!folder.mkdir())
				throw new UserError(6, "File name: " + folder.getName());
			try {
				writeData(new File(folder, DATA_FILE));
			} catch (IOException e) {
				throw new UserError(11, e);
			}
			// The engine bounces the whole session to CD audio, as an export of file type CDDA does.
			render = new Callback(engine, null, 1);
			render.connect(session.transport, null, 0L, session.end);
			render.prepareStart(null, null, null, 0, 0, 0, 0, audio, TransportSession.getEngine().renderer,
				16, false, 2, 0L, session.end, true);
			Wavelette.loadDataIntoEngine(render);
			setMessage("Mixing tracks");
			// Waiting for the engine runs on the background thread.
			return 2;
		}
		if (render != null) {
			if (render.state == 0)
				throw new UserError(52, "The audio engine could not render the CD master.");
			if (render.state != 10) {
				if (render.boundsEnd > render.boundsStart)
					setProgress((int) (100L * (render.position - render.boundsStart) / (render.boundsEnd - render.boundsStart)));
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {}
				return 2;
			}
			render.complete();
			render = null;
			try {
				// Silence up to the next whole CD frame.
				OutputStream out = new FileOutputStream(audio, true);
				try {
					out.write(new byte [(int) ((FRAME_SAMPLES - session.end % FRAME_SAMPLES) % FRAME_SAMPLES) * 4]);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				throw new UserError(52, e);
			}
			// The list of masters is told on the event thread.
			return 1;
		}
		SessionFolderIndex.notifyListeners();
		return 0;
	}

	/**
	 * The root holds the SessionMetaData and CDTracks elements.
	 */
	private void writeData(File file) throws IOException
	{
		session.sessionTracker.ensureIsrcCodes();
		Element root = new Element("CDMaster");
		root.addContent(session.sessionTracker.toXml());
		root.addContent(cdTracks.toElement());
		OutputStream out = new FileOutputStream(file);
		try {
			new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), out);
		} finally {
			out.close();
		}
	}
}
