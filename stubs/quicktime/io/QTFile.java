/*
 * Stand-in for quicktime.io.QTFile of QuickTime for Java (not served, Mac/Windows only): a file
 * the engine opens, and the engine's standard open dialog, here a Swing file chooser. Files on
 * this platform carry no type codes, so the chooser offers every file.
 */
package quicktime.io;

import java.io.File;

import javax.swing.JFileChooser;

import quicktime.QTException;
import quicktime.util.QTUtils;

public class QTFile extends File {

    public static final int[] kStandardQTFileTypes = { QTUtils.toOSType("MooV") };

    public QTFile(File file) {
        super(file.getPath());
    }

    /** The chosen file, or null when the dialog is cancelled. */
    public static QTFile standardGetFilePreview(int[] fileTypes) throws QTException {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return null;
        return new QTFile(chooser.getSelectedFile());
    }
}
