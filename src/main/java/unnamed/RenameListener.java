/*
 * Renames a file in the file tree when a cell edit ends. editingStopped checks the typed name
 * against the extension, the audio file table, the directory and the file's regions, then asks for
 * confirmation. Before touching the disk it stops playback, saves a copy, clears history and
 * saves. renameFiles then moves the audio and overview files, the file is registered again under
 * its new name, the audio engine is updated, and the session is saved again.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.CellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import ralbedor.Wavelette;

public final class RenameListener implements CellEditorListener {

	public RenameListener(FileTreePanel owner) {
		this.owner = owner;
	}
	private final FileTreePanel owner;
	
	public final void editingStopped(ChangeEvent ce) {
		JTree tree = FileTreePanel.getTree(owner);
                Object leaf = tree.getLastSelectedPathComponent();
		CellEditor editor = tree.getCellEditor();
                String newName;
		// Only ObjectTreeNode selections are renamed; other nodes are ignored.
		if (leaf instanceof ObjectTreeNode) {
			ObjectTreeNode tn = (ObjectTreeNode)leaf;
			newName = (String)editor.getCellEditorValue();
			String oldName = tn.rln.getFileName();
			BackupFile file = tn.rln.file;
			
			if (file == null) {
				OptionPane.showIndexedDialog(tree, "You can not change the name of a missing file.", "Missing file", JOptionPane.ERROR_MESSAGE);
				return;
			}
			File dir = file.getParentFile();
				
                        int idx;
			// The extension is the text from the last dot, so "take1.wav" gives ".wav"; a name
			// with no dot has a null extension.
			String oldExtension = (idx = oldName.lastIndexOf('.')) == -1? null : oldName.substring(idx);
			String newExtension = (idx = newName.lastIndexOf('.')) == -1? null : newName.substring(idx);
			// Allowed only when both names lack an extension or both have the same one; renaming
			// "a.wav" to "a.aif" goes to the else branch.
			if (oldExtension == null && newExtension == null || (oldExtension != null && oldExtension.equals(newExtension))) {
				newName = BackupFile.normalizeName(newName);
				// The comparison uses the normalized name, so an edit that normalizes back to the
				// old name does nothing.
				if (oldName.equals(newName)) {return;}
				if (Wavelette.audioFileTable.get(newName) != null) {
					OptionPane.showIndexedDialog(tree, "That name is taken by another file.", "Bad file name", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				// Overview file that belongs to the renamed file.
                                String revNewName = newName + ".ovrv";
                                // Neither the new audio file nor its overview file may already
                                // exist in the same directory.
                                if (new File(dir, newName).exists() || new File(dir, revNewName).exists()) {
					OptionPane.showIndexedDialog(tree, "That name is taken by another file.", "Bad file name", JOptionPane.ERROR_MESSAGE);
					return;
				}

                                String newBaseName = AudioFile.fileBaseName(new File(dir, newName));
                                AudioFile renamedFile = (AudioFile)Wavelette.audioFileTable.get(oldName);
                                // The new base name must not equal the name of a region in the
                                // file being renamed.
                                if (renamedFile.regions.get(newBaseName) != null) {
					OptionPane.showIndexedDialog(tree,	"You cannot change the name of a file to a name that\n"
									+	"is the same as the name of a region in that file.",
									"Bad file name", JOptionPane.ERROR_MESSAGE);
					return;
				}
				Object[] msg = new Object[]{	"You have attempted to change the name of a file",
									"From \"" + oldName + "\"",
									"To \"" + newName + "\"", "",
									"Doing so will:",
									"   - Stop Playback.",
									"   - Clear the undo list.",
									"   - Save the session.",
									"   - Remove existing \"Version\" files.", "",
									"It will also cause problems with other sessions that","use these files, because these sessions will no longer","know how to find these files.", "Do you wish to continue?"};
				if (JOptionPane.OK_OPTION != OptionPane.showOptionDialogAt (tree, msg, "Rename File?",
								JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)) {
					return;
				}
				System.out.println ("<== renaming file: " + oldName + " -> " + newName);
				// Stop Everything
				Wavelette.audioEngine.stop();

				// Save the state here.
				try {
					// A failure here is reported, but the rename still goes on.
					Wavelette.session.playback.saveCopy(false);
				} catch (UserError ue) {
					ue.report(FileTreePanel.getParentWindow(owner));
				}
				Wavelette.history.clear();
				Wavelette.getSaveAction().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Save"));
                                AudioFile audioFile;
				// The entry is taken out of the table before the disk rename; on failure it is put
				// back under the old name, so the table ends as it started.
				if (!renameFiles(audioFile = (AudioFile)Wavelette.audioFileTable.remove(oldName), newName, revNewName)) {
					OptionPane.showIndexedDialog(tree, "I could not change the file Names.\nCheck your permissions and try again.\n",
								"Bad file name", JOptionPane.ERROR_MESSAGE);
					Wavelette.audioFileTable.put(oldName, audioFile);
					System.out.println ("<== rename file failed.");
					return;
				}
                                // Read before rename so the engine can move the region from the
                                // old base name to the new base region.
                                String oldBaseName = audioFile.getBaseName();
				audioFile.rename(new File(file.getParent(), newName));
				Wavelette.audioFileTable.put(newName, audioFile);
				Wavelette.audioEngine.replaceFile(oldName, audioFile);
				Wavelette.audioEngine.renameRegion(audioFile, oldBaseName, audioFile.getBaseRegion());

				// save the changes.
				Wavelette.getSaveAction().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Save"));
				FileTreePanel.refresh(owner);
				System.out.println ("<== rename file completed.");
			} else {
				OptionPane.showIndexedDialog(tree, "You can not change the extension of a file.", "Bad file name", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	/**
	 * Renames the audio file, then its overview file, inside the same directory. Returns false
	 * with no change if the first rename fails. If the second fails, the audio file is moved back
	 * and false is returned; if that move back also fails, a RuntimeException is thrown.
	 */
	private static boolean renameFiles(AudioFile audioFile, String newName, String revNewName) {
		File dir = audioFile.file.getParentFile();
		File n1 = new File(dir, newName);
		File n2 = new File(dir, revNewName);
		if (!audioFile.file.renameTo(n1)) {
			return false;
		}
		if (!audioFile.overviewFile.renameTo(n2)) {
			if (!n1.renameTo(audioFile.file)) {
				throw new RuntimeException ("Could not rename files consistently");
			}
			return false;
		}
		return true;
	}
	public final void editingCanceled(ChangeEvent ce) {
	}
}
