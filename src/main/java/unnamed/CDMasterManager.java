/*
 * Shows the CD master folders known to SessionFolderIndex as a sorted one-column table, where
 * editing a cell renames the folder, and offers buttons to delete the selected masters or burn a
 * single one. MasterTableModel listens to SessionFolderIndex, so after a delete or rename the
 * notifyListeners call reaches refresh, which rescans the folders and redraws the table. Button
 * availability follows the table selection through updateButtons.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import ralbedor.Wavelette;

public final class CDMasterManager extends BaseFrame implements ActionListener, ListSelectionListener, WindowListener {
	//Layout.
	public JTable table;
	public MasterTableModel masterModel;

	//Button bar.
	public ColorButton deleteButton;
	public ColorButton burnButton;

	public Window owner;

	public CDMasterManager(Window w) throws UserError {
		super("Manage CD Masters", 4);
		owner = w;

		//Setup object under management.
		masterModel = new MasterTableModel();

		//Setup layout.
		JScrollPane pane = new JScrollPane(table = new JTable(masterModel));
		getContentPane().add(pane);
		// Each selection change re-runs updateButtons so the buttons match the new selection
		// count.
		table.getSelectionModel().addListSelectionListener(this);
		table.setFocusable(false);

		//Make the button bar.
		LookPanel panel = new LookPanel();
		panel.add(deleteButton = new ColorButton("Delete Selected Masters").setColorIndex(getLook2()));
		deleteButton.addActionListener(this);
		deleteButton.setFocusable(false);
		panel.add(burnButton = new ColorButton("Burn Selected Master").setColorIndex(getLook2()));
		burnButton.addActionListener(this);
		burnButton.setFocusable(false);

		getContentPane().add(panel, BorderLayout.SOUTH);
		// Nothing is selected yet, so this starts with both buttons disabled.
		updateButtons();

		//Setup listeners.
		addWindowListener(this);

		// Attach a new menu for this window.
		new AppMenuBar(Wavelette.session, this, this);
	}

	/**
	 * Sizes the window to its content before centering it over the window that opened it.
	 */
	public final void show() {
		pack();
		setLocationRelativeTo(owner);
		super.show();
	}

	//Event handling.
	public final void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == deleteButton) {
			//Confirm the decision.
			int result = OptionPane.showOptionDialog(this, "Are you sure you want to delete"
					+ " the selected CD Masters?", "Okay to delete?",
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			// Cancel or closing the dialog returns any value other than OK_OPTION, so nothing is
			// deleted.
			if (result != JOptionPane.OK_OPTION)
				return;

			// No row sorter is set on the table, so selected row indices index masterModel.names
			// directly.
			int[] rows = table.getSelectedRows();
			boolean success = true;
			//Delete the masters.
			for (int j = 0; j < rows.length; j++) {
				String master = (String) masterModel.names.get(rows[j]);
				File folder = (File) (SessionFolderIndex.getFolderMap().get(master));
				BackupFile delfold = new BackupFile(folder);
				// The &= lets every selected master be tried even after one fails, and success
				// ends up false if any one failed.
				success &= delfold.deleteRecursively();
			}
			//If any failed to delete, alert the user.
			if (!success) {
				OptionPane.showIndexedDialog(this, "Failed to delete some CD Masters."
						+ " You should delete them manually.", "Delete Failed",
						0);
			}

			// Called once after all deletions so the model rescans and drops the removed rows.
			SessionFolderIndex.notifyListeners();
		} else if (evt.getSource() == burnButton) {
			//Grab the master folder of the selected master.
			int row = table.getSelectedRow();
			String masterName = (String) masterModel.names.get(row);
			File masterFolder = (File) (SessionFolderIndex.getFolderMap().get(masterName));

			//Push it to burn.

			try {
				new MasterBurner(this, Wavelette.audioEngine.connectionProperties, masterFolder, Wavelette.session);
			} catch (UserError exc) {
				// A UserError from MasterBurner is shown relative to this window instead of being
				// thrown on.
				exc.report(this);
			}
		}
	}

	/**
	 * Example: with 3 rows selected, delete is enabled and burn is disabled, because only a single
	 * master can be burned.
	 */
	private void updateButtons() {
		int selected = table.getSelectedRowCount();
		if (selected == 0) {
			deleteButton.setEnabled(false);
			burnButton.setEnabled(false);
		} else if (selected == 1) {
			deleteButton.setEnabled(true);
			burnButton.setEnabled(true);
		} else {
			deleteButton.setEnabled(true);
			burnButton.setEnabled(false);
		}
	}

	public final void valueChanged(ListSelectionEvent evt) {
		updateButtons();
	}

	/**
	 * Lets the inner model reach the outer frame to use as the parent of its dialogs.
	 */
	private CDMasterManager self() {
		return this;
	}

	//Window listener.
	public final void windowOpened(WindowEvent evt) {
	}

	public final void windowClosing(WindowEvent evt) {
		hide();
		dispose();
	}

	public final void windowClosed(WindowEvent evt) {
	}

	public final void windowIconified(WindowEvent evt) {
	}

	public final void windowDeiconified(WindowEvent evt) {
	}

	public final void windowActivated(WindowEvent evt) {
	}

	public final void windowDeactivated(WindowEvent evt) {
	}

	/**
	 * Backs the table with master names taken from the keys of SessionFolderIndex.getFolderMap(),
	 * so each row's name can look up its folder.
	 */
	final class MasterTableModel extends AbstractTableModel implements FolderIndexListener {
		//Sorted master names.
		public Vector names;

		public MasterTableModel() throws UserError {
			names = new Vector();
			// Names are loaded before the model registers as a listener, so the first refresh
			// finds a filled list.
			reload();
			SessionFolderIndex.addListener(this);
		}

		/**
		 * Rescans first so the map reflects the disk, then replaces the names with the sorted
		 * folder keys.
		 */
		private void reload() throws UserError {
			names.clear();
			SessionFolderIndex.rescan();
			Hashtable folders = SessionFolderIndex.getFolderMap();
			names.addAll(folders.keySet());
			Collections.sort(names);
		}

		//AbstractTableModel implementation.
		public final int getRowCount() {
			return names.size();
		}

		public final int getColumnCount() {
			return 1;
		}

		public final Object getValueAt(int row, int col) {
			switch (col) {
				case 0:
					//Name.
					return (names.get(row));
				default:
					return (null);
			}
		}

		public final Class getColumnClass(int col) {
			switch (col) {
				case 0:
					return "".getClass();
				default:
					return (null);
			}
		}

		/**
		 * Editing the single column renames the master folder on disk.
		 */
		public final void setValueAt(Object value, int row, int col) {
			CDMasterManager self = CDMasterManager.this.self();
			// Ignores edits to rows that no longer exist after a reload.
			if (row >= names.size()) {
				return;
			}
			switch (col) {
				case 0: //rename.
					//Sanity checks.
					String newName = (String) value;
					String oldName = (String) names.get(row);
					if (newName.equals(oldName)) {
						//Don't do anything.
						return;
					} else if (SessionFolderIndex.getFolderMap().get(newName) != null) {
						OptionPane.showIndexedDialog(self, "That name is already taken"
								+ " by another master.", "Name Taken",
								0);
					} else if (SessionFolderIndex.getOtherMap().get(newName) != null) {
						OptionPane.showIndexedDialog(self, "That name is in use by a"
								+ " file in the CDMasters Directory.",
								"Name Taken", 0);
					} else {
						File oldFolder = (File) (SessionFolderIndex.getFolderMap().get(oldName));
						// Renames inside the same parent directory. On success, notifyListeners
						// makes refresh reload and redraw, so no reload is done here.
						if (oldFolder.renameTo(new File(oldFolder.getParentFile(), newName))) {
							SessionFolderIndex.notifyListeners();
							//All Done!
							return;
						} else {
							OptionPane.showIndexedDialog(self, "Could not rename master."
									+ " Please check permissions and try again.",
									"Could Not Change Name",
									0);
						}
					}
					break;
				default:
					break;
			}

			try {
				// Reached after a rejected or failed rename; it rescans so the names match the
				// disk again.
				reload();
			} catch (UserError exc) {
				exc.report(self);
			}
		}

		/**
		 * Only column 0 exists and is editable, which is what routes cell edits into setValueAt.
		 */
		public final boolean isCellEditable(int row, int col) {
			if (col == 0) {
				return true;
			} else {
				return false;
			}
		}

		public final String getColumnName(int col) {
			switch (col) {
				case 0:
					return "CD Master";
				default:
					return ("INTERNAL ERROR");
			}
		}

		//FolderIndexListener implementation.
		public final void refresh() {
			try {
				reload();
			} catch (UserError exc) {
				exc.report(CDMasterManager.this.self());
			}
			// Fires even when reload reported an error, so the table redraws from whatever names
			// are held.
			fireTableDataChanged();
		}

	}

}
