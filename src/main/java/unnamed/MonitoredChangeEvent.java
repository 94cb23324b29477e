/*
 * A ChangeEvent with a type code and optional old and new values, indices and a name. These
 * describe how a collection or a named element changed. The constructor is private, so each
 * instance comes from a create method that fills only the fields its type uses; other fields stay
 * null or 0. DERIVED re-issues an earlier event under a new source and keeps the original in
 * derivedFrom. toString renders a short summary for each type.
 */
package unnamed;

import javax.swing.event.ChangeEvent;

public final class MonitoredChangeEvent extends ChangeEvent {
  /**
   * Type codes 0 to 8 describe direct changes; 100 marks a wrapped event.
   */
  public static final int ChangeEvent_UNKNOWN = 0;
  public static final int ChangeEvent_ADDED = 1;
  public static final int ChangeEvent_MULTI_ADDED = 2;
  public static final int ChangeEvent_REMOVED = 3;
  public static final int ChangeEvent_MULTI_REMOVED = 4;
  public static final int ChangeEvent_CLEARED = 5;
  public static final int ChangeEvent_CHANGED = 6;
  public static final int ChangeEvent_RENAMED = 7;
  public static final int ChangeEvent_REORDERED = 8;

  // wraps another ChangeEvent that is passed on from a new source
  public static final int ChangeEvent_DERIVED = 100;

  /**
   * Public and assignable, so any int can end up here; values outside the constants fall to
   * toString's default case.
   */
  public int type;
  public ChangeEvent derivedFrom;
  /**
   * Set only by createRenamed and read only by toString.
   */
  private String propertyName;
  public Object oldValue, newValue;
  public String newName;
  /**
   * index is the position before the change and newIndex the position after. Only REORDERED can
   * make them differ, e.g. moving an element from 2 to 5 gives index 2 and newIndex 5; the other
   * creators store one value in both.
   */
  public int index;
  public int newIndex;

  private MonitoredChangeEvent(Object source, ChangeEvent derivedFrom, int type) {
    super(source);
    this.derivedFrom = derivedFrom;
    this.type = type;
  }

  // all constructor methods are static methods
  public static MonitoredChangeEvent createUnknown(Object source) {
    return new MonitoredChangeEvent(source, null, ChangeEvent_UNKNOWN);
  }
  /**
   * For an addition, index is also set to newIndex, so code that reads only index still gets the
   * position.
   */
  public static MonitoredChangeEvent createAdded(Object source, Object newValue, int newIndex) {
    MonitoredChangeEvent e = new MonitoredChangeEvent(source, null, ChangeEvent_ADDED);
    e.newValue = newValue;
    e.newIndex = newIndex;
    e.index = newIndex;
    return e;
  }
  public static MonitoredChangeEvent createMultiAdded(Object source) {
    return new MonitoredChangeEvent(source, null, ChangeEvent_MULTI_ADDED);
  }
  /**
   * Removal also records a newValue alongside the removed oldValue; both indices get oldIndex.
   */
  public static MonitoredChangeEvent createRemoved(Object source, Object oldValue, Object newValue, int oldIndex) {
    MonitoredChangeEvent e = new MonitoredChangeEvent(source, null, ChangeEvent_REMOVED);
    e.oldValue = oldValue;
    e.newValue = newValue;
    e.index = oldIndex;
    e.newIndex = oldIndex;
    return e;
  }
  public static MonitoredChangeEvent createMultiRemoved(Object source) {
    return new MonitoredChangeEvent(source, null, ChangeEvent_MULTI_REMOVED);
  }
  public static MonitoredChangeEvent createCleared(Object source) {
    return new MonitoredChangeEvent(source, null, ChangeEvent_CLEARED);
  }
  public static MonitoredChangeEvent createChanged(Object source, Object oldValue, Object newValue, int index) {
    MonitoredChangeEvent e = new MonitoredChangeEvent(source, null, ChangeEvent_CHANGED);
    e.oldValue = oldValue;
    e.newValue = newValue;
    e.index = index;
    e.newIndex = index;
    return e;
  }
  /**
   * The same value goes into oldValue and newValue; newName and propertyName describe what
   * changed.
   */
  public static MonitoredChangeEvent createRenamed(Object source, String propertyName, String newName, Object value, int index) {
    MonitoredChangeEvent e = new MonitoredChangeEvent(source, null, ChangeEvent_RENAMED);
    e.propertyName = propertyName;
    e.newName = newName;
    e.oldValue = value;
    e.newValue = value;
    e.index = index;
    e.newIndex = index;
    return e;
  }
  public static MonitoredChangeEvent createReordered(Object source, Object oldValue, Object newValue, int index, int newIndex) {
    MonitoredChangeEvent e = new MonitoredChangeEvent(source, null, ChangeEvent_REORDERED);
    e.newValue = newValue;
    e.oldValue = oldValue;
    e.index = index;
    e.newIndex = newIndex;
    return e;
  }
  /**
   * Only the new source and derivedFrom are set; type, values and indices of the wrapped event
   * stay in sourceEvent.
   */
  public static MonitoredChangeEvent createDerived(ChangeEvent sourceEvent, Object newSource) {
    return new MonitoredChangeEvent(newSource, sourceEvent, ChangeEvent_DERIVED);
  }

  /**
   * source is non-null here because EventObject's constructor rejects a null source.
   */
  public final String toString() {
    switch(type) {
    case ChangeEvent_UNKNOWN:
      return "MonitoredChangeEvent(Unknown)["+source.toString()+"]";
    case ChangeEvent_ADDED:
      return "MonitoredChangeEvent(added: "+newValue+")"+"["+source.toString()+"]";
    case ChangeEvent_MULTI_ADDED:
      return "MonitoredChangeEvent(Multi elts added)["+source.toString()+"]";
    case ChangeEvent_REMOVED:
      return "MonitoredChangeEvent(removed: "+oldValue+")"+"["+source.toString()+"]";
    case ChangeEvent_MULTI_REMOVED:
      return "MonitoredChangeEvent(multi elts rem)["+source.toString()+"]";
    case ChangeEvent_CLEARED:
      return "MonitoredChangeEvent(set cleared)["+source.toString()+"]";
    case ChangeEvent_CHANGED:
      return "MonitoredChangeEvent(changed:"+oldValue+"->"+newValue+")"+"["+source.toString()+"]";
    case ChangeEvent_RENAMED:
      return "MonitoredChangeEvent(name:"+propertyName+"->"+newName+")"+"["+source.toString()+"]";
    case ChangeEvent_REORDERED:
      // The reorder summary shows neither values nor indices.
      return "MonitoredChangeEvent(reorder)["+source.toString()+"]";
    case ChangeEvent_DERIVED:
      return "MonitoredChangeEvent(DERIVED:"+derivedFrom+")"+"["+source.toString()+"]";
    default:
      return "MonitoredChangeEvent(INTERNAL ERROR DETERMINING TYPE)["+source.toString()+"]";
    }
  }
}
