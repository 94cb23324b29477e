package unnamed;

/**
 * Callback notified with a {@link StateEvent}.
 */
public interface StateCallback {
    /**
     * Receives the StateEvent passed by whoever notifies this callback.
     */
    void onStateChanged(StateEvent event);
}
