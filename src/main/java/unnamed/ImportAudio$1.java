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
        setPriority(Thread.MIN_PRIORITY);
        // loop over each file
        for (int i = 0; i < files.size(); i++) {
            ImportAudio.showCopyProgressFor(owner, i + 1);
            owner.setProgress(i, 0);
            double conversionRate = ((Double) conversions.get(i)).doubleValue();
            if (!owner.running) break;

            BackupFile F = (BackupFile) files.get(i);
            if (importDir.equals(F.getParentFile())) {
                owner.importedFiles.add(F);
            } else {
                try {
                    if ((conversionRate != 0) || (!(ImportAudio.endsWithAny(F.getName().toLowerCase(), AudioFile.audioExtensions)))) { // convert the file
                        if (!Platform.isQuickTime()) throw new IOException("Unknown File format: " + F.getName());
                        TrackProperties p = null;
                        if (markers != null)
                            p = (TrackProperties)markers.get(F);
                        AudioImporter.importAudio(owner, importDir, i, conversionRate, F, p);
                    } else {
                        transferFile(copy, importDir, i, F);
                    }
                } catch (IOException e) {
                    // undo what has been done so far
                    for (int j = 0; j < owner.cancelTasks.size(); j++) {
                        ((Runnable) owner.cancelTasks.get(j)).run();
                    }
                    // send the file root name, not the complete path
                    owner.onError(new UserError(58, e,
                                                "File name: " + F.getName()));
                    return;
                }
            }
        }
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

    private void transferFile(boolean copy, File importDir, final int index,
                              final BackupFile F) throws IOException
    {
        final BackupFile G = new BackupFile(importDir, F.getName());
        if (G.exists()) throw new IOException("Target " + G.getName() + " exists.");
        if (copy) {
            // add cleanup for what we are about to do...
            owner.cancelTasks.add(new Runnable() { public final void run()
            {
                G.delete();
            }
            });
            try {
                Thread.sleep(100);
            } catch (InterruptedException dbg) { }
            // copy file now.
            F.copyWithProgress(G,
                               new BackupFile.Progress() { private final int progressIndex = index;
                                 public final boolean progressChanged(float progress) {
                                     final int idx = progressIndex;
                                     final float value = progress;
                                     SwingUtilities.invokeLater(new Runnable() { public void run()
                                     {
                                         owner.setProgress(idx, value);
                                     }
                                                                        });
                                     return owner.running;
                                 }
                               });
            try {
                Thread.sleep(100);
            } catch (InterruptedException dbg) { }
        } else {
            try {
                Thread.sleep(100);
            } catch (InterruptedException dbg) { }
            F.copyTo((File) G, null);
            try {
                Thread.sleep(100);
            } catch (InterruptedException dbg) { }

            // add cleanup for what we just did
            owner.cancelTasks.add(new Runnable() { public void run()
            {
                try {
                    G.copyTo((File) F, null);
                } catch (IOException bogus) {
                }
            }
            });
        }
        owner.importedFiles.add(G);
        owner.fileKeys.put(F, G);
        if (markers != null)
            owner.regionMarkers.put(G, markers.get(F));
    }
}
