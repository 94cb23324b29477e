/*
 * On each action, gets the item's tracker and sets its target to the item's effect and the stored
 * indices, passing true.
 */
package unnamed;

final public class SelectParameterListener implements java.awt.event.ActionListener {
	final private int[] indices;
	final private SelectParameterItem item;

	public SelectParameterListener(SelectParameterItem item, int[] indices) {
		this.item = item;
		this.indices = indices;
	}

	final public void actionPerformed(java.awt.event.ActionEvent event) {
		SelectParameterItem.trackerOf(this.item).setTargetEdit
			(this.item.effect, this.indices, true);
	}
}
