/*
 * Callback that applies some decoration to a given Swing component.
 */
package unnamed;

import javax.swing.JComponent;

public interface ComponentDecorator {
	public abstract void decorate(JComponent component);
}//ComponentDecorator
