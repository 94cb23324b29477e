package unnamed;

import java.awt.Window;
import java.io.File;

/**
 * Burns one CD master: reads its CD-Text and subcode data, shows the burn dialog, and starts the
 * burn on the chosen burner through the audio engine, whose reports it shows in the dialog.
 */
public final class MasterBurner implements Callback2
{
	public final File masterFolder;
	public final File audio;
	public final CDTextLoader data = new CDTextLoader();
	public final TransportSession session;
	/** The engine connection that the burner query and the burn job use. */
	public final ConnectionProperties engine;
	public final BurnerDialog dialog;

	public MasterBurner(Window owner, ConnectionProperties engine, File masterFolder, TransportSession session) throws UserError
	{
		this.engine = engine;
		this.masterFolder = masterFolder;
		this.session = session;
		audio = new File(masterFolder, CdMasterCreator.AUDIO_FILE);
		if (!audio.exists())
			throw new UserError(10, "File name: " + audio);
		data.load(masterFolder);
		dialog = new BurnerDialog(owner, this);
		dialog.show();
	}

	/**
	 * Lines describing the master for the dialog.
	 */
	public final String [] describe()
	{
		// 4 bytes per stereo sample at 44100 samples a second.
		long seconds = audio.length() / 4 / 44100;
		return new String [] {
			"CD Master: " + masterFolder.getName(),
			"Length: " + seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60,
			"UPC/EAN: " + (data.discId == null ? "none" : new String(data.discId)),
			"ISRC codes: " + (data.trackCodes == null ? "none" : data.trackCodes.length + " tracks"),
			"CD-Text: " + (data.cdText == null ? "none" : "yes")
		};
	}

	/**
	 * Starts the engine's burn job.
	 */
	public final void burn(DiscBurner burner, int speed, boolean forReal) throws UserError
	{
		burner.startBurn(speed, this, engine, audio, forReal);
	}

	public final void onEvent(String eventKey, DiscBurner burner)
	{
		dialog.setStatus(eventKey);
	}
}
