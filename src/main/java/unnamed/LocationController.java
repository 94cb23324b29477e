package unnamed;

import java.util.Iterator;
import java.util.Map;

import javax.swing.KeyStroke;

/**
 * Joins the memory locations to the key bindings: once the bindings are set up at startup, the
 * key-strokes of the locations already loaded are bound to them.
 */
public final class LocationController {

    public static LocationController instance;

    private final LocationManager manager;

    public LocationController(LocationManager manager, TransportSession session) {
        this.manager = manager;
    }

    public final void initialize() {
        for (Iterator i = LocationManager.getKeyStrokeMap(manager).entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry)i.next();
            KeyStroke key = (KeyStroke)entry.getKey();
            KeyBindings.register(key, key.toString(), (ShortcutAction)entry.getValue(), true);
        }
    }
}
