/*
 * Callback interface for clip additions, removals, changes and moves in a TransportSession;
 * clipMoved also receives oldStart.
 */
package unnamed;

public interface ClipListener {
	public abstract void clipAdded(TransportSession session);
	public abstract void clipRemoved(TransportSession session);
	public abstract void clipChanged(TransportSession session);
	public abstract void clipMoved(TransportSession session, long oldStart);
}
