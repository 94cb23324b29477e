package unnamed;

/**
 * Told by a Fade when it leaves its track.
 */
public interface FadeListener {
    void fadeChanged();
}
