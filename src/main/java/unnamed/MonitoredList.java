/*
 * Keeps a list in a Vector and reports each mutation to registered ChangeListeners as a
 * MonitoredChangeEvent naming the kind of change, the elements and, where one exists, the index.
 * Each mutating call also bumps modCount, which the iterators and SubList views read through the
 * static accessors to detect changes made behind their backs. Events can be paused with
 * disableEvents and resumed with enableEvents or enableAndFire. The class is itself a
 * ChangeListener, so it can be registered on another source and passes that source's events on as
 * derived events of its own.
 */
package unnamed;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.RandomAccess;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MonitoredList implements List, RandomAccess, ChangeListener, ViewChangeListener
{
	private final Vector items;
	/**
	 * Counts structural and value changes; iterators compare it with the value they last saw and
	 * throw ConcurrentModificationException on a mismatch.
	 */
	private int modCount = 0;
	
	private final ListenerList listeners = new ListenerList();
	
	public MonitoredList() { items = new Vector(); }
	public MonitoredList(int initialCapacity) { items = new Vector(initialCapacity); }

	public final void addChangeListener(ChangeListener listener) { listeners.add(listener); }
	public final void removeChangeListener(ChangeListener listener) { listeners.remove(listener); }
	public final void addListener(ChangeListener listener) { addChangeListener(listener); }
	public final void removeListener(ChangeListener listener) { removeChangeListener(listener); }
	/**
	 * Wraps the incoming event so listeners of this list see it as coming from here, which lets
	 * lists be chained.
	 */
	public void stateChanged(ChangeEvent e) { fireChange(MonitoredChangeEvent.createDerived(e, this)); }
	public final void fireChange(MonitoredChangeEvent e)
	{
		// While disabled, events are dropped rather than queued; enableEvents then sends one
		// unknown-change event so listeners can resync with whatever changed meanwhile.
		if (!eventsEnabled)
			return;

		Iterator iter = listeners.iterator();
		while (iter.hasNext())
			((ChangeListener)iter.next()).stateChanged(e);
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

	public void add(int index, Object object)
	{
		items.add(index, object);
		++modCount;
		// Listeners run after the insert and the modCount bump, so they see the new contents.
		fireChange(MonitoredChangeEvent.createAdded(this, object, index));
	}

	public boolean add(Object object)
	{
		boolean modified = items.add(object);
		++modCount;
		// The appended element sits in the last slot, e.g. index 3 when the list grows from 3 to 4
		// items.
		fireChange(MonitoredChangeEvent.createAdded(this, object, items.size() - 1));
		return modified;
	}

	public void insertAt(Object object, int index)
	{
		items.insertElementAt(object, index);
		++modCount;
		fireChange(MonitoredChangeEvent.createAdded(this, object, index));
	}

	public boolean addAll(Collection objects)
	{
		boolean modified = items.addAll(objects);
		++modCount;
		// Bulk changes report no indices, only that several elements were added.
		fireChange(MonitoredChangeEvent.createMultiAdded(this));
		return modified;
	}

	public boolean addAll(int index, Collection objects)
	{
		boolean modified = items.addAll(index, objects);
		++modCount;
		fireChange(MonitoredChangeEvent.createMultiAdded(this));
		return modified;
	}

	public void clear()
	{
		items.clear();
		++modCount;
		fireChange(MonitoredChangeEvent.createCleared(this));
	}

	public Object remove(int index)
	{
		Object removed = items.remove(index);
		++modCount;
		// The event carries the element that slid into the freed slot, or null when the last one
		// was removed: in [a, b, c], remove(1) reports b and c, and remove(2) reports c and null.
		if (index < items.size())
			fireChange(MonitoredChangeEvent.createRemoved(this, removed, items.get(index), index));
		else
			fireChange(MonitoredChangeEvent.createRemoved(this, removed, null, index));
		return removed;
	}

	public boolean remove(Object object)
	{
		// The index is taken before the removal because the element is gone afterwards; both calls
		// find the first equal element, so they agree.
		int indexOf = items.indexOf(object);
		boolean modified = items.remove(object);
		// The count is bumped whether or not an element matched; only the event depends on the
		// match.
		++modCount;
		// Don't notify observers if nothing to remove.
		if (modified)
		{
			if (indexOf < items.size())
				fireChange(MonitoredChangeEvent.createRemoved(this, object, items.get(indexOf), indexOf));
			else
				fireChange(MonitoredChangeEvent.createRemoved(this, object, null, indexOf));
		}
		return modified;
	}

	public boolean removeAll(Collection objects)
	{
		boolean modified = items.removeAll(objects);
		++modCount;
		// Fires even when nothing was removed, whereas retainAll below fires only on a change.
		fireChange(MonitoredChangeEvent.createMultiRemoved(this));
		return modified;
	}

	public void clearItems()	
	{
		items.removeAllElements();
		++modCount;
		fireChange(MonitoredChangeEvent.createCleared(this));
	}

	public boolean retainAll(Collection objects)
	{
		boolean modified = items.retainAll(objects);
		++modCount;
		if (modified)
			fireChange(MonitoredChangeEvent.createMultiRemoved(this));
		return modified;
	}

	public Object set(int index, Object object)
	{
		Object removed = items.set(index, object);
		++modCount;
		// Reported as a change carrying both the old and the new value at that index.
		fireChange(MonitoredChangeEvent.createChanged(this, removed, object, index));
		return removed;
	}
	public void replaceAt(Object newValue, int index)
	{
		Object removed = items.set(index, newValue);
		++modCount;
		fireChange(MonitoredChangeEvent.createChanged(this, removed, newValue, index));
	}
	public boolean contains(Object object) { return items.contains(object); }
	public final void copyInto(Object[] anArray) { items.copyInto(anArray); }
	public final Object elementAt(int index) { return items.elementAt(index); }
	public final Enumeration elements() { return items.elements(); }

	public Object get(int index) { return items.get(index); }
	
	
	// Accessors for the iterators.
	public static int getModCount(MonitoredList ml) { return ml.modCount; }
	/**
	 * Returns the backing Vector itself, so reads made through it by SubList bypass events and
	 * modCount.
	 */
	public static Vector getItems(MonitoredList ml) { return ml.items; }
	
	public int indexOf(Object object)
	{
		return items.indexOf(object);
	}
	/**
	 * List iterator over part or all of the list, beginning at start; end is an exclusive bound,
	 * or -1 to run to the list's current size.
	 */
	public class SnapshotIterator extends MonitoredListIterator implements ListIterator
	{
		private final MonitoredList list;
		public int end;

		public SnapshotIterator(int start, int end)
		{
			super(MonitoredList.this, null);
			list = MonitoredList.this;
			this.cursor = start;
			this.end = end;
		}

		public boolean hasNext()
		{
			if (end == -1)
			{
				return super.hasNext();
			}
			else if (cursor < end)
				return true;
			return false;
		}

		public boolean hasPrevious()
		{
			if (cursor != 0)
				return true;
			return false;
		}

		public Object previous()
		{
			// Checked first so a concurrent change is reported as such rather than as whatever the
			// read throws.
			checkForComodification();
			try
			{
				int i = cursor - 1;
				Object o = list.get(i);
				cursor = i;
				lastRet = i;
				return o;
			}
			catch (IndexOutOfBoundsException e)
			{
				// Rechecked after a failed read so an out-of-range index caused by a concurrent
				// change surfaces as ConcurrentModificationException instead of
				// NoSuchElementException.
				checkForComodification();
				throw new NoSuchElementException();
			}
		}

		public int nextIndex()
		{
			return cursor;
		}

		public int previousIndex()
		{
			return cursor - 1;
		}

		public void set(Object o)
		{
			if (lastRet == -1)
				throw new IllegalStateException();
			checkForComodification();

			try
			{
				// Writes through the list, so an event fires and modCount changes.
				// Re-reading modCount keeps this iterator valid.
				list.set(lastRet, o);
				expectedModCount = MonitoredList.getModCount(list);
			}
			catch (IndexOutOfBoundsException e)
			{
				throw new ConcurrentModificationException();
			}
		}

		public void add(Object o)
		{
			checkForComodification();

			try
			{
				// Inserts before the cursor and steps past it, so the next call to next returns
				// the element that followed; a positive bound grows by one to keep covering the
				// same range.
				list.add(cursor++, o);
				if (end > 0)
					++end;
				// Cleared so that set and remove need a fresh next or previous first.
				lastRet = -1;
				expectedModCount = MonitoredList.getModCount(list);
			}
			catch (IndexOutOfBoundsException e)
			{
				throw new ConcurrentModificationException();
			}
		}
		
		public void remove()
		{
			super.remove();
			// Shrinks a positive bound to match the element removed inside it.
			if (end > 0)
				--end;
		}
	};

	public Iterator iterator() { return new MonitoredListIterator(this, null); }
	public int size() { return items.size(); }
	public boolean containsAll(Collection objects) { return items.containsAll(objects); }
	public boolean isEmpty() { return items.isEmpty(); }
	public int lastIndexOf(Object object) { return items.lastIndexOf(object); }

	/**
	 * Unbounded, so iteration follows the list's size as it grows or shrinks through this
	 * iterator.
	 */
	public ListIterator listIterator() { return new SnapshotIterator(0, -1); }
	public ListIterator listIterator(int index) { return new SnapshotIterator(index, -1); }
	/**
	 * Returns a view that writes through this list, so its changes fire events here too.
	 */
	public List subList(int start, int end) { return new SubList(this, start, end); }

	public Object[] toArray() { return items.toArray(); }
	public Object[] toArray(Object[] objects) { return items.toArray(objects); }
}
