/*
 * Menu action that steps a DoubleParameter to its next index, wrapping after the last radio item;
 * with three items the values run 0, 1, 2, 0.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JRadioButtonMenuItem;

public final class CycleAction extends AbstractAction {
	private final DoubleParameter parameter;
	private final JRadioButtonMenuItem[] radioItems;

	public CycleAction(MenuFactory._1 _this, String name, DoubleParameter parameter_, JRadioButtonMenuItem[] radioItems_) {
		super(name);
		this.parameter = parameter_;
		radioItems = radioItems_;
	}

	public final void actionPerformed(ActionEvent e) {
		parameter.setIndex((parameter.asInt(0) + 1) % this.radioItems.length);
	}
}
