/*
 * Walks a MonitoredList forward and fails fast. It records the list's modCount on creation and
 * throws ConcurrentModificationException once the count changes by any route other than its own
 * remove. cursor, lastRet and expectedModCount are public so SnapshotIterator can move and resync
 * them.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class MonitoredListIterator implements Iterator
{
	private final MonitoredList list;
	public int cursor;
	public int lastRet;
	public int expectedModCount;

	private MonitoredListIterator(MonitoredList list)
	{
		this.list = list;
		this.cursor = 0;
		this.lastRet = -1;
		this.expectedModCount = MonitoredList.getModCount(list);
	}
	
	public boolean hasNext()
	{
		// Compares with the live size and does not check for modification; next does.
		if (cursor != list.size())
			return true;
		return false;
	}

	public Object next()
	{
		checkForComodification();
		try {
			Object next = list.get(cursor);
			lastRet = cursor++;
			return next;
		} catch(IndexOutOfBoundsException e) {
			checkForComodification();
			throw new NoSuchElementException();
		}
	}

	public void remove()
	{
		if(lastRet == -1) {
			throw new IllegalStateException();
		}
		checkForComodification();

		try
		{
			// Removes through the list, so an event fires and modCount changes.
			list.remove(lastRet);
			// After next, lastRet is cursor - 1, so the cursor steps back with the shifted
			// elements: if next returned index 2, cursor is 3, and after the removal it is 2.
			if (lastRet < cursor)
				--cursor;
			lastRet = -1;
			expectedModCount = MonitoredList.getModCount(list);
		}
		catch(IndexOutOfBoundsException e)
		{
			throw new ConcurrentModificationException();
		}
	}

	public final void checkForComodification()
	{
		if (MonitoredList.getModCount(list) != expectedModCount)
			throw new ConcurrentModificationException();
	}

	// The token is unused; callers pass null.
	public MonitoredListIterator(MonitoredList list, AccessToken token)
	{
		this(list);
	}
}
