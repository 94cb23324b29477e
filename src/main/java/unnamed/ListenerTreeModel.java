/*
 * A DefaultTreeModel that adds itself as the only listener on its inherited list and forwards each
 * of the four tree events to its own ListenerList.
 */
package unnamed;

import java.util.Iterator;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public final class ListenerTreeModel extends DefaultTreeModel implements
		TreeModelListener {
	public ListenerList listeners = new ListenerList();

	public ListenerTreeModel(TreeNode root) {
		super(root);
		// Calling super bypasses the override below, so the model itself is placed in
		// DefaultTreeModel's list and receives every fired event.
		super.addTreeModelListener(this);
	}

	/**
	 * Listeners added from outside go only into listeners, never into the inherited list, and are
	 * reached through the forwarding methods.
	 */
	public final void addTreeModelListener(TreeModelListener l) {
		listeners.add(l);
	}

	public final void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(l);
	}

	public final void treeNodesChanged(TreeModelEvent e) {
		Iterator itr = listeners.iterator();
		while (itr.hasNext())
			((TreeModelListener) itr.next()).treeNodesChanged(e);
	}

	public final void treeNodesInserted(TreeModelEvent e) {
		Iterator itr = listeners.iterator();
		while (itr.hasNext())
			((TreeModelListener) itr.next()).treeNodesInserted(e);
	}

	public final void treeNodesRemoved(TreeModelEvent e) {
		Iterator itr = listeners.iterator();
		while (itr.hasNext())
			((TreeModelListener) itr.next()).treeNodesRemoved(e);
	}

	public final void treeStructureChanged(TreeModelEvent e) {
		Iterator itr = listeners.iterator();
		while (itr.hasNext())
			((TreeModelListener) itr.next()).treeStructureChanged(e);
	}
}
