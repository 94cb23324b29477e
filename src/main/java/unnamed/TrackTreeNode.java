/*
 * Keeps a tree node's children in step with a MonitoredHashtable of AudioFile values. It listens
 * for table changes and, on each relevant one, rebuilds every child as an ObjectTreeNode and
 * reloads the tree model from this node.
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
 * Tree node that lists the entries of a monitored table as child nodes and
 * rebuilds them whenever the table changes.
 */
public final class TrackTreeNode extends DefaultMutableTreeNode implements ChangeListener
{
    private final MonitoredHashtable fileTable;
    private final ListenerTreeModel treeModel;
    private final boolean editable;

    public TrackTreeNode(MonitoredHashtable index, ListenerTreeModel treeModel, boolean editable)
    {
        super(index);

        this.treeModel = treeModel;
        this.fileTable = index;
        this.editable = editable;
        index.addChangeListener(this);
    }

    public final void stateChanged(ChangeEvent e)
    {
        // Derived events are ignored; a null event or any other type triggers a full rebuild.
        if ((e != null) && (e instanceof MonitoredChangeEvent)) {
            MonitoredChangeEvent mce = (MonitoredChangeEvent) e;

            // derived events need no rebuild
            switch (mce.type) {
                case MonitoredChangeEvent.ChangeEvent_DERIVED:
                    return;
            }
        }

        this.removeAllChildren();

        int size = fileTable.size();
        // Under 5000 entries the children follow the sorted keys, which must be mutually
        // comparable; larger tables use the values' iteration order without sorting.
        if (size < 5000) {
            // - sort contents
            Vector v = new Vector(fileTable.keySet());
            java.util.Collections.sort(v);
            for (int i = 0; i < v.size(); i++) {
                AudioFile t = (AudioFile) fileTable.get(v.get(i));
                add(new ObjectTreeNode(t, treeModel, editable));
            }
        } else {
            // large tables are added unsorted
            Collection c = fileTable.values();
            for (Iterator i = c.iterator(); i.hasNext();) {
                AudioFile t = (AudioFile) i.next();
                add(new ObjectTreeNode(t, treeModel, editable));
            }
        }
        treeModel.reload(this);
    }

    /**
     * Always non-leaf, so the tree shows an expander even while the table is empty.
     */
    public final boolean isLeaf()
    {
        return false;
    }
}
