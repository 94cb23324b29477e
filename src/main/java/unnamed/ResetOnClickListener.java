/*
 * Sets the target gain control's parameter to 0 whenever a mouse button is pressed on the
 * component this listener is attached to.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import ralbedor.plugins.GainMatrix;

public final class ResetOnClickListener extends MouseAdapter {
	private final GainMatrix.MatrixEditor.GainControl target;
	public ResetOnClickListener(GainMatrix.MatrixEditor.GainControl target, GainMatrix.MatrixEditor owner) {
		this.target = target;
	}
	public final void mousePressed(MouseEvent me) {
		target.parameter.setValue(0);
	}
}
