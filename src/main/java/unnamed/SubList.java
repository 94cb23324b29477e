/*
 * Presents the positions from offset up to, but not including, end of a MonitoredList as a List
 * indexed from zero. Changes go through the parent's methods, so they fire its events and bump its
 * modCount, and end is moved here to match. Changes made to the parent directly do not move end.
 * Reads go straight to the parent's Vector.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class SubList implements List
{
	private final MonitoredList list;
	public final int offset;
	public int end;
	public static MonitoredList getParent(SubList sl) { return sl.list; }

	public SubList(MonitoredList list, int offset, int end)
	{
		this.list = list;
		this.offset = offset;
		this.end = end;
	}

	public final boolean add(Object object)
	{
		// Appends at relative index size, which is absolute position end.
		add(end - offset, object);
		return true;
	}
	
	public final void add(int index, Object element)
	{
		list.add(index + offset, element);
		++end;
	}
	
	public final boolean addAll(Collection collection)
	{
		// end is already absolute, so no offset is added here, unlike in the indexed overload.
		boolean ret = list.addAll(end, collection);
		end += collection.size();
		return ret;
	}

	public final boolean addAll(int index, Collection collection)
	{
		boolean ret = list.addAll(offset + index, collection);
		end += collection.size();
		return ret;
	}

	public final void clear()
	{
		// Each removal at offset shifts the next element into that slot: with offset 2 and end 5
		// this makes three remove(2) calls, each firing its own event.
		for (int i = 0; i < end - offset; ++i)
			list.remove(offset);
		end = offset;
	}

	public final boolean contains(Object object)
	{
		for (int i = offset; i < end; ++i)
			if (MonitoredList.getItems(list).get(i).equals(object))
				return true;
		return false;
	}

	public final boolean containsAll(Collection collection)
	{
		Iterator iter = collection.iterator();
		while (iter.hasNext())
		{
			if (!contains(iter.next()))
				return false;
		}
		return true;
	}

	public final Object get(int index)
	{
		return MonitoredList.getItems(list).get(index + offset);
	}

	public final int indexOf(Object object)
	{
		for (int i = offset; i < end; ++i)
			if (MonitoredList.getItems(list).get(i).equals(object))
				return i - offset;
		return -1;
	}
	
	public final boolean isEmpty()
	{
		if (offset == end)
			return true;
		return false;
	}
	
	public final Iterator iterator() { return listIterator(); }

	public final int lastIndexOf(Object object)
	{
		for (int i = end - 1; i >= offset; --i)
			if (MonitoredList.getItems(list).get(i).equals(object))
				return i - offset;
		return -1;
	}

	public final ListIterator listIterator() { return listIterator(0); }
	public final ListIterator listIterator(int index) { return new ListIterator2(this, offset + index, end); }

	public final boolean remove(Object object)
	{
		int index = indexOf(object);
		if (index == -1)
			return false;
		remove(index);
		return true;
	}

	public final Object remove(int index)
	{
		// end shrinks before the parent removes absolute position offset + index.
		--end;
		return list.remove(offset + index);
	}

	public final boolean removeAll(Collection collection)
	{
		Iterator iter = collection.iterator();
		boolean ret = false;
		while (iter.hasNext())
			ret |= remove(iter.next());
		return ret;
	}

	public final boolean retainAll(Collection collection)
	{
		boolean ret = false;
		int i = 0;
		// The bound is recomputed on each pass because remove lowers end. i advances only on a
		// kept element, since a removal shifts the next element into i: retaining {b} in [a, b, c]
		// removes a, keeps b, then removes c.
		while (i < end - offset) {
			if (collection.contains(get(i))) {
				++i;
			} else {
				remove(i);
				ret = true;
			}
		}
		return ret;
	}

	public final Object set(int index, Object element)
	{
		// Replaces in place, so end is unchanged.
		return list.set(offset + index, element);
	}

	public final int size()
	{
		return end - offset;
	}

	public final List subList(int fromIndex, int toIndex)
	{
		// The new view sits on the parent with absolute bounds, so its adds and removes do not
		// move this view's end.
		return new SubList(list, offset + fromIndex, offset + toIndex);
	}

	public final Object[] toArray()
	{
		Object[] array = new Object[size()];
		for (int i = 0; i < array.length; ++i)
			array[i] = get(i);
		return array;
	}

	public final Object[] toArray(Object[] array)
	{
		int size = size();

		// An array that is too small is replaced by a new one of the same component type; slots
		// past the last element are set to null.
		if (array.length < size) {
			Class clazz = array.getClass().getComponentType();
			array = (Object[])Array.newInstance(clazz, size);
		}
		
		for (int i = 0; i < size; ++i)
			array[i] = get(i);

		for (int i = size; i < array.length; ++i)
			array[i] = null;
		
		return array;
	}
}
