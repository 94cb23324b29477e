/*
 * Shows one effect and watches both that effect's list and the global track list for removals.
 * When a MonitoredChangeEvent reports that the effect, or the owner of its list, has been removed,
 * or that the list has been cleared, the panel notifies its registered deletion listeners and then
 * empties itself. Listeners are held as keys of a WeakHashMap.
 */
package ralbedor.plugins;

import java.awt.LayoutManager;
import java.util.WeakHashMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import unnamed.LookPanel;
import unnamed.MonitoredChangeEvent;

import ralbedor.Wavelette;

public class EffectPanel extends LookPanel implements EffectDeletedListener, ChangeListener {
    /**
     * Listeners are keys with null values, so they are held weakly and can be garbage-collected
     * without being removed.
     */
    public WeakHashMap listeners = new WeakHashMap();
    public Effect effect;

    public EffectPanel(Effect e) {
        super();
        setBorderPadding(3);

        effect = e;
        // Only this constructor accepts an effect with a null effectsList; the other constructors
        // call addListener on it directly.
        if (effect.effectsList != null)
            effect.effectsList.addListener(this);
        Wavelette.trackList.addListener(this);
    }

    public EffectPanel(boolean doubleBuffer, Effect e) {
        super(doubleBuffer);
        setBorderPadding(3);

        effect = e;
        effect.effectsList.addListener(this);
        Wavelette.trackList.addListener(this);
    }

    public EffectPanel(LayoutManager layout, boolean doubleBuffer, Effect e) {
        super(layout, doubleBuffer);
        setBorderPadding(3);

        effect = e;
        effect.effectsList.addListener(this);
        Wavelette.trackList.addListener(this);
    }

    public EffectPanel(LayoutManager layout, Effect e) {
        super(layout);
        setBorderPadding(3);

        effect = e;
        effect.effectsList.addListener(this);
        Wavelette.trackList.addListener(this);
    }

    /**
     * A reused buffer; toArray puts the keys in it when they fit, and otherwise allocates a larger
     * array.
     */
    public EffectDeletedListener[] listenerSnapshot = new EffectDeletedListener[1];

    public Effect getEffect() {
        return effect;
    }

    //only tells registered listeners that the effect is going away; connections are not modified here.
    public void effectDeleted(Effect effect) {
        // Copying the keys first lets listeners register or unregister during the callbacks
        // without changing the set being iterated.
        listenerSnapshot = (EffectDeletedListener[]) listeners.keySet().toArray(listenerSnapshot);
        for (int i = 0; i < listenerSnapshot.length; i++)
            if (listenerSnapshot[i] != null) {
                listenerSnapshot[i].effectDeleted(effect);
                // Clearing each slot after its callback keeps the buffer from holding strong
                // references that would defeat the weak map.
                listenerSnapshot[i] = null;
            }

        removeAll();
        repaint();
    }

    public void addEffectDeletedListener(EffectDeletedListener listener) {
        listeners.put(listener, null);
    }

    public void removeEffectDeletedListener(EffectDeletedListener listener) {
        listeners.remove(listener);
    }

    public final void stateChanged(ChangeEvent e) {
        if (!(e instanceof MonitoredChangeEvent))
            return;

        MonitoredChangeEvent event = (MonitoredChangeEvent) e;
        switch (event.type) {
            case MonitoredChangeEvent.ChangeEvent_REMOVED:
                // Because && binds tighter than ||, this reads as (the list is non-null and
                // oldValue is its owner) or oldValue is this effect; both checks compare identity.
                if (effect.effectsList != null && event.oldValue == effect.effectsList.owner
                        || event.oldValue == effect)
                    effectDeleted(effect);
                break;
            case MonitoredChangeEvent.ChangeEvent_CLEARED:
                // A cleared list always treats the effect as deleted, whatever the event's values.
                effectDeleted(effect);
                break;
        }
    }
}
