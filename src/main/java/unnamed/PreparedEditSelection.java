package unnamed;

/**
 * The choices of an insert dialog: where the insert starts and its snap, loop and fade options.
 */
public final class PreparedEditSelection
{
	public final Options options;
	public final boolean snap, loop, fade;

	public PreparedEditSelection(long startTime, boolean snap, boolean loop, boolean fade)
	{
		this.options = new Options(startTime);
		this.snap = snap;
		this.loop = loop;
		this.fade = fade;
	}

	public static final class Options
	{
		public final long startTime;

		public Options(long startTime)
		{
			this.startTime = startTime;
		}
	}
}
