/*
 * Shows file dialogs and remembers, in one static field shared by every call, the directory the
 * user last chose. openFiles runs a multi-selection Swing chooser with an accessory and flattens
 * the selection through collectFiles. showDialog returns one BackupFile from either the platform's
 * AWT FileDialog or a JFileChooser, and findParentWindow supplies the owner for the AWT dialog.
 */
package unnamed;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import ralbedor.Wavelette;

public final class FileChooser {
                                      
    /**
     * Null means the dialogs start in their own default directory; each approved dialog overwrites
     * it.
     */
    public static File currentDirectory = null;
    
    public static void setCurrentDirectory(File newDirectory) {
	currentDirectory = newDirectory;
    }

    public static File[] openFiles(Component p, String title, final MediaFileFilter mff) {
	final JFileChooser fileChooser = new JFileChooser();
	if (mff != null)
	    fileChooser.setFileFilter(mff);
	fileChooser.setDialogTitle(title);
	if (currentDirectory != null)
	    fileChooser.setCurrentDirectory(currentDirectory);
	// Directories may be picked alongside files; collectFiles later replaces each one with its
	// files.
	fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
	fileChooser.setApproveButtonText(title);
	fileChooser.setMultiSelectionEnabled(true);
	final FileChooserAccessory accessory = new FileChooserAccessory(fileChooser, mff);
	// enlarges the dialog once, when the accessory is first laid out
	accessory.addComponentListener(new ComponentAdapter() {
		public boolean done = false;
		public void componentResized(ComponentEvent ce) {
		    if (done) return;
		    done = true;

		    Window w = (Window)accessory.getTopLevelAncestor();
		    w.pack();
		    
		    // The new height is 1.5 times the packed height, capped at 90 percent of the screen: a
		    // 500-pixel dialog on a 1000-pixel screen becomes 750, while a 700-pixel one is capped
		    // at 900.
		    int newheight = (int)(w.getHeight() * 1.5);
		    Rectangle screen = w.getGraphicsConfiguration().getBounds();
		    newheight = Math.min(newheight, (int)(screen.height * 0.90));
		    w.setSize(w.getWidth(), newheight);
		    w.setLocationRelativeTo(null);
		    w.validate();
		    accessory.requestFocusInWindow();
		}
	    });
	fileChooser.setAccessory(accessory);
	
	int returnVal = fileChooser.showOpenDialog(p);
	if (returnVal != JFileChooser.APPROVE_OPTION) return null;
	
	File[] files = fileChooser.getSelectedFiles();
	// Cancelling, or approving with nothing selected, returns null and keeps the remembered
	// directory.
	if (files == null || files.length == 0) return null;

	currentDirectory = fileChooser.getCurrentDirectory();
	return collectFiles(mff, files);
    }

    /**
     * Flattens a selection into existing files: missing paths are dropped, each directory adds
     * only its direct children that the filter lets through and that are neither directories nor
     * hidden, and plain files are kept if the filter is null or accepts them. A null array gives
     * an empty one.
     */
    public static File[] collectFiles(MediaFileFilter mff, File[] pathsArray) {
	if (pathsArray == null) return new File[0];
	Vector pathsVector = new Vector(pathsArray.length);

	for (int i = 0; i < pathsArray.length; ++i) {
	    if (!pathsArray[i].exists()) continue;
	    if (pathsArray[i].isDirectory()) {
		File[] children = pathsArray[i].listFiles(mff);
		if (children != null) {
		    for (int k = 0; k < children.length; ++k) {
			if (!children[k].exists() || children[k].isDirectory() ||
			    children[k].isHidden()) continue;
			pathsVector.add(children[k]);
		    }
		}
		continue;
	    }
	    if (mff != null && !mff.accept(pathsArray[i])) continue;
	    pathsVector.add(pathsArray[i]);
	}

	File[] files = new File[pathsVector.size()];
	pathsVector.copyInto(files);
	return files;
    }

    public static BackupFile showDialog(int mode,
				   Component parent, String title,
				   MediaFileFilter mediaFileFilter) {
	return showDialog(mode, parent, title, mediaFileFilter, null);
    }

    public static BackupFile showDialog(int mode,
				   Component parent, String title,
				   MediaFileFilter mediaFileFilter,
				   File preselectedFile) {
	return showDialog(mode, parent, title, mediaFileFilter,
			  preselectedFile, null, JFileChooser.FILES_ONLY);
    }

