/*
 * Lists the locations of LocationManager.instance in a single-selection table, through one shared
 * window instance. The table model reads every cell live from the manager. show registers the
 * window as a change listener on the manager current at that time, so stateChanged refreshes the
 * table, and each button press refreshes it too. actionPerformed dispatches on the button label.
 * New goes through MemoryLocationDialog, and the other buttons act on the selected row. Rename and
 * Delete post undoable edits through TransportSession.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

import ralbedor.Wavelette;

/**
 * The Memory Locations Manager window: the session's memory locations with their kind, key and
 * time, which can be gone to, created, renamed and deleted. Renaming and deleting are undoable.
 */
public final class MemoryLocationsManager extends BaseFrame implements ActionListener, ChangeListener {
  private static final String[] columns = {"Name", "Kind", "Key", "Time"};

  public static final MemoryLocationsManager instance = new MemoryLocationsManager();

  private final LocationTableModel model = new LocationTableModel();
  private final JTable table = new JTable(model);

  private final class LocationTableModel extends AbstractTableModel {
    public final int getRowCount() {
      // When no session's manager exists the table has zero rows, so getValueAt never reads the
      // null manager.
      return LocationManager.instance == null ? 0 : LocationManager.instance.size2();
    }

    public final int getColumnCount() {
      return columns.length;
    }

    public final String getColumnName(int column) {
      return columns[column];
    }

    public final Object getValueAt(int row, int column) {
      ShortcutAction location = LocationManager.instance.getLocation(row);
      switch (column) {
        case 0: return location.getLabel();
        // kind indexes LocationManager.labels, the same list whose order the Edit menu's ripple
        // check boxes follow.
        case 1: return LocationManager.labels[location.kind];
        case 2: return KeyStrokeChooser.toText(location.getKeyStroke());
        default: return Wavelette.session.transport.formatTime(location.getPosition(), false);
      }
    }

    final void changed() {
      fireTableDataChanged();
    }
  }

  private MemoryLocationsManager() {
    super("Memory Locations", 4);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    getContentPane().add(new JScrollPane(table));
    LookPanel buttons = new LookPanel().setLook(4);
    String[] names = {"Go To", "New...", "Rename...", "Delete"};
    for (int i = 0; i < names.length; i++) {
      ColorButton button = new ColorButton(names[i]).setLook(4);
      button.addActionListener(this);
      buttons.add(button);
    }
    getContentPane().add(buttons, BorderLayout.SOUTH);
    KeyBindings.install(this);
    pack();
  }

  /**
   * Lists the locations of the session open now.
   */
  public final void show() {
    // This way, changes made to the locations elsewhere reach stateChanged and redraw the table
    // while it is shown.
    if (LocationManager.instance != null) LocationManager.instance.addListener(this);
    model.changed();
    super.show();
  }

  public final void stateChanged(ChangeEvent e) {
    model.changed();
  }

  /**
   * Dispatches on the button text; all but New act on the selected location.
   */
  public final void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();
    if (command.equals("New...")) {
      // New needs no selection: the dialog's create action is built for the current manager and
      // run with this event.
      MemoryLocationDialog.createAction(LocationManager.instance).actionPerformed(e);
      return;
    }
    int row = table.getSelectedRow();
    // With nothing selected (row -1) or no session open, Go To, Rename and Delete do nothing.
    if (row < 0 || LocationManager.instance == null) return;
    final ShortcutAction location = LocationManager.instance.getLocation(row);
    if (command.equals("Go To")) {
      location.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, location.getLabel()));
    } else if (command.equals("Rename...")) {
      Object name = OptionPane.showInputDialog(this, "New name:", "Rename Memory Location", 3,
                                               null, null, location.getLabel());
      // A cancelled prompt (null) or an unchanged name posts no edit.
      if (name != null && !name.equals(location.getLabel()))
        TransportSession.postEdit(LocationManager.instance.renameLocation(location, name.toString()));
    } else if (command.equals("Delete")) {
      final LocationManager manager = LocationManager.instance;
      // Single-element arrays let the anonymous edit below replace the location and its index
      // across repeated undo and redo.
      final ShortcutAction[] current = {location};
      final int[] index = {manager.removeLocation(location)};
      TransportSession.postEdit(new MovieEdit() {
        public final void undo() {
          super.undo();
          // Markers are kept by time, so a new one goes back through addMarker.
          if (current[0] instanceof Marker)
            current[0] = manager.getLocation(manager.addMarker(current[0].getLabel(),
                ((Marker) current[0]).start, current[0].getKeyStroke(), index[0]));
          else
            manager.reinsertLocation(current[0], index[0]);
        }

        public final void redo() {
          super.redo();
          // Redo removes the location again and records the index it left, which the next undo
          // reinserts at.
          index[0] = manager.removeLocation(current[0]);
        }

        public final String getPresentationName() {
          return "Delete Memory Location";
        }
      });
    }
    // Runs after every button action, including the ones that returned early for New.
    model.changed();
  }
}
