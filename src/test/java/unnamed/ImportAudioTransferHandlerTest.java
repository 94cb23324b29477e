package unnamed;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.TransferHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralbedor.Wavelette;

/**
 * Files dropped on the edit window's tracks: audio files go to the import; when none is left, the
 * files the audio filter refuses are named in the "Error Importing" dialog. The session folder is a temporary one with an empty Import.
 */
public class ImportAudioTransferHandlerTest {

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    private String userDir;

    @Before public void openSession() throws Exception {
        TestSession.open();
        dir.newFolder("Import");
        userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", dir.getRoot().getPath());
    }

    @After public void closeSession() {
        System.setProperty("user.dir", userDir);
        TestSession.close();
    }

    /**
     * Drops the files on a panel holding the handler, as the drop system does, and returns whether
     * the drop was taken and the title and lines of the first dialog it brought up.
     */
    private String drop(final File... files) throws Exception {
        return drop(new Transferable() {
            public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
            public boolean isDataFlavorSupported(DataFlavor f) { return f.equals(DataFlavor.javaFileListFlavor); }
            public Object getTransferData(DataFlavor f) { return Arrays.asList(files); }
        });
    }

    private String drop(final Transferable fileList) throws Exception {
        final JPanel tracks = new JPanel();
        tracks.setTransferHandler(new ImportAudioTransferHandler(Wavelette.session));
        final StringBuffer seen = new StringBuffer();
        Timer look = new Timer(100, new ActionListener() { public void actionPerformed(ActionEvent e) {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && seen.indexOf("|") < 0) {
                    // title and lines go in at once, as the test thread returns on the first "|"
                    StringBuffer dialog = new StringBuffer("|" + ((Dialog) w).getTitle());
                    labels(w, dialog);
                    seen.append(dialog);
                    w.dispose();
                }
        }});
        look.start();
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {
            TransferHandler handler = tracks.getTransferHandler();
            TransferHandler.TransferSupport support = new TransferHandler.TransferSupport(tracks, fileList);
            seen.append(handler.canImport(support) && handler.importData(support));
        }});
        for (int i = 0; i < 50 && seen.indexOf("|") < 0; i++)
            Thread.sleep(100);
        look.stop();
        return seen.toString();
    }

    private static void labels(Container c, StringBuffer out) {
        for (Component k : c.getComponents()) {
            if (k instanceof JLabel) out.append("|" + ((JLabel) k).getText());
            if (k instanceof Container) labels((Container) k, out);
        }
    }

    @Test public void droppedAudioFilesAreImportedAndOtherFilesRejected() throws Exception {
        // a session file is no audio file, whether QuickTime reads other files or not
        File take = dir.newFile("take 1.wav"), notes = dir.newFile("notes.xo");

        // the import asks about the one audio file alone
        String taken = drop(take, notes);
        assertTrue(taken, taken.startsWith("true|Copy Files?|Would you like to COPY the file, leaving"));

        String refused = drop(notes);
        assertTrue(refused, refused.startsWith("false|Error Importing|Could not import files."));
        assertTrue(refused, refused.contains("|    " + notes.getPath() + "|"));
    }

    /** A dropped text holding one file: URI imports that file. */
    @Test public void aDroppedFileUriIsImported() throws Exception {
        File take = dir.newFile("take 1.wav");
        String taken = drop(new StringSelection(take.toURI().toString()));
        assertTrue(taken, taken.startsWith("true|Copy Files?|Would you like to COPY the file, leaving"));
    }
}
