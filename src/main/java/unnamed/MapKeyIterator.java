package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.WeakHashMap;

/**
 * Iterates over a copy of a weak map's keys, so the map may change while the copy is walked. The
 * copy holds its keys strongly until the next load.
 */
public final class MapKeyIterator implements Iterator {
  private Object[] keys = new Object[0];
  private int next = 0;

  /**
   * Throws ConcurrentModificationException when the map changes while its keys are copied.
   */
  public final void loadKeys(WeakHashMap map) {
    keys = map.keySet().toArray();
    next = 0;
  }

  public final boolean hasNext() {
    return next < keys.length;
  }

  public final Object next() {
    if (next >= keys.length)
      throw new NoSuchElementException();
    return keys[next++];
  }
}
