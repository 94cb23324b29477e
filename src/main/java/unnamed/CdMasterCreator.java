package unnamed;

import java.awt.Component;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import ralbedor.Wavelette;

/**
 * Creates a CD master of the session in a new folder of the CDMasters directory: the session's
 * tracks mixed from the start of the session to its end into 16-bit stereo CD audio (AUDIO_FILE,
 * little-endian, padded to whole CD frames of 588 samples), and the session metadata with the CD
 * track list, which hold the CD-Text, ISRC and pregap data (DATA_FILE, read back by CDTextLoader).
 * The mix is a plain sum of the tracks' regions; the folder is named after the session and can be
 * renamed in the CD master manager.
 */
public final class CdMasterCreator extends SlowOperation
{
	public static final String DATA_FILE = "CDTextAndSubcodeData";
	public static final String AUDIO_FILE = "Audio.cdda";
	public static final int FRAME_SAMPLES = 588;
	private static final int CHUNK = FRAME_SAMPLES * 64;

	public final File folder;
	private final TransportSession session;
	private final CDTrackList cdTracks;
	private OutputStream audio;
	private long position = 0L;
	private boolean written = false;

	/**
	 * The master is made from the session's own tracks, so the engine connection is not used.
	 */
	public CdMasterCreator(Component owner, TransportSession session, ConnectionProperties engine) throws UserError
	{
		this(owner, session, LocationManager.instance.cdTracks, Wavelette.getCDMastersDirectory());
		start();
	}

	/**
	 * Picks the folder, "Session Master", or "Session Master 2" and so on when that is taken. The
	 * work is done by start.
	 */
	public CdMasterCreator(Component owner, TransportSession session, CDTrackList cdTracks, File mastersDirectory)
	{
		super(owner, "Create CD Master", "Creating CD Master", "Writing CD-Text and subcode data", 0, 100);
		this.session = session;
		this.cdTracks = cdTracks;
		String name = TransportSession.getSessionName() + " Master";
		File candidate = new File(mastersDirectory, name);
		for (int i = 2; candidate.exists(); i++)
			candidate = new File(mastersDirectory, name + " " + i);
		folder = candidate;
	}

	public final int step(int state) throws UserError
	{
		try {
			if (state == 0) {
				if (!folder.mkdir())
					throw new UserError(6, "File name: " + folder.getName());
				writeData(new File(folder, DATA_FILE));
				audio = new BufferedOutputStream(new FileOutputStream(new File(folder, AUDIO_FILE)));
				setMessage("Mixing tracks");
				// Mixing runs on the background thread.
				return 2;
			}
			if (!written) {
				long end = session.end;
				int count = (int) Math.min(CHUNK, end - position);
				if (count > 0) {
					writeSamples(audio, mix(position, count), count);
					position += count;
				}
				if (position < end && count > 0) {
					setProgress((int) (100L * position / end));
					return 2;
				}
				// Silence up to the next whole CD frame.
				int pad = (int) ((FRAME_SAMPLES - position % FRAME_SAMPLES) % FRAME_SAMPLES);
				writeSamples(audio, new float [2][pad], pad);
				audio.close();
				written = true;
				// The list of masters is told on the event thread.
				return 1;
			}
			SessionFolderIndex.notifyListeners();
			return 0;
		} catch (IOException e) {
			throw new UserError(11, e);
		}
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

	/**
	 * Sums the events of every track that overlap count samples from start. A mono event goes to
	 * both channels.
	 */
	private float [][] mix(long start, int count) throws UserError
	{
		float [][] sum = new float [2][count];
		TrackList tracks = TransportSession.getTracks();
		for (int t = 0; t < tracks.size(); t++) {
			Track2 track = tracks.trackAt(t);
			for (Iterator it = track.events.values2(); it.hasNext();) {
				PlayListEvent event = (PlayListEvent) it.next();
				long from = Math.max(start, event.getStart());
				long to = Math.min(start + count, event.getStart() + event.getLength());
				if (from >= to)
					continue;
				PlayListEvent previous = track.getPreviousEvent(event);
				PlayListEvent next = track.getNextEvent(event);
				float [][] samples = new float [event.compareWith(previous, next)][(int) (to - from)];
				event.renderSamples(samples, 0, from, to - from, previous, next);
				int offset = (int) (from - start);
				for (int c = 0; c < 2; c++) {
					float [] source = samples[Math.min(c, samples.length - 1)];
					for (int i = 0; i < source.length; i++)
						sum[c][offset + i] += source[i];
				}
			}
		}
		return sum;
	}

	/**
	 * Writes interleaved 16-bit little-endian samples, clipped to full scale.
	 */
	private static void writeSamples(OutputStream out, float [][] samples, int count) throws IOException
	{
		byte [] bytes = new byte [count * 4];
		for (int i = 0; i < count; i++) {
			for (int c = 0; c < 2; c++) {
				float value = Math.max(-1f, Math.min(1f, samples[c][i]));
				int sample = Math.round(value * 32767f);
				bytes[i * 4 + c * 2] = (byte) sample;
				bytes[i * 4 + c * 2 + 1] = (byte) (sample >> 8);
			}
		}
		out.write(bytes);
	}
}
