/*
 * Callbacks from ComponentHelp: a new help description, or a refresh after the mouse leaves.
 */
package unnamed;

public interface HelpListener
{
	public void onHelpChanged(KeyDescription kd);

	public void onHelpRefresh();
}
