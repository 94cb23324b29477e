package unnamed;

import java.util.Hashtable;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A Hashtable that notifies ChangeListeners after each mutation. Listeners are weak keys, so
 * registering one does not keep it alive.
 */
public final class MonitoredHashtable extends Hashtable 
implements ChangeListener, ViewChangeListener
{
	// Listeners are held weakly as keys
	public WeakHashMap listeners = null;
	// Allow us to avoid triggering our own events
	public boolean eventsEnabled = true;
	
	public String name = "Monitored Hash Table";
	
	public ChangeListener[] listenerSnapshot;
	
	public final String toString() {
		return name;
	}
	
	/** Create an empty MonitoredHashtable */
	public MonitoredHashtable() {
		listenerSnapshot = new ChangeListener[1];
		listeners = new WeakHashMap();
	}
	/** Create an empty MonitoredHashtable with size elements */
	public MonitoredHashtable(int size) {
		super(size);
		listenerSnapshot = new ChangeListener[1];
		listeners = new WeakHashMap();
	}
	public MonitoredHashtable(int size, ChangeListener k) {
		super(size);
		listenerSnapshot = new ChangeListener[1];
		listeners = new WeakHashMap();
		addChangeListener(k);
	}
	
	// Listeners are only weakly referenced
	public final void addChangeListener(ChangeListener listener) {
		// The listener is the key and the value is unused. Adding the same listener twice still
		// registers it once.
		listeners.put(listener, null);
	}
	
	// Forward events from nested tables to our own listeners
	public final void stateChanged(ChangeEvent e) {
		fireStateChanged(MonitoredChangeEvent.createDerived(e, this));
	}
	
	private void fireStateChanged(MonitoredChangeEvent e) {
		if (!eventsEnabled) return;
		
		// toArray reuses the array when it is large enough and allocates otherwise. The result is
		// kept for the next call.
		ChangeListener[] snapshot = (ChangeListener[])
						listeners.keySet().toArray(listenerSnapshot);
		// A nested event fired by a listener gets its own array while this one is in use.
		listenerSnapshot = new ChangeListener[1];
					
		for (int i = 0; i < snapshot.length; i++)
			if (snapshot[i] != null) {
				snapshot[i].stateChanged(e);
				// Clearing each slot drops the strong reference, so a weakly held listener can be
				// collected between events.
				snapshot[i] = null;
			}
		listenerSnapshot = snapshot;
	}
	
	public final void pauseEvents() {
		eventsEnabled = false;
	}
	public final void resumeEvents() {
		eventsEnabled = true;
		// just send an unknown event
		fireStateChanged(MonitoredChangeEvent.createUnknown(this));
	}
	/**
	 * Empties the table quietly before it is filled again; reset then tells the listeners.
	 */
	public final void clearItems() {
		pauseEvents();
		super.clear();
	}
	public final void reset() {
		resumeEvents();
	}
	public final void fireEvent(MonitoredChangeEvent e) {
		// Sending an explicit event re-enables events even after pauseEvents.
		eventsEnabled = true;
		fireStateChanged(e);
	}
	
	public final void clear() {
		super.clear();
		fireStateChanged(MonitoredChangeEvent.createCleared(this));
	}
	
	public final Object put(Object key, Object val) {
		Object result = super.put(key, val);
		// This fires on every put, including one that replaces a value with an equal one.
		fireStateChanged(MonitoredChangeEvent.createAdded(this, key, -1));
		return result;
	}
	
	public final void putAll(Map source) {
		super.putAll(source);
		fireStateChanged(MonitoredChangeEvent.createMultiAdded(this));
	}
	
	public final Object remove(Object key) {
		Object result = super.remove(key);
		// Removing an absent key fires nothing.
		if (result != null) {
			fireStateChanged(MonitoredChangeEvent.createRemoved(this, key, null, -1));
		}
		return result;
	}
}
