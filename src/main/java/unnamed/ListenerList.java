package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * Keys are weak, so a listener with no other reference may drop out without remove. Values are
 * always null.
 */
public final class ListenerList {
  public WeakHashMap entries = new WeakHashMap();
  
  public final void add(Object o) {
    entries.put(o, null);
  }
  
  public final void remove(Object o) {
    entries.remove(o);
  }
  
  /**
   * Retries without limit until the keys are copied without a concurrent change. Every call
   * returns a fresh iterator.
   */
  public final Iterator iterator() {
    MapKeyIterator it = new MapKeyIterator();
    while (true) {
      try {
        it.loadKeys(entries);
      } catch (ConcurrentModificationException e) {
        System.out.println("WARNING: ConcurrentModificationException Occurred. Retrying...");
        ExceptionPrintStream.printThrowable(e);
        continue;
      }
      return it;
    }
  }
  
  public final Object[] toArray2() {
    return entries.keySet().toArray();
  }

  public MapKeyIterator safeIterator = new MapKeyIterator();

  /**
   * Like iterator(), this builds a fresh iterator on each call.
   */
  public static Iterator iteratorFor(WeakHashMap map) {
    MapKeyIterator it = new MapKeyIterator();
    while (true) {
      try {
        it.loadKeys(map);
        return it;
      } catch (ConcurrentModificationException e) {
        System.out.println("WARNING: ConcurrentModificationException Occurred. Retrying...");
        ExceptionPrintStream.printThrowable(e);
      }
    }
  }
}
