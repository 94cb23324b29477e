/*
 * Callback for objects told of a parameter change, receiving the change event.
 */
package unnamed;

public interface ParameterListener
{
	public void parameterChanged(ParameterChangeEvent evt);
}
