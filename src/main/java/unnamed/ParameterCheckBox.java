/*
 * Keeps a check box's selected state in step with a parameter's positive or negative value, in
 * both directions. User clicks go through actionPerformed and are written to the parameter inside
 * an override bracket. Parameter, automation and position changes all lead to parameterChanged,
 * which re-reads the value at the current position, or at position 0 when there is no position
 * callback.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * For parameters with a positive or negative state.
 */
public final class ParameterCheckBox extends ColorCheckBox implements ActionListener, ParameterListener, ChangeListener, PositionListener {

	public Parameter parameter;
	public Callback position;
	
	public ParameterCheckBox(DoubleParameter parameter) {
		this(null, parameter);
	}

	public ParameterCheckBox(String text, DoubleParameter parameter) {
		super(text);
		this.parameter = parameter;
		addActionListener(this);
		parameter.addListener(this);
		// Sets the initial selection from the parameter before any event arrives.
		parameterChanged(null);
		setFocusable(false);
	}
	
	public ParameterCheckBox(Parameter parameter, Callback position) {
		this(null, parameter, position);
	}
	
	public ParameterCheckBox(String textKey, Parameter parameter, Callback position) {
		super(textKey);
		this.parameter = parameter;
		this.position = position;
		if (position == null)
			throw new NullPointerException();
		addActionListener(this);
		parameter.addListener(this);
		// Automation and position listeners are registered only if the parameter is already
		// automated when the box is built.
		if (parameter instanceof AutomatedParameter) {
			AutomatedParameter p2 = (AutomatedParameter) parameter;
			if (p2.isAutomated()) {
				p2.automation.addChangeListener(this);
				position.addListener(this);
			}
		}
		parameterChanged(null);
		setFocusable(false);
	}
	
	public final void actionPerformed (ActionEvent e) {
		long pos = (position == null) ? 0 : position.position;
		// The parameter is written only when the selection and its current value disagree.
		if (isSelected() != parameter.isPositive(pos)) {
			parameter.startOverride();
			parameter.setValue(this.isSelected());
			parameter.endOverride();
		}
	}

	public final void parameterChanged(ParameterChangeEvent pce) {
		long pos = (position == null) ? 0 : position.position;
		if (isSelected() != parameter.isPositive(pos))
			setSelected(parameter.isPositive(pos));
	}

	public final void stateChanged(ChangeEvent e) {
		parameterChanged(null);
	}

	public final void positionChanged(Callback source) {
		parameterChanged(null);
	}

}
