/*
 * Exports ("bounces") the session's audio to a file. The constructor refuses when there are no
 * tracks and builds a parameters panel. It gets a destination from chooseFile and sets the panel's
 * engine on connection properties built from prefs. It then queues an ExportOperationProgressBar
 * on the background operations. chooseFile runs the save dialog, forces the chosen extension and
 * settles overwrites. It also keeps the directory and format in static fields, so the next export
 * dialog opens with the previous choices.
 */
package unnamed;

import java.awt.Component;
import java.awt.FileDialog;
import java.io.File;

import javax.swing.JFileChooser;

import ralbedor.Wavelette;

public final class BounceExport {
  /**
   * formatLabels and formatExtensions are parallel arrays: the label at an index names the format
   * whose extension sits at the same index.
   */
  private static final String[] formatLabels = new String[] { "AIFF - Audio Interchange", "WAV - Microsoft WAVE", "CDDA - Raw CD Audio" };
  private static final String[] formatExtensions = new String[] { "aiff", "wav", "cdda" };
  public static String defaultEngine = null;
  public static int sampleSize = 16;
  /**
   * Index into formatLabels of the format picked in the last accepted dialog; the constructor uses
   * it to preselect the label.
   */
  private static int formatIndex = 0;
  private static File lastDirectory = null;

  /**
   * The sampleSize parameter shadows the static field, so the unqualified sampleSize passed to the
   * export below is this argument, not BounceExport.sampleSize.
   */
  public BounceExport(Component parent, int sampleSize, ConnectionProperties prefs, TransportSession session) {
    if (Wavelette.trackList.size()==0){
      OptionPane.showIndexedDialog(parent, "You must create a track before bouncing.", "Create a Track", 0);
      return;
    }

    BounceParametersPanel params = new BounceParametersPanel(session,true,true,"Export",
        formatLabels,
        formatLabels[formatIndex],
        formatExtensions);

    // A null result means the user cancelled or an overwrite was refused or failed, so nothing is
    // queued.
    BackupFile file = chooseFile(parent,params);
    if (file == null)
      return;

    ConnectionProperties prefs2 = new ConnectionProperties(prefs);
    prefs2.setXOengineName(params.getAudioEngine());
    new UserError(82).run();

    // The static sampleSize is assigned the panel's bit depth inside the argument list, so it is
    // updated each time an export is queued. The last-but-one flag is true only when the chosen
    // end equals session.end, e.g. end sample 44100 with session.end 44100.
    Wavelette.backgroundOperations.addOperation(
        new ExportOperationProgressBar(session, null, file, null, null, 0, 0, 0, 0,
            params.useDither(), sampleSize, prefs2, BounceExport.sampleSize = params.getBitDepth(),
            params.getStartSample(), params.getEndSample(), params.getEndSample()==session.end, params.isOpenInItunes()), true);
  }

  public static BackupFile chooseFile(Component parent, BounceParametersPanel params) {
    // The first call starts in the process working directory; later calls reuse the parent of the
    // last chosen file.
    if (lastDirectory == null)
      lastDirectory  = new File(System.getProperty("user.dir"));

    BackupFile file = FileChooser.showDialog(FileDialog.SAVE, parent, "Save", null, lastDirectory, params, JFileChooser.FILES_ONLY);

    if (file==null) return null;

    // remember the chosen directory
    lastDirectory = file.getParentFile();

    // force extension
    String ext = params.getFileExtension().toLowerCase();
    // The match ignores case, so "Mix.WAV" keeps its name for "wav", while "mix" becomes mix.wav.
    if (!file.getName().toLowerCase().endsWith("."+ext))
      file = file.withExtension(ext);

    // ask overwrite?
    if (file.exists()) {
      // Any answer other than 0 counts as a refusal.
      int r = OptionPane.showOptionDialogAt(parent,"Overwrite existing File?","Confirm Overwrite",2,2);
      if (r != 0)
        return null;
      try {
        // The existing file is removed before returning, so the export starts from a new file; a
        // failed delete or a SecurityException aborts with a message.
        if (!file.delete()) {
          OptionPane.showIndexedDialog(parent,"Sorry, could not overwrite existing file.","Could not overwrite",0);
          return null;
        }
      } catch(SecurityException se) {
        OptionPane.showIndexedDialog(parent,
            new String[]{"Sorry, could not overwrite existing file:",se.toString()},
            "Could not overwrite",0);
        return null;
      }
    }

    // save popup settings for next time
    lastDirectory = file.getParentFile();
    // The directory was already stored before the overwrite prompt, but the format index is only
    // stored when a file is actually returned.
    formatIndex = params.getFileTypeIndex();
    // The default engine is read from settings only once, on the first accepted choice, and then
    // kept.
    if (defaultEngine == null)
      defaultEngine = Wavelette.settings.getProperty("Server_Default_XOengine");

    return file;
  }
}
