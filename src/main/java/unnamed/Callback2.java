package unnamed;

/**
 * Simple callback interface for delivering keyed events.
 */
public interface Callback2
{
    /**
     * Receives an event identified by eventKey together with the burner it concerns.
     */
    public void onEvent(String eventKey, DiscBurner burner);
}
