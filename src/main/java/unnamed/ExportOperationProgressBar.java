/*
 * Runs one export job and turns its callbacks into progress and status shown by the MeterModule
 * base. The constructor initializes the meter over the data range, sets the opening status,
 * prepares the job with every option and passes it to Wavelette.loadDataIntoEngine. From then on,
 * handleEvent receives Callback updates keyed by state. When audio data is supplied, the export
 * runs in two passes, and a drop in the reported position marks the switch to the conversion pass.
 * firstRun and lastProgress carry state between calls. Once the meter reports it is finished, the
 * job is completed and a closing message is chosen from the result.
 */
package unnamed;

import java.io.File;
import java.util.Properties;

import ralbedor.Wavelette;

/**
 * <code>ExportOperationProgressBar</code> is a progress bar for
 * export operations.
 */
public final class ExportOperationProgressBar extends MeterModule {

    /**
     * Ensures the job is paused only on the first state-2 callback.
     */
    public boolean firstRun = true;
    /**
     * The highest position seen in the current pass. It resets when the position drops at the
     * start of the second pass.
     */
    public long lastProgress = 0L;
    public final File outputFile;

    /**
     * True when audio data was passed in. That selects the two-pass status text and sends a
     * bitrate of 0 to the job.
     */
    public final boolean usesAudioData;
    public final boolean openInItunes;

    /**
     * Create a new <code>ExportOperationProgressBar</code>
     */
    public ExportOperationProgressBar(
        TransportSession session,
        MovieFile movie,
        BackupFile file,
        byte[] audioData,       // null unless audio data is exported first
        Properties options,

        int beginFrame,
        int endFrame,
        int videoFormat,
        int videoQuality,

        boolean useDither,
        int audioFormat,
        ConnectionProperties connectionProperties,
        int audioBitrate,

        long dataStart,
        long dataEnd,
        
        boolean postRoll,
        boolean openInItunes)
    {
        super(false);

        // Save these for later
        outputFile = file;
        this.openInItunes = openInItunes;

        usesAudioData = audioData != null;

        // A result of -1 right after initialize means it failed. The constructor then returns
        // without setting a status or preparing the job.
        initialize(1, connectionProperties,
            session.transport,
            null,
            dataStart, dataEnd);

        // Initialization failed
        if (getResult() == -1)
            return;

        // In two-pass mode the status names the first of the two passes.
        if (usesAudioData)
            setStatus("Export audio", file.getName() + " (1/2).");
        else
            setStatus("Export", file.getName());

        // A null movie is passed on as a null movie file. The audio bitrate is zeroed when audio
        // data is exported first.
        job.prepareStart(movie == null ? null : movie.movieFile,
            audioData, options,
            beginFrame, endFrame,
            videoFormat, videoQuality,
            file, TransportSession.getEngine().renderer,
            usesAudioData ? 0 : audioBitrate, useDither, audioFormat,
            dataStart, dataEnd, postRoll);

        Wavelette.loadDataIntoEngine(job);
    }

    public final String getOperationName() { return "ExportOperationProgressBar"; }

    /**
     * Each callback first updates state by its code. The finish check afterwards runs for every
     * code, so any state that finishes the meter also completes the job.
     */
    public final void handleEvent(Callback progress) {

        switch (progress.state) {
            case 4:
                // For example, positions 100, 400, 900 only raise lastProgress. A following 50
                // lowers it to 50 and switches the status to the conversion pass.
                if (usesAudioData) {
                    // a drop in progress marks the start of the conversion pass
                    if (progress.position > lastProgress) {
                        lastProgress = progress.position;
                    }
                    else if (progress.position < lastProgress) {
                        lastProgress = progress.position;
                        setStatus("Export", "Converting to " + outputFile.getName() + " (2/2).");
                    }

                    // Progress is measured within the callback's own bounds, so each pass fills
                    // the bar from its start.
                    setProgress(progress.boundsStart, progress.position, progress.boundsEnd);
                    updateProgressBar();
                    setStatus(2);
                }
                else {
                    setProgress(progress.boundsStart, progress.position, progress.boundsEnd);
                    updateProgressBar();
                    setStatus(2);
                }
                break;
            case 2:
                // pause the operation the first time through
                if (firstRun) {
                    // Cleared before pausing, so later state-2 callbacks only reset the bar to 0
                    // of 1.
                    firstRun = false;
                    job.pause();
                }
                setProgress(0L, 0L, 1L);
                break;
            case 10:
                setStatus(3);

                // For iTunes we need to run our own little snippet here.
                if (openInItunes) {
                    // Runs the macOS open command with the iTunes application and the output path.
                    // Any launch error is printed and does not change the export result.
                    try {
                        Runtime.getRuntime().exec(new String[] { "open", "-a", 
                                                                 "/Applications/iTunes.app", 
                                                                 outputFile.getPath() });
                    } catch (Exception e) {
                        ExceptionPrintStream.printThrowable(e);
                    }
                }
                break;
            case 0:
                // failure, unless the result is already 3
                if (getResult() != 3)
                    onFailure("There was a Problem Exporting.", "Export Error");
                break;
            // Only updates the status code; no message text is set.
            case 1:
                setStatus(1);
                break;
            // Unrecognised states are logged and otherwise ignored.
            default:
                System.out.println("Export Operation received");
                System.out.println("Unknown state: " + progress.state);
                break;
        }

        // job.complete is called before the closing message is written.
        if (isFinished()) {
            job.complete();
            // show result msg
            String title = "Export Operation";
            int result = getResult();
            // Any non-negative result counts as completed, -3 as canceled, and every other
            // negative value as failed.
            if (result >= 0)
                setStatus(title, "Completed. File: " +
                    (outputFile == null ? "" : outputFile.getName()));
            else if (result == -3)
                setStatus(title, "Canceled. File: " +
                    (outputFile == null ? "" : outputFile.getName()));
            else
                setStatus(title, "Failed. File: " +
                    (outputFile == null ? "" : outputFile.getName()));
        }
    }
}
