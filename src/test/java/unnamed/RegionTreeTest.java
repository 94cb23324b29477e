/*
 * Builds a file tree over one audio file that holds two regions, one of them placed on a track,
 * then deletes regions in two ways. One test selects the unplaced region's node in the region
 * view, sends the panel's delete command, and then steps the shared undo history back and forward.
 * The other asks the delete edit for both regions at once and expects it to refuse.
 */
package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralbedor.Wavelette;

/**
 * The regions panel of the edit window: regions selected in the session's file tree are deleted
 * from its popup menu, as one undoable edit.
 */
public class RegionTreeTest {

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    private AudioFile file;
    private AudioRegion unused, used;

    @Before public void openFiles() throws Exception {
        TestSession.open();
        // The table, model and root are made fresh for each test, and the root is set on the
        // model, so the tree starts from this test's table alone.
        Wavelette.audioFileTable = new MonitoredHashtable();
        Wavelette.treeModel = new ListenerTreeModel(null);
        Wavelette.rootNode = new TrackTreeNode(Wavelette.audioFileTable, Wavelette.treeModel, true);
        Wavelette.treeModel.setRoot(Wavelette.rootNode);
        file = AudioFile.open(SessionEditsTest.writeWav(dir.newFile("take.wav"), 10000), new MonitoredHashtable());
        file.readHeader();
        unused = file.createRegion(0, 1000, (AudioRegion) null);
        used = file.createRegion(2000, 3000, (AudioRegion) null);
        // Placing this region on a track is what puts it in use for the second test; unused is
        // never placed.
        new Track2("Vox", Track2.ZERO_VALUE).addRegion(used, 0, false, false, false);
        // The file is put in last, after its regions exist; the test then reads it as the root's
        // first child.
        Wavelette.audioFileTable.put(file.getFileName(), file);
    }

    @After public void closeFiles() {
        TestSession.close();
    }

    @Test public void deletingTheSelectedRegionIsUndone() {
        AutomationFrame.RegionView tree = new AutomationFrame.RegionView();
        FileTreePanel panel = new FileTreePanel(tree);
        DefaultMutableTreeNode fileNode = (DefaultMutableTreeNode) Wavelette.rootNode.getChildAt(0);
        // Finds the region's node by identity rather than by its position among the file's
        // children, and selects that node's path.
        for (int i = 0; i < fileNode.getChildCount(); i++)
            if (((RegionTreeNode) fileNode.getChildAt(i)).region == unused)
                tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) fileNode.getChildAt(i)).getPath()));
        panel.actionPerformed(new ActionEvent(tree, 0, "Delete Selected Regions"));
        assertNull(file.regions.get(unused.name));
        Wavelette.history.undoAction.actionPerformed(null);
        // Undo must give back the same region object under its name, not an equal one.
        assertSame(unused, file.regions.get(unused.name));
        Wavelette.history.redoAction.actionPerformed(null);
        assertNull(file.regions.get(unused.name));
    }

    @Test public void aRegionInUseStopsTheDeletionAndKeepsTheOthers() {
        try {
            // unused comes first in the list, yet it is still in the file afterwards, so the
            // in-use check refuses before any region is removed.
            new DeleteRegionsEdit(Arrays.asList(new AudioRegion[] {unused, used}), true);
            fail("a region in use was deleted");
        } catch (UserError expected) {
        }
        assertSame(unused, file.regions.get(unused.name));
        assertSame(used, file.regions.get(used.name));
    }
}
