/*
 * Imports audio files into the open session. importFiles checks on the UI side that the import
 * folder is empty and that no names clash. It asks whether to copy or move, works out a
 * sample-rate conversion for each file, and then builds the operation. The constructor starts an
 * ImportAudio$1 worker, which fills the import folder and starts the overview job. That job's
 * callbacks arrive in handleEvent, and once the result reaches 3 the user picks what to do.
 * completeImport then moves each file and its overview into AudioFiles, loads them, optionally
 * builds tracks, and saves. Errors, failures and cancels all go through cancelImport, which waits
 * for the worker and then runs the cleanup tasks it collected.
 */
package unnamed;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.SwingUtilities;

import ralbedor.Wavelette;

public final class ImportAudio extends MeterModule
{
    /**
     * Index into the {"Move", "Copy"} choices; it starts at Copy and, being static, keeps the last
     * answer as the default for the next prompt.
     */
    private static int lastCopyChoice = 1;
    /**
     * The match is case-sensitive, so callers lowercase the name first; an empty extension array
     * always gives false.
     */
    public static boolean endsWithAny(String in, String[] extensions)
    {
        for (int i = 0; i < extensions.length; i++) if (in.endsWith(extensions[i])) return true;
        return false;
    }
    
    public static final MediaFileFilter audioFileFilter = new MediaFileFilter()
    {
        public final String getDescription()
        {
            if (Platform.isQuickTime())
                return "Importable Audio Files (QuickTime-Readable Files)";
            else
                return "Readable Audio Files (AIFF/WAV Files)";
        }
        // With QuickTime, everything except session files is offered; otherwise, only directories
        // and native audio extensions are.
        public final boolean accept(File F)
        {
            String path = F.getName().toLowerCase();
            if (Platform.isQuickTime()) {
                if (F.isDirectory()) return true;
                else if (endsWithAny(path, AudioFile.sessionExtensions))
                    return false;
                else return true;
            } else {
                if (F.isDirectory() || endsWithAny(path, AudioFile.audioExtensions)) return true;
                return false;
            }
        }
        public final boolean accept(File F, String s)
        {
            return accept(new File(F, s));
        }
    };
    /**
     * Set the first time the overview job reports result 3, so the completion dialog and listener
     * notification happen only once.
     */
    public boolean approvalRequested = false;
    private Thread worker;
    /**
     * Read by the worker loop and the copy-progress callback; cancelImport clears it to stop both.
     */
    public boolean running = true;
    /**
     * Undo Runnables added by the worker, one per transferred file, run in insertion order when an
     * import is rolled back.
     */
    public final Vector cancelTasks = new Vector();

    /**
     * importErrors holds Files and failures holds the matching Throwables; describeFailures pairs
     * them by index.
     */
    public final Vector importErrors = new Vector();
    public final Vector failures = new Vector();
    public final Vector files;
    /**
     * Files now in the import folder; completeImport replaces the list with the user's selection
     * when several files are imported.
     */
    public List importedFiles;
    public final boolean copyFiles;
    public final boolean promptUser;
    public final HashMap fileKeys = new HashMap();

    /**
     * Maps the import-folder BackupFile to its loaded AudioFile; getRegionForFile reaches it
     * through fileKeys, so the two keys must compare equal.
     */
    private final HashMap loadedFiles = new HashMap();
    public final HashMap regionMarkers = new HashMap();

    public String trackName;

