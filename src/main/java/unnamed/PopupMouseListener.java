/*
 * Mouse handler for a file tree panel: a popup-trigger press or release shows the button's popup
 * menu at the pointer, and a double press that is not a popup trigger previews the selected
 * regions.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class PopupMouseListener extends MouseAdapter {
	public PopupMouseListener(FileTreePanel o1, PopupButton p) {
            this.owner = o1;
		button = p;
	}
	private final PopupButton button;
	private final FileTreePanel owner;
	public final void mousePressed(MouseEvent me) {
		if (!handlePopupTrigger(me)) {
			if (me.getClickCount() == 2) {
				owner.previewRegions ("Preview Selected Regions");
			}
		}
	}
	public final void mouseReleased(MouseEvent me) { handlePopupTrigger(me); }
	private boolean handlePopupTrigger(MouseEvent me) {
		// Checked on both press and release, since the event that is the popup trigger differs by
		// platform.
		if (me.isPopupTrigger()) {
			button.popupMenu.show(me.getComponent(), me.getX(), me.getY());
			return true;
		}
		return false;
	}
}
