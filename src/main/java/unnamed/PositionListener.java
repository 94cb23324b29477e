/*
 * Callback interface that is notified when a Callback's position changes.
 */
package unnamed;

public interface PositionListener {
	
	public void positionChanged(Callback source);

}
