package ralbedor.plugins;

/**Notified when an effect is deleted. Register the listener with an
 * EffectPanel. */
public interface EffectDeletedListener 
{
	/**
	 * Called with the effect that was deleted.
	 */
	public void effectDeleted(Effect eff);	
	
}