    public static BackupFile showDialog(int mode, Component parent,
				   String title,
				   MediaFileFilter mediaFileFilter,
				   File preselectedFile,
				   JComponent accessory,
				   int selectionMode) {

	Window w = findParentWindow(parent);

	// The AWT dialog is used only when Platform asks for it, no accessory is given and the mode is
	// FILES_ONLY; anything else falls through to the JFileChooser below.
	if (Platform.useNativeFileDialog() &&
	    accessory == null && selectionMode == JFileChooser.FILES_ONLY) {
	    FileDialog fd;

	    if (w instanceof Frame) {
		fd = new FileDialog((Frame)w);
	    } else {
		System.out.println("MINOR WARNING: MyFileChooser could not find an appropriate parent window.");
		fd = new FileDialog(Wavelette.getTransport());
	    }

	    if (mediaFileFilter != null)
		fd.setFilenameFilter(mediaFileFilter);
	    fd.setTitle(title);
	    // mode goes straight to FileDialog, so it is expected to be FileDialog.LOAD or
	    // FileDialog.SAVE; the Swing path below treats anything but SAVE as open.
	    fd.setMode(mode);
	    if (currentDirectory != null)
		fd.setDirectory(currentDirectory.getPath());
	    if (preselectedFile != null) {
		fd.setDirectory(preselectedFile.getParent());
		fd.setFile(preselectedFile.getName());
	    }

	    fd.show();
	    // Cancelling leaves getFile null, so null is returned and the remembered directory is
	    // kept.
	    if (fd.getFile() == null || fd.getDirectory() == null) return null;

	    currentDirectory = new File(fd.getDirectory());
	    fd.setDirectory(currentDirectory.getPath());

	    return new BackupFile(currentDirectory, fd.getFile());
	}

	JFileChooser fileChooser = new JFileChooser();
	if (selectionMode != JFileChooser.FILES_ONLY)
	    fileChooser.setFileSelectionMode(selectionMode);
	if (accessory != null) {
	    fileChooser.setAccessory(accessory);
	    final JComponent ac = accessory;
	    // enlarges the dialog once, when the accessory is first laid out
	    ac.addComponentListener(new ComponentAdapter() {
		    public boolean done = false;
		    public void componentResized(ComponentEvent ce) {
			if (done) return;
			done = true;

			Window w2 = (Window)ac.getTopLevelAncestor();
			w2.pack();
		    
			int newheight = (int)(w2.getHeight() * 1.5);
			Rectangle screen = w2.getGraphicsConfiguration().getBounds();
			newheight = Math.min(newheight, (int)(screen.height * 0.90));
			w2.setSize(w2.getWidth(), newheight);
			w2.setLocationRelativeTo(null);
			w2.validate();
		    }
		});
	}
	if (mediaFileFilter != null) fileChooser.setFileFilter(mediaFileFilter);
	fileChooser.setDialogTitle(title);
	if (currentDirectory != null)
	    fileChooser.setCurrentDirectory(currentDirectory);
	// Set after the remembered directory, so a preselected file's own folder wins, as in the AWT
	// branch.
	if (preselectedFile != null) {
	  fileChooser.setCurrentDirectory(preselectedFile.getParentFile());
	  fileChooser.setSelectedFile(preselectedFile);
	}
	fileChooser.setApproveButtonText(title);
	
	int returnVal;
	if (mode == FileDialog.SAVE)
	    returnVal = fileChooser.showSaveDialog(parent);
	else
	    returnVal = fileChooser.showOpenDialog(parent);
	if (returnVal == JFileChooser.APPROVE_OPTION) {
	    BackupFile file = new BackupFile(fileChooser.getSelectedFile());
	    // The remembered directory becomes the chosen file's parent, whether it was opened or
	    // saved.
	    currentDirectory = file.getParentFile();
	    return file;
	}
	return null;
    }

    /**
     * Picks the dialog owner by falling back from the given component to the main window, then the
     * first visible Frame, then the transport; a component that is not a Window is mapped to its
     * window ancestor. Returns null if every candidate is null.
     */
    private static Window findParentWindow(Component cmp) {
	
	Window w = null;
	Component cmp2 = cmp;
	    
	if (cmp == null) {
	    cmp2 = Wavelette.getMainWindow();
	}

	if (cmp2 == null) {
	    Frame frames[] = Frame.getFrames();
	    for (int i = 0; i < frames.length; ++i) {
		if (frames[i].isVisible()) {
		    cmp2 = frames[i];
		    break;
		}
	    }
	}
	
	if (cmp2 == null) {
	    System.out.println("MINOR WARNING: MyFileChooser could not find an appropriate parent window.");
	    cmp2 = Wavelette.getTransport();
	}
	    
	if (cmp2 != null) {
	    if (cmp2 instanceof Window)
		w = (Window)cmp2;
	    else
		w = SwingUtilities.getWindowAncestor(cmp2);
	}

	return w;
    }
};
