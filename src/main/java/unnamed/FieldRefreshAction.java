/*
 * Swing action that, when fired, puts the value returned by ServerControl.loadCookie into the
 * target formatted text field and reports any UserError through its default report.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFormattedTextField;

public final class FieldRefreshAction extends AbstractAction {
	private final JFormattedTextField field;

	public FieldRefreshAction(Object parent, String name, JFormattedTextField target) {
		super(name);
		field = target;
	}

	public final void actionPerformed(ActionEvent event) {
		try {
			field.setText(ServerControl.loadCookie());
		} catch (UserError exc) {
			exc.reportDefault();
		}
	}

}
