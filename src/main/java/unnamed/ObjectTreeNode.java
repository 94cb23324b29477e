/*
 * Keeps the children of a tree node in step with an AudioFile's region map, one RegionTreeNode per
 * region. The base region and any region rejected by acceptsObject are left out. The constructor
 * subscribes to the region map and builds the children through stateChanged(null), which rebuilds
 * everything. Monitored add, remove and rename events are applied one node at a time through the
 * tree model. With fewer than 2000 regions the children are kept sorted by name. At 2000 or more,
 * map order is used and new nodes are appended.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The root node for an RLN object tree view.
 */
public class ObjectTreeNode extends DefaultMutableTreeNode implements ChangeListener
{
    public final AudioFile rln;
    private final ListenerTreeModel treeModel;
    private final boolean showRoot;

    public ObjectTreeNode(AudioFile rln, ListenerTreeModel treeModel,
                          boolean showRoot) {
        super(rln);
        this.rln = rln;
        this.treeModel = treeModel;
        this.showRoot = showRoot;
        // Listening is registered first, and then the initial child list is built by the
        // full-rebuild path.
        rln.regions.addChangeListener(this);
        stateChanged(null);
    }

    public final void stateChanged(ChangeEvent ce) {
        // A null or non-monitored event triggers a full rebuild. The tree model is reloaded only
        // after all children are added.
        if (ce == null || !(ce instanceof MonitoredChangeEvent)) {
            removeAllChildren();
            // Load up the object list
            AudioRegion region, root = rln.getBaseRegion();
            // Below 2000 regions the keys are sorted before nodes are added. Otherwise the values
            // are taken in the map's own order without sorting.
            if (rln.regions.size() < 2000) {
                Vector v = new Vector(rln.regions.keySet());
                Collections.sort(v);
                for (int i = 0; i < v.size(); i++) {
                    region = (AudioRegion) rln.regions.get(v.get(i));
                    // The base region is never shown as a child.
                    if (root == region || !acceptsObject(region))
                        continue;
                    add(new RegionTreeNode(region, treeModel));
                }
            } else {
                Collection c = rln.regions.values();
                Iterator i = c.iterator();
                while (i.hasNext()) {
                    region = (AudioRegion) i.next();
                    if (root == region || !acceptsObject(region))
                        continue;
                    add(new RegionTreeNode(region, treeModel));
                }
            }
            treeModel.reload(this);
        } else {
            MonitoredChangeEvent mce = (MonitoredChangeEvent) ce;
            switch (mce.type) {
            case MonitoredChangeEvent.ChangeEvent_ADDED:
                {
                    // The added region is looked up by the event's newValue key.
                    AudioRegion v = (AudioRegion) rln.regions.get(mce.newValue);
                    addNode(v);
                    break;
                }
            case MonitoredChangeEvent.ChangeEvent_REMOVED:
                {
                    removeNode((String) mce.oldValue);
                    break;
                }
            case MonitoredChangeEvent.ChangeEvent_RENAMED:
                {
                    // Removes the child whose region name equals newName, then re-inserts the
                    // region stored under that name, so it lands in its sorted position.
                    removeNode(mce.newName);
                    addNode((AudioRegion) rln.regions.get(mce.newName));
                    break;
                }
            // A derived event leaves the tree unchanged.
            case MonitoredChangeEvent.ChangeEvent_DERIVED:
                {
                    return;
                }
            default:
                {
                    // Any other event type falls back to a full rebuild.
                    stateChanged(null);
                    return;
                }
            }
        }
    }

    /**
     * Scans the children for the first region with this name and removes it through the model, so
     * views are notified. If none matches and showRoot is false, it returns quietly. If showRoot
     * is true, the file's base name or its previous name without the audio extension is accepted
     * without a warning, and any other name prints a warning.
     */
    private void removeNode(String nodeName) {
        int childCount = getChildCount();
        AudioRegion region;
        int i;
        for (i = 0; i < childCount; i++) {
            region = (AudioRegion)
                    ((DefaultMutableTreeNode) getChildAt(i)).getUserObject();
            if (region.name.equals(nodeName))
                break;
        }
        if (i < childCount) {
            RegionTreeNode toRemove = (RegionTreeNode) getChildAt(i);
            treeModel.removeNodeFromParent(toRemove);
            return;
        } else if (!showRoot)
            return;
        if (rln.getBaseName().equals(nodeName))
            return;
        String name = rln.previousName;
        if (name != null && AudioFile.stripAudioExtension(name).equals(
                    nodeName))
            return;
        System.out.println("WARNING: Attempt to remove non-existing object" +
                           " from complete RLN: " + nodeName);
    }

    /**
     * Skips the base region and rejected regions. Otherwise it inserts before the first child
     * whose name sorts after the new one. Example: children "a" and "c" with new region "b"
     * inserts at index 1. Above 2000 regions the new node is simply appended.
     */
    private void addNode(AudioRegion v) {
        if (v == rln.getBaseRegion())
            return;
        if (!acceptsObject(v))
            return;
        if (rln.regions.size() > 2000) {
            treeModel.insertNodeInto(new RegionTreeNode(v, treeModel), this,
                                         getChildCount());
            return;
        }
        int i;
        for (i = 0; i < getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)
                                              getChildAt(i);
            String name = child.getUserObject().toString();
            if (v.name.compareTo(name) < 0)
                break;
        }
        treeModel.insertNodeInto(new RegionTreeNode(v, treeModel), this, i);
    }

    /**
     * Overridden to do nothing, so the user object stays the AudioFile passed to the constructor.
     */
    public void setUserObject(Object newObject) { }

    /**
     * Always reports non-leaf, so the node is drawn as expandable even with no children.
     */
    public final boolean isLeaf() {
        return false;
    }

    /**
     * Hook for subclasses to filter regions. The default accepts every region.
     */
    public boolean acceptsObject(AudioRegion r) {
        return true;
    }
}
