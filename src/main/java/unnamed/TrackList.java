/*
 * Holds the project's tracks in a monitored list and keeps soloCount equal to the number of tracks
 * with solo set. Every add, insert, remove, set and clear override adjusts that count and
 * increments changeCount by zero, and both parameters are registered with a ParameterRefresher.
 * recalculateSolo rebuilds the count from scratch and pushes solo state down each soloed track's
 * chain of output voices. The list also makes unique track names, picks unused audio file names,
 * and saves to and loads from XML elements.
 */
package unnamed;

import java.io.File;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import org.jdom.Element;

public final class TrackList extends MonitoredList
{
	public DoubleParameter		soloCount	= new DoubleParameter();
	public DoubleParameter		changeCount	= new DoubleParameter();
	private ParameterRefresher	soloPropagator;

	public TransportSession		project;
	public boolean					suspended		= false;
	public boolean					recalculating	= false;

	public TrackList(TransportSession proj)
	{
		super(20);
		project = proj;
		soloPropagator = new ParameterRefresher(soloCount);
		soloPropagator.register(changeCount);
	}

	// Recounts the soloed tracks and passes solo state on to their output voices.
	public final void recalculateSolo()
	{
		// recalculating is true only while the counts are being rebuilt.
		recalculating = true;
		soloCount.setIndex(0);
		for (int i = 0; i < size(); i++)
		{
			((Track2) get(i)).resetSolo();
		}
		soloCount.setIndex(0);
		for (int i = 0; i < size(); i++)
		{
			Track2 track;
			if ((track = (Track2) get(i)).solo.isPositive(0))
			{
				soloCount.increment(1);
				// Every voice down the output chain gets one increment per soloed source, e.g. two
				// soloed tracks feeding one bus leave the bus at 2.
				while ((track = track.getOutputVoice2()) != null)
					track.soloState.increment(1);
			}
		}
		recalculating = false;
		changeCount.setIndex(0);
	}

	public final Track2 addTrack(String name, int channels, int level)
	{
		Track2 track;
		add(track = new Track2(this, name, level, channels));
		return track;
	}

	public final String uniqueTrackName(String toMatch)
	{
		String test = toMatch;
		if (toMatch == null || toMatch.equals(""))
			test = "New Track";

		String root = test;
		String rootPad = root + " ";
		// Numbering starts at 2, so if "Drums" is taken the result is "Drums 2", then "Drums 3"; a
		// null or empty name starts from "New Track".
		int i = 2;
		while (findTrack(test) != null)
			test = rootPad + i++;

		return test;
	}

	public static File trackFile(Track2 track) throws UserError
	{
		String name = BackupFile.toFileName(track.name);
		File parent;
		// The AudioFiles folder under the working directory must already exist.
		if (!((parent = new File(System.getProperty("user.dir"), "AudioFiles"))).isDirectory())
			throw new UserError(5, "File name: " + parent);
		File result;

		// Takes the first index where neither the audio file nor its .ovrv companion exists, e.g.
		// "Vox-001.aiff" when "Vox-000.aiff" is taken.
		for (int i = 0;; ++i)
			if (!((result = new File(parent, name + "-" + padIndex(i) + ".aiff"))).exists() && !new File(parent, name + "-" + padIndex(i) + ".aiff" + ".ovrv").exists())
				break;

		return result;
	}

	private static String padIndex(int index)
	{
		// Pads to three digits, so 7 gives "007" and 42 gives "042"; four or more digits are left
		// as they are.
		if (index < 0)
			index = -index;
		String result;
		switch ((result = "" + index).length())
		{
		case 0:
			result = "000";
			break;
		case 1:
			result = "00" + result;
			break;
		case 2:
			result = "0" + result;
			break;
		}
		return result;
	}

	public final void suspend()
	{
		suspended = true;
	}

	public final void resume()
	{
		suspended = false;
	}

	public final void deleteTrack(int trackNum)
	{
		((Track2) get(trackNum)).clearEvents();
		remove(trackNum);
	}

	public final void removeTrack(Track2 track)
	{
		// Finds the first track with the same name.
		deleteTrack(indexOfTrack(track.name));
	}

	public final Track2 findTrack(String name)
	{
		Enumeration tracks = elements();
		Track2 track;
		while (tracks.hasMoreElements())
			if ((track = (Track2) tracks.nextElement()).name.equals(name))
				return track;
		return null;
	}

	public final Element toElement()
	{
		Element element = new Element("TrackList");

		for (int i = 0; i < size(); i++)
			element.addContent(((Track2) elementAt(i)).toElement());

		return element;
	}

	public final void loadTrackList(Element section, boolean useExisting) throws UserError
	{
		if (section == null)
			throw new UserError(53, "Invalid or null element in TrackList Section");

		if (!section.getName().equals("TrackList"))
			throw new UserError(53, "Not a TrackList element: " + section.getName());

		Iterator iter = section.getChildren("Track").iterator();

		// Listeners hear nothing while tracks are added; the solo state is then rebuilt from the
		// loaded tracks.
		disableEvents();
		while (iter.hasNext())
			add(new Track2(this, (Element) iter.next(), useExisting));
		enableEvents();
		recalculateSolo();
	}

