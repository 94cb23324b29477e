package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

/*
 * ParameterCheckBox2 is a JCheckBoxMenuItem that stays in sync with a Parameter.
 * The item is checked while the parameter is positive, and checking or
 * unchecking the item updates the parameter.
 */
public final class ParameterCheckBox2 extends JCheckBoxMenuItem implements ActionListener, ParameterListener
{
	public DoubleParameter parameter;
	
	public ParameterCheckBox2(String text, DoubleParameter parameter)
	{
		super(text);
		this.parameter = parameter;
		addActionListener(this);
		parameter.addListener(this);
		// The null event is fine because parameterChanged never reads it; this call sets the
		// initial check state.
		parameterChanged(null);
	}

	public final void actionPerformed(ActionEvent e)
	{
		// Writes only when the item and the parameter disagree, so re-selecting the same state
		// sends no update.
		if (isSelected() != parameter.isPositive(0))
			parameter.setBoolean(isSelected());
	}

	public final void parameterChanged(ParameterChangeEvent pce)
	{
		if (isSelected() != parameter.isPositive(0))
			setSelected(parameter.isPositive(0));
	}

}
