/*
 * Describes one disc drive with its list of speeds, and starts or cancels a burn job that reports
 * back through a listener. The speed list starts as 1 plus the even speeds up to the drive
 * maximum. updateSpeeds can replace it and keeps it sorted, so maxSpeed reads the last entry.
 */
package unnamed;

import java.io.File;
import java.util.Collections;
import java.util.Vector;

public final class DiscBurner
{
	public String					name, device;
	public boolean					isBurner, supportsDAO;
	public Vector					speeds;
	private TransportSession		app;
	public Callback2				listener;
	public Callback				burnJob;

	public DiscBurner(String name, String device, boolean isBurner, boolean supportsDAO, int maxSpeed, TransportSession app)
	{
		this.name = name;
		this.device = device;
		this.isBurner = isBurner;
		this.supportsDAO = supportsDAO;
		this.app = app;
		// For example, maxSpeed 7 gives [1, 2, 4, 6], while 1 or less gives just [1].
		speeds = new Vector();
		speeds.add(new Integer(1));
		if (maxSpeed > 1)
			for (int i = 2; i <= maxSpeed; i += 2)
				speeds.add(new Integer(i));
	}

	public final String toString()
	{
		String s = name + " @ " + device + " ( is Burner: " + isBurner + ", supportsDAO: " + supportsDAO + ", available speeds: [";
		for (int i = 0; i < speeds.size(); i++)
			if (i != 0)
				s += ", " + speeds.get(i);
			else
				s += speeds.get(i);
		s += "] ) ";
		return s;
	}

	/**
	 * A null or empty list yields 0.
	 */
	public final int maxSpeed()
	{
		if (speeds != null && speeds.size() != 0)
			return ((Integer) speeds.get(speeds.size() - 1)).intValue();
		else
			return 0;
	}

	private void setSpeeds(Vector s)
	{
		speeds.clear();
		speeds.addAll(s);
		Collections.sort(speeds);
	}

	public final void cancelBurn()
	{
		if (burnJob != null)
			burnJob.cancel();
	}

	public final void startBurn(int speed, Callback2 cb, ConnectionProperties cprops, File audio, boolean outForReal) throws UserError
	{
		// The listener is stored before the job starts, so later updateSpeeds messages reach this
		// caller.
		listener = cb;
		burnJob = new Callback(cprops, null, 4);
		burnJob.connect(app.transport, null, -1L, -1L);
		burnJob.start(speed, this, audio, 0, outForReal, 88200);
	}

	public final void updateSpeeds(String message, Vector speeds)
	{
		// An empty list leaves the current speeds unchanged, but the message is still passed on.
		if (speeds.size() > 0)
			setSpeeds(speeds);
		if (listener != null)
			listener.onEvent(message, this);
	}
}
