package unnamed;

/**
 * Told by TargetParameterTracker when the target of an envelope generator has changed.
 */
public interface SelectorRefresher {
	public void refresh();
}
