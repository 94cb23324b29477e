package unnamed;

import java.io.File;
import java.io.IOException;

import quicktime.QTException;

/**
 * Brings a file that is not native audio, or not at the session's rate, into the import folder:
 * AudioConverter exports its sound as AIFF, and the import's worker waits for that to end. A
 * failed file is counted among the import's errors; a cancelled import stops the conversion.
 */
public final class AudioImporter {

    public static void importAudio(final ImportAudio owner, File importDir, final int index,
                                   double conversionRate, final BackupFile source,
                                   final TrackProperties markers) throws IOException
    {
        final BackupFile imported = new BackupFile(importDir, source.getBaseName() + ".aif");
        if (imported.exists()) throw new IOException("Target " + imported.getName() + " exists.");
        final File exported = File.createTempFile("import", ".aif");

        MovieProgressHandler progress = new MovieProgressHandler() {
            public final void onComplete(TrackProperties props) {
                if (markers != null) props.putAll(markers);
                owner.regionMarkers.put(imported, props);
            }
            public final void onProgress(float percent) {
                if (!owner.running) cancel();
                owner.setProgress(index, percent);
            }
            public final void onQuickTimeError(QTException qte) {
                onFailure(qte);
            }
            public final void onFailure(Throwable t) {
                owner.importErrors.add(source);
                owner.failures.add(t);
            }
        };
        if (markers != null) owner.regionMarkers.put(imported, markers);

        AudioConverter.convertFile(source, exported, imported, progress, conversionRate);
        progress.joinUninterruptibly();
        exported.delete();

        if (progress.phase == 2) {
            owner.cancelTasks.add(new Runnable() { public final void run()
            {
                imported.delete();
            }
            });
            owner.importedFiles.add(imported);
            owner.fileKeys.put(source, imported);
        }
    }
}
