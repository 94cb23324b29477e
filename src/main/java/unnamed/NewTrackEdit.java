package unnamed;

import ralbedor.Wavelette;

/**
 * Adds a track to the session with its output effect: outputIndex is the track it plays into
 * (-1 for the session output) and gains the mix matrix from the track's channels to that
 * output's. Undo takes the track out again, and redo puts it back at the same index.
 */
public final class NewTrackEdit extends MovieEdit
{
	public Track2 track;
	private final int index;

	public NewTrackEdit(String name, int level, int channels, int outputChannels, int outputIndex,
	                    DoubleParameter[][] gains, boolean isTopLevel)
	{
		track = Wavelette.trackList.addTrack(name, channels, level);
		index = Wavelette.trackList.indexOf(track);
		try {
			track.effects.addOutputEffect(outputIndex, gains);
		} catch (UserError e) {
			e.reportDefault();
		}
		Wavelette.updateAudioEngine();
	}

	public final void undo()
	{
		super.undo();
		Wavelette.trackList.remove(track);
		Wavelette.updateAudioEngine();
	}

	public final void redo()
	{
		super.redo();
		Wavelette.trackList.add(index, track);
		Wavelette.updateAudioEngine();
	}

	public final String getPresentationName()
	{
		return "New Track";
	}

	public final void applyEdit()
	{
	}
}
