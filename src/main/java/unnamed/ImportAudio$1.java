/*
 * Moves or converts each selected audio file into the import folder on a background thread, then
 * hands the outcome back to the Swing event thread. run walks the files in order, updating the
 * owning ImportAudio's progress and choosing a path for each file: keep it, convert it with
 * AudioImporter, or copy or move it with transferFile. Its results go into the owner's
 * importedFiles, fileKeys, regionMarkers and cancelTasks. When it finishes, it reports failure,
 * starts the owner's overview job, or cancels the import, depending on the owner's state.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Worker thread.
 */
public final class ImportAudio$1 extends Thread {

    /**
     * files and conversions are parallel by index: conversions.get(i) holds a Double rate for
     * files.get(i), where 0 means no conversion.
     */
    public ImportAudio$1(ImportAudio parent, Vector _files, Vector _conversions,
                         File _importDir, boolean _copy, Map _markers,
                         TransportSession session) {
        owner = parent;
        files = _files;
        conversions = _conversions;
        importDir = _importDir;
        copy = _copy;
        markers = _markers;
        transport = session;
    }

    private final Vector files;
    private final Vector conversions;
    private final File importDir;
    private final boolean copy;
    private final Map markers;
    private final TransportSession transport;
    private final ImportAudio owner;

    public final void run()
    {
        // Runs at minimum priority, so file copying yields to other threads, including the UI.
        setPriority(Thread.MIN_PRIORITY);
        // loop over each file
        for (int i = 0; i < files.size(); i++) {
            // The status text counts from 1, while setProgress takes the 0-based index.
            ImportAudio.showCopyProgressFor(owner, i + 1);
            owner.setProgress(i, 0);
            double conversionRate = ((Double) conversions.get(i)).doubleValue();
            // A cancel clears owner.running; breaking here skips the rest of the files and falls
            // through to the cancel handoff at the end.
            if (!owner.running) break;

            BackupFile file = (BackupFile) files.get(i);
            // A file already in the import folder needs no transfer and is simply recorded as
            // imported.
            if (importDir.equals(file.getParentFile())) {
                owner.importedFiles.add(file);
            } else {
                try {
                    // A nonzero rate, or a name without one of the native audio extensions, sends
                    // the file through the converter; otherwise it is transferred as is.
                    if ((conversionRate != 0) || (!(ImportAudio.endsWithAny(file.getName().toLowerCase(), AudioFile.audioExtensions)))) { // convert the file
                        // Only the QuickTime platform can convert, so without it the IOException
                        // aborts the whole run through the catch below.
                        if (!Platform.isQuickTime()) throw new IOException("Unknown File format: " + file.getName());
                        TrackProperties p = null;
                        if (markers != null)
                            p = (TrackProperties)markers.get(file);
                        AudioImporter.importAudio(owner, importDir, i, conversionRate, file, p);
                    } else {
                        transferFile(copy, importDir, i, file);
                    }
                } catch (IOException e) {
                    // undo what has been done so far
                    for (int j = 0; j < owner.cancelTasks.size(); j++) {
                        ((Runnable) owner.cancelTasks.get(j)).run();
                    }
                    // send the file root name, not the complete path
                    owner.onError(new UserError(58, e,
                                                "File name: " + file.getName()));
                    // Returning here skips the handoff at the end; owner.onError also calls
                    // cancelImport, which waits for this thread to end before running its own
                    // cleanup.
                    return;
                }
            }
        }
        // Every file failed and nothing was imported, so only the failure summary is shown.
        if (owner.importedFiles.size() == 0 && owner.importErrors.size() > 0) {
            SwingUtilities.invokeLater(new Runnable() { public void run()
                {
                    owner.onError(new UserError(58, ImportAudio.describeFailuresFor(owner)));
                }
            });
            return;
        }
        if (owner.running) SwingUtilities.invokeLater(new Runnable() { public void run()
            {
                owner.setStatus("Import Audio", "Building Overviews");

                // All imported files are queued on the overview job before begin is called.
                for (int i = 0; i < owner.importedFiles.size(); i++) {
                    owner.job.addFile((File) owner.importedFiles.get(i));
                }
                owner.job.begin();
            }
        });
        else SwingUtilities.invokeLater(new Runnable() { public void run()
            {
                ImportAudio.cancelImportFor(owner);
            }
        });
    }

    /**
     * Puts the file into importDir under the same name and records the result on the owner. An
     * existing target throws IOException, which run's catch turns into a rollback. In copy mode,
     * the undo task that deletes the target is registered before copying, so a partial copy is
     * also removed. In move mode, the undo task, which copies the target back to the source path,
     * is registered only after copyTo succeeds.
     */
    private void transferFile(boolean copy, File importDir, final int index,
                              final BackupFile file) throws IOException
    {
        final BackupFile target = new BackupFile(importDir, file.getName());
        if (target.exists()) throw new IOException("Target " + target.getName() + " exists.");
        if (copy) {
            // add cleanup for what we are about to do...
            owner.cancelTasks.add(new Runnable() { public final void run()
            {
                target.delete();
            }
            });
            try {
                // Each transfer is surrounded by 100 ms pauses; an interrupt only cuts a pause
                // short.
                Thread.sleep(100);
            } catch (InterruptedException e) { }
            // copy file now.
            file.copyWithProgress(target,
                               new BackupFile.Progress() { private final int progressIndex = index;
                                 public final boolean progressChanged(float progress) {
                                     final int idx = progressIndex;
                                     final float value = progress;
                                     SwingUtilities.invokeLater(new Runnable() { public void run()
                                     {
                                         owner.setProgress(idx, value);
                                     }
                                                                        });
                                     // The callback returns owner.running, so after a cancel the
                                     // copier is told false.
                                     return owner.running;
                                 }
                               });
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) { }
        } else {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) { }
            file.copyTo(target, null);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) { }

            // add cleanup for what we just did
            owner.cancelTasks.add(new Runnable() { public void run()
            {
                try {
                    target.copyTo(file, null);
                } catch (IOException e) {
                }
            }
            });
        }
        // fileKeys maps source to target; getRegionForFile later follows it. regionMarkers is
        // keyed by the target, which is the key completeImport reads.
        owner.importedFiles.add(target);
        owner.fileKeys.put(file, target);
        if (markers != null)
            owner.regionMarkers.put(target, markers.get(file));
    }
}
