/*
 * Gathers the region of each region instance among the selection's events and selects them in the
 * window's region view. Other event types are skipped, and an empty result leaves the view alone.
 */
package unnamed;

final public class SelectRegionsAction implements java.awt.event.ActionListener {
	final private SelectionActions actions;

	public SelectRegionsAction(SelectionActions actions) {
		super();
		this.actions = actions;
	}

	final public void actionPerformed(java.awt.event.ActionEvent event) {
		final java.util.Vector regions
			= new java.util.Vector();
		final java.util.Iterator iterator
			= this.actions.selection.eventIterator();
		while (iterator.hasNext()) {
			final PlayListEvent playlistevent
				= (PlayListEvent) iterator.next();
			if (playlistevent instanceof RegionInstance) {
				regions.add(((RegionInstance) playlistevent).region);
			}
		}
		if (regions.size() == 0) {
			return;
		}
		this.actions.window.regionPanel.regionView.selectRegions
			(regions);
	}
}
