package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Tree node showing a region; editing the node renames the region.
 */
public final class RegionTreeNode extends DefaultMutableTreeNode implements ChangeListener
{
	public final AudioRegion region;
	public final DefaultTreeModel treeModel;
	
	public final boolean isLeaf() { return true; }
	
	public RegionTreeNode(AudioRegion r, DefaultTreeModel tree) {
		// false forbids children, which matches isLeaf always returning true.
		super(r, false);
		treeModel  = tree;
		region = r;
		region.file.regions.addChangeListener(this); // listen for renames via put
	}
	
	public final void stateChanged(ChangeEvent e) {
		if (e instanceof MonitoredChangeEvent) {
			MonitoredChangeEvent me = (MonitoredChangeEvent) e;
			// A rename carries the new name. A node refreshes only when that name is its own
			// region's.
			if (me.type == MonitoredChangeEvent.ChangeEvent_RENAMED
				&&
				me.newName.equals(region.name)
			) {
				// Refresh the node display
				super.setUserObject(region);
				treeModel.nodeChanged(this);
			}
		}			
	}
	
	/**
	 * The tree editor calls this with the edited value. The rename is posted as an edit and comes
	 * back through stateChanged.
	 */
	public final void setUserObject(Object o) {
		if (region.name.equals(region.file.getBaseName())) {
			System.out.println("WARNING: COULD NOT CHANGE THAT REGION'S NAME");
			return;
		}
		
		// Refuse names that are already in use
		if (region.file.regions.get(o.toString()) != null) {
			System.out.println("That region name is taken: not allowing change.");
			return;
		}
		
		// This assumes the edited value is a String.
		TransportSession.postEdit(new RenameRegionEdit(region.file, region.name, (String) o));
	}
}