	public final int indexOfTrack(String name)
	{
		for (int i = 0; i < size(); i++)
			if (((Track2) get(i)).name.equals(name))
				return i;
		return -1;
	}

	public final Track2 trackAt(int index)
	{
		return (Track2) get(index);
	}

	/**
	 * Tells the listeners that the tracks' settings have changed.
	 */
	public final void refresh()
	{
		fireChange(MonitoredChangeEvent.createUnknown(this));
	}

	/**
	 * Turns events back on after a load that stopped part way, telling the listeners of an
	 * unknown change.
	 */
	public final void reset()
	{
		enableAndFire(MonitoredChangeEvent.createUnknown(this));
	}

	public final void add(int index, Object o)
	{
		// Routed through insertAt so a soloed track is counted once.
		insertAt(o, index);
	}

	public final boolean add(Object o)
	{
		boolean result = super.add(o);
		if (((Track2) o).solo.isPositive(0))
		{
			soloCount.increment(1);
			// changeCount goes up by zero wherever soloCount moves.
			changeCount.increment(0);
		}
		return result;
	}

	public final void insertAt(Object o, int index)
	{
		super.insertAt(o, index);
		if (((Track2) o).solo.isPositive(0))
		{
			soloCount.increment(1);
			changeCount.increment(0);
		}
	}

	public final boolean addAll(Collection c)
	{
		// Soloed members of c are counted after the add and added to soloCount in one step.
		boolean result = super.addAll(c);
		Iterator iterator;
		int solo = 0;
		for (iterator = c.iterator(); iterator.hasNext();)
			if (((Track2) iterator.next()).solo.isPositive(0))
				solo++;
		soloCount.increment(solo);
		changeCount.increment(0);
		return result;
	}

	public final boolean addAll(int index, Collection c)
	{
		boolean result = super.addAll(index, c);
		Iterator iterator;
		int solo = 0;
		for (iterator = c.iterator(); iterator.hasNext();)
			if (((Track2) iterator.next()).solo.isPositive(0))
				solo++;
		soloCount.increment(solo);
		changeCount.increment(0);
		return result;
	}

	public final void clear()
	{
		int solo = 0;
		Iterator iterator;
		for (iterator = iterator(); iterator.hasNext();)
			if (((Track2) iterator.next()).solo.isPositive(0))
				solo++;
		// After subtracting the list's soloed tracks the count should be zero; any other value is
		// reported as a UserError without throwing.
		soloCount.increment(-solo);
		changeCount.increment(0);
		if (soloCount.asInt(0) != 0)
			new UserError(44, "(1) soloCount is invalid (" + soloCount.asInt(0) + ")").reportDefault();
		// Calls the superclass clearItems directly, bypassing this class's own recount.
		super.clearItems();
	}

	public final Object remove(int index)
	{
		Object result;
		if (((Track2) (result = super.remove(index))).solo.isPositive(0))
		{
			soloCount.increment(-1);
			changeCount.increment(0);
		}
		return result;
	}

	public final boolean remove(Object o)
	{
		boolean result;
		// The count changes only if the track was actually in the list.
		if ((result = super.remove(o)) && ((Track2) o).solo.isPositive(0))
		{
			soloCount.increment(-1);
			changeCount.increment(0);
		}
		return result;
	}

	public final boolean removeAll(Collection collection)
	{
		Iterator iterator;
		int solo = 0;
		// Solos are counted over the collection passed in, before anything is removed.
		for (iterator = collection.iterator(); iterator.hasNext();)
			if (((Track2) iterator.next()).solo.isPositive(0))
				solo++;
		boolean result;
		result = super.removeAll(collection);
		soloCount.increment(-solo);
		changeCount.increment(0);
		return result;
	}

	public final void clearItems()
	{
		int solo = 0;
		Iterator iterator;
		for (iterator = iterator(); iterator.hasNext();)
			if (((Track2) iterator.next()).solo.isPositive(0))
				solo++;
		soloCount.increment(-solo);
		changeCount.increment(0);
		if (soloCount.asInt(0) != 0)
			new UserError(44, "(2) soloCount is invalid (" + soloCount.asInt(0) + ")").reportDefault();
		super.clearItems();
	}

	public final boolean retainAll(Collection c)
	{
		throw new UnsupportedOperationException("TrackList:retainAll");
	}

	public final Object set(int index, Object o)
	{
		// The net change is the old track's solo taken away and the new one's added, e.g. soloed
		// replaced by unsoloed gives -1, and both soloed gives 0 with no update.
		Object result = super.set(index, o);
		int change = 0;
		if (((Track2) result).solo.isPositive(0))
			change--;
		if (((Track2) o).solo.isPositive(0))
			change++;
		if (change != 0)
		{
			soloCount.increment(change);
			changeCount.increment(0);
		}
		return result;
	}

	public final void replaceAt(Object o, int index)
	{
		// Same counting as set, without returning the replaced track.
		Object result = super.set(index, o);
		int change = 0;
		if (((Track2) result).solo.isPositive(0))
			change--;
		if (((Track2) o).solo.isPositive(0))
			change++;
		if (change != 0)
		{
			soloCount.increment(change);
			changeCount.increment(0);
		}
	}
}
