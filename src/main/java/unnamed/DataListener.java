package unnamed;

import java.util.EventListener;

/**
 * Marker {@link EventListener} interface.
 */
public interface DataListener extends EventListener {}
