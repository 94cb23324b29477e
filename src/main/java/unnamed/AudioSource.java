package unnamed;

/**
 * An audio file read block by block, as ReadBlockTask does.
 */
public final class AudioSource
{
	public final AudioFile reader;

	public AudioSource(AudioFile reader)
	{
		this.reader = reader;
	}

	public static AudioSource getEngine(AudioSource source)
	{
		return source;
	}

	/**
	 * The number of sample frames in the file.
	 */
	public static long getLength(AudioSource source)
	{
		return source.reader.numSamples;
	}
}
