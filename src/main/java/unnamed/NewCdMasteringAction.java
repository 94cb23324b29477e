/*
 * An abstract action labelled for starting the new CD mastering session wizard.
 */
package unnamed;

public abstract class NewCdMasteringAction extends AbstractAction2 {
	public NewCdMasteringAction() {
		super("New CD Mastering Session....");
		putValue("ShortDescription", "Start New CD Mastering Session Wizard");
		setEnabled(enabled);
	}
}