    public ListenerList listeners = new ListenerList();
    /**
     * Ensures that only one cleanup thread is started, however many cancel paths fire.
     */
    public boolean cancelling = false;
    /**
     * Returns null whenever a check fails or the user declines; otherwise the new operation is
     * registered with the background operations list.
     */
    public static ImportAudio importFiles(final Component parent,
                                          final ConnectionProperties cp,
                                          final File[] filesToImport,
                                          boolean askCopy,
                                          String trackName,
                                          boolean showWarning,
                                          boolean promptUser,
                                          Map regionMarkers,
                                          boolean register,
                                          TransportSession session)
    {
        final ConnectionProperties newProps = new ConnectionProperties(cp);
        Vector files = new Vector();
        boolean copyFiles = false;
        Vector conversionRates = new Vector();
        if (filesToImport == null) {
            System.out.println("WARNING: passing null to import is deprecated and is no longer tested.");
            // Any answer other than 0 aborts the deprecated whole-folder import.
            if (OptionPane.showConfirmDialog(parent, "Okay to import all audio files in the Sessions's Import Folder?", "Okay to Import", 2) != 0)
                return null;
            // The session directory is taken from user.dir; Import is the staging folder, and
            // AudioFiles is the final one.
            File importDir = new File(System.getProperty("user.dir"), "Import");
            File[] list;
            if ((list = importDir.listFiles()) == null) {
                OptionPane.showMessageDialog(parent, new String[] {
                                          "The session does not have an Import directory", "or that directory is not accessible."}, "Import Error");
                return null;
            }
            for (int i = 0; i < list.length; i++) {
                if (!list[i].isHidden())
                    files.add(new BackupFile(list[i]));
            }
        } else if (filesToImport.length == 0) {
            System.out.println("WARNING: No files selected for import.");
			return null;
		} else {
            File importDir = new File(System.getProperty("user.dir"), "Import");
            File[] list;
            if ((list = importDir.listFiles()) == null) {
                OptionPane.showMessageDialog(parent, new String[] {
                                          "The session does not have an Import directory", "or that directory is not accessible."}, "Import Error");
                return null;
            }
            // The worker stages files in the Import folder, so any visible file left there stops
            // the import with error 97.
            for (int i = 0; i < list.length; i++) {
                if (!list[i].isHidden()) {
                    new UserError(97).reportDefault();
                    return null;
                }
            }
            boolean canWrite = true;
            // If any source directory is not writable, the Move option is never offered and
            // copyFiles stays true.
            for (int i = 0; i < filesToImport.length; i++) {
                BackupFile F = new BackupFile(filesToImport[i].toString());
                files.add(F);
                if (!F.getParentFile().canWrite()) {
                    canWrite = false;
                }
            }
            int result;
            copyFiles = true;
            if (canWrite && askCopy) {
                String message;
                if (files.size() == 1)
                    message = "Would you like to COPY the file, leaving\n" +
                        "the original where it is, or would you like\n" +
                        "to MOVE the file into the session?\n\n" +
                        "(Note: Even if you select MOVE, the file\n" +
                        "may have to be copied, e.g., if it must\n" +
                        "be converted from a non-native format.)";
                else
                    message = "Would you like to COPY the files, leaving\n" +
                        "the originals where they are, or would you like\n" +
                        "to MOVE the files into the session?\n\n" +
                        "(Note: Even if you select MOVE, some files\n" +
                        "may have to be copied, e.g., if they must\n" +
                        "be converted from a non-native format.)";
				String[] choices = {
				    "Move",
				    "Copy" };
                // Result 1 means copy, 0 means move, and anything else aborts. The answer becomes
                // the next default; for example, choosing Move makes Move preselected next time.
                if ((result = OptionPane.showSelectionDialog(parent, message, "Copy Files?", -1, 3, null, choices, choices[lastCopyChoice])) == 1)
                    copyFiles = true;
                else if (result == 0)
                    copyFiles = false;
				else
					return null;
                lastCopyChoice = result;
            }
        }
        // Only the deprecated whole-folder path can produce an empty list here.
        if (files.size() == 0) {
            OptionPane.showIndexedDialog(parent, new String[] {"There are no files to import."}, "No Files to Import", 0);
            return null;
        }
        File audiodir = new File(System.getProperty("user.dir"), "AudioFiles");
        if (!audiodir.isDirectory()) {
            OptionPane.showIndexedDialog(parent, new String[] {
                                      "This session does not contain an AudioFiles",
                                      "directory. If you wish to import audio into the session, you",
                                      "must create a directory named \"AudioFiles\" inside the session",
                                      "directory."}, "Missing AudioFiles directory", 0);
            return null;
        }

        File[] list = audiodir.listFiles();
        HashSet s = new HashSet(list.length + 1);
        for (int i = 0; i < list.length; i++) if (!list[i].isHidden()) {
            s.add(new BackupFile(list[i]).getBaseName().toLowerCase());
        }
        // HashSet.add returns false on a repeat, so this catches clashes with existing session
        // files and within the selection alike; for example, "Drums.wav" and "drums.wav" clash
        // after lowercasing.
        for (int i = 0; i < files.size(); i++) {
            if (!s.add(new BackupFile((File) files.get(i)).getBaseName().toLowerCase())) {
                OptionPane.showIndexedDialog(parent, new String[] {
                                          "This session already contains a file of the same name", "or you have attempted to import multiple files with the", "same name:",
                                          new BackupFile((File) files.get(i)).getBaseName().toLowerCase()
                                      }, "Multiple files with the same name.", 0);

                return null;
            }
        }
        // A second pass compares each full name plus ".ovrv" with the existing names, so an
        // overview already present for that name also blocks the import.
        s = new HashSet(list.length + 1);
        for (int i = 0; i < list.length; i++) if (!list[i].isHidden()) {
            s.add(list[i].getName().toLowerCase());
        }
        for (int i = 0; i < files.size(); i++) {
            if (!s.add((((File) files.get(i)).getName().toLowerCase() + ".ovrv"))) {
                OptionPane.showIndexedDialog(parent, new String[] {
                                          "This session already contains a file of the same name", "or you have attempted to import multiple files with the", "same name:",
                                          (((File) files.get(i)).getName().toLowerCase() + ".ovrv")
                                      }, "Multiple files with the same name.", 0);

                return null;
            }
        }

        for (int i = 0; i < files.size(); i++) {
            String importFileName = ((File) files.get(i)).getName().toLowerCase();
            if (importFileName.endsWith(".ovrv")) {
                OptionPane.showIndexedDialog(parent, new String[] {
                                          "You have tried to import a file with ",
                                          "the \".ovrv\" extension (" + ((File) files.get(i)).getName() + ")",
                                          "This extension is used internally for overviews.",
                                          "You must remove or rename the file to continue."}, "File exists", 0);
                return null;
            }
        }

        double defaultProjectRate = Wavelette.session.transport.getSampleRate();
        String convert;
        // Unless the preference is missing or "never", each file's header is read to decide on
        // conversion; conversionRates stays parallel to files.
        if ((convert = TransportSession.getPreferences().getProperty("Import_Sample_Rate_Conversion_on_Import")) != null && !convert.equals("never")) {
            for (int i = 0; i < files.size(); i++) {
                File F;
                double rate;
                try {
                    F = (File)files.get(i);
                    AudioFile in;
                    in = AudioFile.open(F, new MonitoredHashtable());
                    in.readHeader();
                    rate = in.sampleRate;
                } catch (UserError e) {
                    // An unreadable header gives -1, which matches neither case below, so the file
                    // is converted to the project rate.
                    rate = -1;
                }
                if (rate == 0) { // unknown rate: no conversion
                    conversionRates.add(new Double(0));
                } else if (rate == defaultProjectRate) { // no conversion necessary
                    conversionRates.add(new Double(0));
                } else {
                    conversionRates.add(new Double(defaultProjectRate)); // convert
                }
            }
        } else {
            for (int i = 0; i < files.size(); i++) {
                conversionRates.add(new Double(0));
            }
        }
        if (showWarning) {
            new UserError(82).run();
        }

		// The constructor starts the worker immediately.
		ImportAudio IA = new ImportAudio(newProps, files, conversionRates, regionMarkers, copyFiles, trackName, promptUser, session);
        Wavelette.backgroundOperations.addOperation(IA, register);

        return IA;
    }
    /**
     * If initialize leaves a negative result, cancelImport is called while worker is still null,
     * so it returns at once and no worker starts.
     */
    private ImportAudio(ConnectionProperties cp, Vector files, Vector conversionRates, Map markers, boolean copyFiles, String trackName, boolean promptUser, final TransportSession session)
    {
        super(true);
        this.files = files;
        importedFiles = new Vector();
        this.copyFiles = copyFiles;
        this.trackName = trackName;
        this.promptUser = promptUser;

        initialize(2, cp, new TimeMap(false), null, -1, -1);
        if (getResult() < 0) {
            cancelImport();
            return;
        }
        final String dir = System.getProperty("user.dir");
        final File importDir = new File(dir, "Import");

        // Both are posted before the worker exists, so the bar starts at zero for file 0.
        showCopyProgress(0);
        setProgress(0, 0);
        worker = new ImportAudio$1(this, files, conversionRates, importDir, copyFiles, markers, session);
        worker.start();
    }
    private void showCopyProgress(final int index)
    {
        SwingUtilities.invokeLater(new Runnable()  { public void run()
            {
                int size = files.size();
                if (copyFiles)
                    setStatus("Import Audio", "Copying/Converting Files (" + index + "/" + size + ").");
                else
                    setStatus("Import Audio", "Moving/Converting Files (" + index + "/" + size + ").");
            }
        });
    }
    public final void setProgress(int progressIndex, float percent)
    {
        // The total is files.size()*2000, and the transfer stage fills at most the first half. For
        // example, with 3 files, index 1 at 0.5 gives 1500 of 6000.
        setProgress(0, (long)((progressIndex+percent)*1000), files.size()*2*1000);
    }
    /**
     * An empty or out-of-range span clears the bar; otherwise current and max are both shifted up
     * by the span. For example, (0, 5, 10) becomes setProgress(0, 15, 20).
     */
    private void setProgressRange(long min, long current, long max)
    {
        if (min == max || current < min || current > max) {
            setProgress(0, 0, 0);
        } else {
            long lowerRange = max - min;
            setProgress(min, current + lowerRange, max + lowerRange);
        }
    }
    public final String getOperationName()
    {
        return "ImportAudioProgressBar";
    }
    public final void handleEvent(Callback c)
    {
        // Dialogs are parented to the background operations window when it is showing, and
        // otherwise to the main window.
        Window parent = Wavelette.getMainWindow();
        if (Wavelette.backgroundOperations.isVisible())
            parent = Wavelette.backgroundOperations;
        switch (c.state) {
        case 0:
            // State 0 is treated as failure unless the job already reports result 3.
            if(getResult() != 3) {
                onFailure("There was a problem building overviews.", "Overview Error");
            }
            break;
        case 1:
            setStatus(1);
            setProgressRange(c.boundsStart,
                             c.position,
                             c.boundsEnd);
            break;
        case 2:
            setProgressRange(0, 0, 0);
            break;
        case 4:
            // State 4 starts a new stage, so the bar is reset before the new range is applied.
            setStatus(2);
            // reset progress bar
            resetProgress();
            setProgressRange(c.boundsStart,
                             c.position,
                             c.boundsEnd);
            break;
        case 10:
            setStatus(3);
            // (0, 1, 1) passes the range check and fills the bar.
            setProgressRange(0, 1, 1);
            break;
        default:
            System.out.println("ImportOperation received");
            System.out.println("Unknown state: " + c.state);
            break;
        }
        // if all files have been imported, we want to show a complete dialog
        if (getResult() == 3 && ! approvalRequested) {
            approvalRequested = true;
            job.complete();
            setStatus("Import Audio", "Pending Approval");
            setProgress(0, 1, 1);
            completeImport(parent);
            notifyListeners(getResult() == 3);
            setProgress(0, 1, 1);
        }
    }
    /**
     * Follows source file to imported file to loaded AudioFile; gives null when the file was not
     * loaded.
     */
    public final AudioFile getRegionForFile(File F)
    {
        return (AudioFile) loadedFiles.get(fileKeys.get(F));
    }
    public final void addListener(ImportAudio$5 l)
    {
        listeners.add(l);
    }
    private void notifyListeners(boolean completed)
    {
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ((ImportAudio$5) iterator.next()).importFinished(this, completed);
        }
    }
    /**
     * The worker has left the files in Import with their overviews; this moves the chosen ones
     * into AudioFiles and loads them. chosenAction decides whether tracks are built afterwards.
     */
    private void completeImport(Component parent) throws HeadlessException
    {
        Vector renamedFiles = new Vector();
        int trackCount = importedFiles.size();
        boolean completeImport = true;
        boolean createCdTracks = false;
        double spacing = 3;
        // 0: cancel, 1: just import, 2: a new track per file, 3: one new track with all files
        int chosenAction;
        boolean usePadding = false;

        if (importErrors.size() > 0) {
            new UserError(58,
                          describeFailures()).run();
        }

        // Without a prompt, the files are only imported. With one file, dialog answer 0 gives a
        // new track, 1 gives import only, and anything else cancels.
        if (!promptUser) {
            chosenAction = 1;
        } else if (trackCount == 1) {
            String[] choices = new String[3];
            choices[0] = "Create new track";
            choices[1] = "Just import";
            choices[2] = "Cancel";
            String prompt = "The file is ready to be imported. Would you like\nto create a new track and insert the file on that\ntrack or just import the file?";
            int c;

            c = OptionPane.showSelectionDialog(parent, prompt, "Ready To Import!", 1, 3, null, choices, choices[0]);

            if (c == 0) {
                chosenAction = 2;
            } else if (c == 1) {
                chosenAction = 1;
            } else {
                chosenAction = 0;
            }
            createCdTracks = false;
            usePadding = false;
            spacing = 0;

        } else {
            String[] choices = new String[3];
            choices[0] = "Create new tracks";
            choices[1] = "Just import";
            choices[2] = "Cancel";
            String prompt = "I am done preparing the files for the session. Would you like to create a new track with the imported files already in place or do you just want to import the audio?<br></br>" +
                "<strong>Note:</strong> The undo list will be cleared, and your session will" +
                "be saved, unless you cancel now.";
            InsertRegionsPanel importPanel;
            // The panel lets the user deselect files, and the remaining selection replaces
            // importedFiles.
            importPanel = new InsertRegionsPanel(importedFiles.toArray(), prompt);
            int c = OptionPane.showSelectionDialog(parent, importPanel, "Ready To Import!", 1, 3, null, choices, choices[0]);

            if (c == 0) {
                // Sequential insert puts all files on one track (3); otherwise, each file gets its
                // own track (2).
                chosenAction = importPanel.isSequentialInsert() ? 3 : 2;
            } else if (c == 1) {
                chosenAction = 1;
            } else {
                chosenAction = 0;
            }
            createCdTracks = importPanel.isCreateCdTracks();
            usePadding = importPanel.isUsePadding();
            spacing = importPanel.getSpacing();
            importedFiles = importPanel.getSelectedItems();

        }

        if (chosenAction == 0) {
            setStatus("Import Audio", "Canceling Import...");
            setStatus(-3);
            cancelImport();
            return;
        }
        setStatus("Import Audio", "Completing Import...");

        TransportSession.resetTransport();
        String dir = System.getProperty("user.dir");
        File importDir = new File(dir, "Import");
        File audioDir = new File(dir, "AudioFiles");
        // Each file is copied to AudioFiles first and its "<name>.ovrv" overview second;
        // theFileWasMoved records which step failed.
        for (int i = 0; i < importedFiles.size(); i++) {
            completeImport = true;
            String name = ((File) importedFiles.get(i)).getName();
            BackupFile F = new BackupFile(importDir, name);
            String baseFile = name;
            // From here on, name is the overview's name, while baseFile keeps the audio name.
            name = (baseFile + ".ovrv");
            boolean theFileWasMoved = false;
            try {
                F.copyTo(new File(audioDir, baseFile), null);
                theFileWasMoved = true;
                BackupFile f1 = new BackupFile(importDir, name);
                f1.copyTo(new File(audioDir, name), null);
            } catch (Exception E) {
                OptionPane.showIndexedDialog(parent, new String[] {
                                          "There was a problem moving the file",
                                          (theFileWasMoved ? name : (baseFile + " from the Import Directory:")),
                                          E.toString(),
                                          "This file will not be imported, and",
                                          "it will be left in the Import directory."}, "File Error", 0);

                completeImport = false;
                E.printStackTrace();

                // On failure, the overview in Import is deleted, and an audio file already moved
                // is copied back, so the file ends up in Import, as the message says.
                try {
                    new File(importDir, name).delete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (theFileWasMoved) {
                    try {
                        (new BackupFile(audioDir, ((File) importedFiles.get(i)).getName())).copyTo(new File(importDir, ((File) importedFiles.get(i)).getName()), null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (!completeImport) {
                continue;
            }
            String newFile = "AudioFiles/" + baseFile;
            // Session files are keyed by their relative path, such as "AudioFiles/take.wav"; on a
            // clash, the copied overview is deleted and the audio is copied back to Import.
            if (Wavelette.audioFileTable.get(newFile) != null) {
                OptionPane.showIndexedDialog(parent, new String[] {
                                          "A file with the name " + baseFile,
                                          "Already exists in this session.", "This file will not be imported."}, "File Already Exists", 0);
                try {
                    new File(audioDir, name).delete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    (new BackupFile(audioDir, baseFile)).copyTo(new File(importDir, ((File) importedFiles.get(i)).getName()), null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                continue;
            }
            try {
                AudioFile loadedFile = Wavelette.loadAudioFile(new File(System.getProperty("user.dir"), newFile));
                if (loadedFile != null) {
                    Wavelette.audioEngine.addAudioFile(loadedFile);
                    Wavelette.audioEngine.addRegion(loadedFile.getBaseRegion());
                    renamedFiles.add(loadedFile);
                    // Keyed by the import-folder file F, which is the same path the worker used as
                    // its target key in fileKeys and regionMarkers.
                    loadedFiles.put(F, loadedFile);
                    Map markers = (Map) regionMarkers.get(F);
                    if (markers != null) {
                        loadedFile.properties.putAll(markers);
                    }
                }
            } catch (UserError e) {
                e.reportDefault();
            }
        }

        if (chosenAction == 2) {
            for (int i = 0; i < renamedFiles.size(); i++) {
                AudioFile AF = (AudioFile) renamedFiles.get(i);
                String name = AF.getBaseName();
                String trackName = Wavelette.trackList.uniqueTrackName(name);
                int trackType = Wavelette.session.mode;
                int channels = AF.channels;
                // Mono files get a two-channel track.
                if (channels == 1) {
                    channels = 2;
                }
                DoubleParameter[][] matrix = new DoubleParameter[channels][trackType];
                // With one layer, every entry is 1.0. Otherwise, the matrix is diagonal: for
                // example, 2 channels and 2 layers give [[1,0],[0,1]].
                if (channels == 1 || trackType == 1) {
                    for (int j = 0; j < channels; j++) {
                        for (int k = 0; k < trackType; k++) {
                            matrix[j][k] = new DoubleParameter(1.0);
                        }
                    }
                } else {
                    for (int j = 0; j < channels; j++) {
                        for (int k = 0; k < trackType; k++) {
                            if (j == k) {
                                matrix[j][k] = new DoubleParameter(1.0);
                            } else {
                                matrix[j][k] = new DoubleParameter(0.0);
                            }
                        }
                    }
                }
                // The edit is built only for its side effect; the new track is then found by its
                // unique name.
                new NewTrackEdit(trackName, 0, channels, trackType, -1, matrix, true);
                int row = Wavelette.trackList.indexOfTrack(trackName);
                Track2 t = Wavelette.trackList.trackAt(row);
                TransportSession.postEdit(new InsertRegionEdit(null, AF.getBaseRegion(), t, row, 0, false, false, false, true));
            }
            TransportSession.resetTransport();
        }
        if (chosenAction == 3) {
            createTrack(renamedFiles, spacing, createCdTracks, true, usePadding, trackName);
            refreshPendingTracks();
        }
        // Saving runs for every action except cancel.
        Wavelette.getSaveAction().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Save"));
        setStatus("Import Audio", "Done.");

    }
    public static ParameterComboBox createGainChoice(DoubleParameter gain)
    {
        // The labels and vals are parallel: label i shows gain vals[i], for example ".75" shows
        // 0.75.
        Object[] list = new Object[] {
            "0.0", ".25", ".5", ".75", "1",
            "1.5", "2.0", "2.5", "3.0", "3.5",
            "4.0", "4.5", "5.0", "5.5", "6.0"};
        double[] vals = new double[] {
            0d, 0.25d, .5d, .75d, 1d,
            1.5d, 2d, 2.5d, 3d, 3.5d,
            4d, 4.5d, 5d, 5.5d, 6d};
        ParameterComboBox gainChoice = new ParameterComboBox(list, vals, gain);
        return gainChoice;
    }
    private String describeFailures()
    {
        String description = "Reason given the System:";
        // The loop stops at the shorter of the two lists.
        for (int i = 0; i < failures.size() && i < importErrors.size(); i++) {
            description += "\n" + ((File) importErrors.get(i)).getName() + ": " + ((Throwable) failures.get(i)).getMessage();
        }
        return description;
    }
    public static Track2 createTrack(Vector regions, double spacing, boolean createList, boolean createTrack, boolean usePadding, String trackName)
    {
        LocationManager lm = LocationManager.instance;
        CDTrackList cdTracks = lm.cdTracks;
        String name = "New Track";
        if (trackName != null && !trackName.equals("")) {
            name = trackName;
        }
        name = Wavelette.trackList.uniqueTrackName(name);
        int layers = Wavelette.session.mode;
        DoubleParameter[][] matrix = new DoubleParameter[2][layers];
        if (layers == 1) {
            for (int j = 0; j < 2; j++) {
                for (int k = 0; k < layers; k++) {
                    matrix[j][k] = new DoubleParameter(1.0);
                }
            }
        } else {
            for (int j = 0; j < 2; j++) {
                for (int k = 0; k < layers; k++) {
                    if (j == k) {
                        matrix[j][k] = new DoubleParameter(1.0);
                    } else {
                        matrix[j][k] = new DoubleParameter(0.0);
                    }
                }
            }
        }
        new NewTrackEdit(name, 0, 2, layers, -1, matrix, true);
        int index = Wavelette.trackList.indexOfTrack(name);
        Track2 newTrack = Wavelette.trackList.trackAt(index);
        // Spacing is in seconds; for example, 2.0 s at 48000 Hz gives 96000 frames between
        // regions.
        long framesBetweenTracks = (long) (spacing * Wavelette.session.transport.getSampleRate());
        MovieEdit importFiles = insertRegions(regions, newTrack, index, 0, framesBetweenTracks, createList, cdTracks, usePadding, createTrack, true);
        TransportSession.postEdit(importFiles);
        TransportSession.resetTransport();
        return newTrack;
    }
    /**
     * Builds one undoable edit that lays the regions end to end from startTime plus any padding.
     * null entries are skipped, and AudioFiles are replaced by their base regions. For example,
     * with start 0, no padding, spacing 96000 and lengths 100000 and 50000, the regions land at 0
     * and 196000, and cursor ends at 342000.
     */
    public static MovieEdit insertRegions(List regions, Track2 track, int trackNumber, long startTime, long importSpacing, boolean createList, CDTrackList cdTracks, boolean usePadding, boolean markTracks, boolean updateEvents)
    {
        UndoStack addRegionsToTrack = new UndoStack();
        long padding = 0;
        if (createList && usePadding) {
            // Padding applies only when a CD track list is built, and it is one CDTrackList
            // frame-rate's worth of frames.
            padding = CDTrackList.getFrameRate();
        }
        long cursor = startTime + padding;
        long firstFrame = cursor;
        // Track events are switched off during insertion and back on afterwards.
        if (updateEvents) track.events.disableEvents();
        for (int i = 0; i < regions.size(); i++) {
            AudioRegion region;
            Object o = regions.get(i);
            if (o == null) continue;
            if (o instanceof AudioRegion) {
                region = (AudioRegion)o;
            } else {
                region = ((AudioFile)o).getBaseRegion();
            }
            addRegionsToTrack.addEdit(new InsertRegionEdit(null, region, track, trackNumber, cursor, false, false, false, false));
            long length = region.getLength();
            cursor += importSpacing + length;
        }
        if (updateEvents) track.events.enableEvents();
        if (createList) {
            // The CD track span runs from the first region to cursor, which includes the spacing
            // after the last region.
            addRegionsToTrack.addEdit(cdTracks.createAutoCreateEdit(track, firstFrame, cursor, padding, markTracks));
        }
        addRegionsToTrack.addEditIfNotNull(track.session.project.computeSessionEndEdit());
        return new TrackEdit(Wavelette.session, addRegionsToTrack, "Insert Multiple Regions");
    }
    /**
     * Switches every open AutomationFrame's panels to mode 1, so they show the new tracks.
     */
    public static void refreshPendingTracks()
    {
        Set windows = BaseWindow.getAllWindows();
        for (Iterator i = windows.iterator(); i.hasNext(); ) {
            Object p = i.next();
            if (p instanceof AutomationFrame) {
                ((AutomationFrame)p).panels.setMode(1);
            }
        }
    }
    /**
     * Each ending path notifies listeners with false and starts the cleanup.
     */
    public final void cancelAndFinish()
    {
        cancelImport();
        super.cancelAndFinish();
        notifyListeners(false);
    }
    public final void onError(UserError e)
    {
        super.onError(e);
        notifyListeners(false);
        cancelImport();
    }
    public final void onFailure(String message, String title)
    {
        super.onFailure(message, title);
        notifyListeners(false);
        cancelImport();
    }
    /**
     * running is cleared before the cancelling check, so a repeated call still stops the worker.
     * The cleanup thread waits for the worker so that cancelTasks is complete. It then deletes the
     * staged overviews and runs the undo tasks in order.
     */
    private void cancelImport()
    {
        if (worker == null) return;
        running = false;
        if (cancelling) return;
        else cancelling = true;
        setStatus("Import Audio", "Cancelling.....");
        new Thread() { public final void run()
            {
                while (true) {
                    try {
                        // join is retried until it completes, because an interrupt must not skip
                        // the wait.
                        worker.join();
                        break;
                    } catch (InterruptedException e) {
                    }
                }
                for (int i = 0; i < importedFiles.size(); i++) {
                    String filename = ((File) importedFiles.get(i)).getName();
                    String overViewName = filename + ".ovrv";
                    File importDir = new File(System.getProperty("user.dir"), "Import");
                    File testovr = new File(importDir, overViewName);
                    testovr.delete();
                }
                for (int i = 0; i < cancelTasks.size(); i++) {
                    ((Runnable) cancelTasks.get(i)).run();
                }
                setStatus("Import Audio", "Cancelled.");
            }
        }
        .start();
    }
    /**
     * Static entry points that the worker uses to reach these private methods.
     */
    public static void showCopyProgressFor(ImportAudio importer, int index)
    {
        importer.showCopyProgress(index);
    }
    public static String describeFailuresFor(ImportAudio importer)
    {
        return importer.describeFailures();
    }
    public static void cancelImportFor(ImportAudio importer)
    {
        importer.cancelImport();
    }
}
