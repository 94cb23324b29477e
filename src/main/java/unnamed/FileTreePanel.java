package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import ralbedor.Wavelette;

/**
 * The session's audio files and their regions as a tree. A file is renamed by editing its node;
 * the selected regions are put on a new track through the insert regions panel, from the popup
 * menu or by a double click. The popup menu also deletes the selected regions that no track uses,
 * and rebuilds the overviews of the selected files in the background.
 */
public final class FileTreePanel extends LookPanel implements ActionListener {
  private final AutomationFrame.RegionView tree;

  public FileTreePanel(AutomationFrame.RegionView tree) {
    super(new BorderLayout());
    this.tree = tree;
    setLook(4);
    tree.setEditable(true);
    tree.getCellEditor().addCellEditorListener(new RenameListener(this));
    PopupButton regions = new PopupButton("Regions", true, 4);
    regions.addMenuItem("Preview Selected Regions");
    regions.addMenuItem("Delete Selected Regions");
    regions.addMenuItem("Rebuild Overviews");
    regions.addActionListener(this);
    tree.addMouseListener(new PopupMouseListener(this, regions));
    LookPanel top = new LookPanel(new FlowLayout(FlowLayout.LEFT, 2, 2)).setLook(4);
    top.add(regions);
    add(top, BorderLayout.NORTH);
    add(new JScrollPane(tree));
  }

  public static JTree getTree(FileTreePanel panel) {
    return panel.tree;
  }

  public static Window getParentWindow(FileTreePanel panel) {
    return SwingUtilities.getWindowAncestor(panel);
  }

  /**
   * Shows the files and regions again after a change on disk.
   */
  public static void refresh(FileTreePanel panel) {
    Wavelette.treeModel.reload();
  }

  public final void actionPerformed(ActionEvent e) {
    try {
      if (e.getActionCommand().equals("Delete Selected Regions"))
        TransportSession.postEdit(new DeleteRegionsEdit(selected(false), true));
      else if (e.getActionCommand().equals("Rebuild Overviews"))
        new OverviewRebuilder(this, Wavelette.audioEngine.connectionProperties,
                              (AudioFile[]) selected(true).toArray(new AudioFile[0]));
      else previewRegions(e.getActionCommand());
    } catch (UserError error) {
      error.report(this);
    }
  }

  /**
   * The files of the selected file nodes, or else the regions of the selected region nodes.
   */
  private Vector selected(boolean files) {
    Vector items = new Vector();
    TreePath[] paths = tree.getSelectionPaths();
    for (int i = 0; paths != null && i < paths.length; i++) {
      Object node = paths[i].getLastPathComponent();
      if (files && node instanceof ObjectTreeNode) items.add(((ObjectTreeNode) node).rln);
      else if (!files && node instanceof RegionTreeNode) items.add(((RegionTreeNode) node).region);
    }
    return items;
  }

  /**
   * Shows the selected regions, or the base regions of selected files, in the insert regions
   * panel under the given title; Insert puts them on a new track as an import does.
   */
  public final void previewRegions(String title) {
    Vector regions = new Vector();
    TreePath[] paths = tree.getSelectionPaths();
    for (int i = 0; paths != null && i < paths.length; i++) {
      Object node = paths[i].getLastPathComponent();
      if (node instanceof RegionTreeNode) regions.add(((RegionTreeNode) node).region);
      else if (node instanceof ObjectTreeNode) regions.add(((ObjectTreeNode) node).rln.getBaseRegion());
    }
    if (regions.size() == 0 || !Wavelette.isSessionOpen()) return;
    InsertRegionsPanel panel = new InsertRegionsPanel(regions.toArray(), title);
    String[] choices = {"Insert", "Cancel"};
    if (OptionPane.showSelectionDialog(this, panel, title, 1, 3, null, choices, choices[0]) != 0) return;
    ImportAudio.createTrack(new Vector(panel.getSelectedItems()), panel.getSpacing(),
                            panel.isCreateCdTracks(), true, panel.isUsePadding(), null);
  }
}
