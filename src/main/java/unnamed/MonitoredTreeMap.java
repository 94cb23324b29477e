/*
 * Wraps a TreeMap so that put, remove and clear notify change listeners, using -1 as the index
 * because map entries have no position. Listeners are kept as keys of a WeakHashMap, so a listener
 * that nothing else references can be collected and then stops receiving events. The navigation
 * methods return null instead of throwing when no key qualifies. The range methods return
 * iterators over live views of the map. Event pausing works as in MonitoredList.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.WeakHashMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class MonitoredTreeMap implements ViewChangeListener
{
	private WeakHashMap listeners = new WeakHashMap();
	private TreeMap treeMap = new TreeMap();
	
	/**
	 * tailMap includes the key itself: with keys 1, 3, 5, ceilingKey(3) is 3 and ceilingKey(4) is
	 * 5, while ceilingKey(6) gets an empty view whose firstKey throws, giving null.
	 */
	public final Object ceilingKey(Object key)
	{
		try
		{
			SortedMap sm = treeMap.tailMap(key);
			return sm.firstKey();
		}
		catch (NoSuchElementException nsee)
		{
			return null;
		}
	}
	
	public final Object higherKey(Object key)
	{
		try
		{
			SortedMap sm = treeMap.tailMap(key);
			Object c = sm.firstKey();
			// When the key is present it heads the tail view and must be skipped: with keys 1, 3,
			// 5, higherKey(3) is 5, while higherKey(5) runs out on the second next and returns
			// null.
			if (!c.equals(key))
				return c;
			else
			{
				// Skip the key itself.
				Iterator iter = sm.keySet().iterator();
				iter.next();
				return iter.next();
			}
		}
		catch (NoSuchElementException nsee)
		{
			return null;
		}
	}

	public final Object lastKey2() { return (treeMap.size() == 0) ? null : treeMap.lastKey(); }
	public final Object first() { return (treeMap.size() == 0) ? null : treeMap.firstKey(); }

	public final Object lowerKey(Object key)
	{
		// headMap excludes the key, so with keys 1, 3, 5, lowerKey(3) is 1 and lowerKey(1) is
		// null.
		try { return treeMap.headMap(key).lastKey(); }
		catch (NoSuchElementException nsee) { return null; }
	}
	
	public final Object get(Object key)
	{
		return treeMap.get(key);
	}
	
	public final Object remove(Object key)
	{
		Object o = treeMap.remove(key);
		// TreeMap.remove returns null both for an absent key and for a key mapped to null, and
		// neither case fires an event.
		if(o != null) fireChange(MonitoredChangeEvent.createRemoved(this, o, null, -1));
		return o;
	}

	public final void removeRange(Object first, Object last)
	{
		// Removes through the key-set view's iterator, which edits the TreeMap directly, so no
		// per-key events fire; first is inclusive and last exclusive.
		Iterator iter = keysInRange(first, last);
		while (iter.hasNext())
		{
			iter.next();
			iter.remove();
		}
	}

	public final Object put(Object key, Object value)
	{
		Object o = treeMap.put(key, value);
		// Replacing a non-null value reports a change with the old and new values; a new key, or
		// one previously mapped to null, reports an addition.
		if(o != null) fireChange(MonitoredChangeEvent.createChanged(this, o, value, -1));
		else fireChange(MonitoredChangeEvent.createAdded(this, value, -1));
		return o;
	}

	// Iterator for all objects.
	public final Iterator values2()
	{
		return treeMap.values().iterator();
	}

	public final Iterator valuesInRange(Object first2, Object last2)
	{
		Object first = first2, last = last2;
		// A null start means the first key; if the map is empty it stays null, and the whole
		// (empty) map is iterated instead of calling subMap with null.
		if (first == null) first = first();
		
		if (first == null) return treeMap.values().iterator();
		else if (last == null) return treeMap.tailMap(first).values().iterator();
		else return treeMap.subMap(first, last).values().iterator();
	}

	public final Iterator keysInRange(Object first2, Object last2)
	{
		Object first = first2, last = last2;
		if (first == null) first = first();
		
		if (first == null) return treeMap.keySet().iterator();
		else if (last == null) return treeMap.tailMap(first).keySet().iterator();
		else return treeMap.subMap(first, last).keySet().iterator();
	}

	public final Iterator keys()
	{
		return treeMap.keySet().iterator();
	}
	
	// Remove all objects.	
	public final void clear()
	{
		treeMap.clear();
		fireChange(MonitoredChangeEvent.createCleared(this));
	}

	public final int size() { return treeMap.size(); }

	/////////////////////////////
	// ChangeListener Interface
	/////////////////////////////
	public final void addChangeListener(ChangeListener listener)
	{
		listeners.put(listener, null);
	}
	public final void removeChangeListener(ChangeListener listener)
	{
		listeners.remove(listener);
	}
	public final void stateChanged(ChangeEvent e)
	{
		fireChange(MonitoredChangeEvent.createDerived(e, this));
	}
	public final void fireChange(MonitoredChangeEvent e)
	{
		if (!eventsEnabled)
			return;

		// Copies the listeners first so a listener that adds or removes listeners while handling
		// the event does not disturb the loop; null entries are skipped.
		Object[] objs = listeners.keySet().toArray();
		for (int i = 0; i < objs.length; ++i)
		{
			if (objs[i] != null)
			{
				((ChangeListener)objs[i]).stateChanged(e);
				objs[i] = null;
			}
		}
	}

	public boolean eventsEnabled = true;
	public final void disableEvents() { eventsEnabled = false; }
	public final void enableEvents()
	{
		eventsEnabled = true;
		fireChange(MonitoredChangeEvent.createUnknown(this));
	}
	public final void enableAndFire(MonitoredChangeEvent e)
	{
		eventsEnabled = true;
		fireChange(e);
	}

	public final String toString()
	{
		return "MonitoredTree: " + treeMap;
	}
}
