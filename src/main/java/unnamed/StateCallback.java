package unnamed;

/**
 * Callback notified with a {@link MeterEvent}.
 */
public interface StateCallback {
    /**
     * Receives the MeterEvent passed by whoever notifies this callback.
     */
    void onStateChanged(MeterEvent event);
}
