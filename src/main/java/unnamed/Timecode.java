package unnamed;

/**
 * A position as hours, minutes, seconds, frames and hundredths of a frame. The fields hold
 * magnitudes; the sign is kept in negative.
 */
public final class Timecode
{
	public boolean negative = false;
	public int hours = 0;
	public int minutes = 0;
	public int seconds = 0;
	public int frames = 0;
	public int subframes = 0;

	/**
	 * For example "01:02:03:04", "-00:00:01:12", and with drop frame "01:02:03;04".
	 */
	public final String toDisplayString(boolean dropFrame)
	{
		return (negative ? "-" : "") + twoDigits(hours) + ":" + twoDigits(minutes) + ":"
			+ twoDigits(seconds) + (dropFrame ? ";" : ":") + twoDigits(frames);
	}

	private static String twoDigits(int n)
	{
		return n < 10 ? "0" + n : String.valueOf(n);
	}
}
