package unnamed;

/**
 * Told each time the audio engine's transport or recorder state changes.
 */
public interface Recordable {
    public void onServerStateChanged(Callback serverState);
}
