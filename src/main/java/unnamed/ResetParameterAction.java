/*
 * Keeps a reset button in step with a parameter through a listener added at construction, and on
 * click sets the parameter back to index 0. The button state changes only on later change events,
 * not when this object is built.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ralbedor.plugins.Parametric$1;

public final class ResetParameterAction implements ActionListener {

    private final DoubleParameter parameter;
    private final ColorButton button;
    public ParameterListener listener;
  
    public ResetParameterAction(Parametric$1 parametric, ColorButton button, DoubleParameter parameter) {
	this.button = button;
	this.parameter = parameter;
	this.listener = new ParameterListener() {
		
		// the button is only enabled while the value is not zero
		public void parameterChanged(ParameterChangeEvent ce) {
		    button.setEnabled(parameter.getValue(0L) != 0);
		}
	    };
  	  
	parameter.addListener(this.listener);
    }

    public void actionPerformed(ActionEvent e) {
	parameter.setIndex(0);
    };

};
