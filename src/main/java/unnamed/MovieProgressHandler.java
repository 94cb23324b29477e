package unnamed;

import quicktime.QTException;
import quicktime.std.movies.Movie;
import quicktime.std.movies.MovieProgress;

/**
 * QuickTime progress callback that records the phase and lets another thread ask for the operation
 * to stop.
 */
public abstract class MovieProgressHandler implements MovieProgress {


    private volatile int cancelState = 0;
    public Thread worker = null;
    public int phase = 0;


    public abstract void onComplete( TrackProperties props );

    // Called when the progress indicator changes
    public abstract void onProgress( float percent );

    public abstract void onQuickTimeError( QTException qte );

    public abstract void onFailure( Throwable t );


    /**
     * worker must be assigned before this is called.
     */
    public final void joinWorker() throws InterruptedException {
        worker.join();
    }


    /**
     * An interrupt restarts the wait instead of ending it, so this returns only once the worker
     * has finished.
     */
    public final void joinUninterruptibly() {
       
        // Use a blocking loop to wait for this handler's operation to complete:
        boolean gotTheLock = false;
        while ( gotTheLock == false ) {
            try {
                joinWorker();
                gotTheLock = true;
            } catch( InterruptedException ie ) {
                gotTheLock = false; // Just to be explicit.
            }
        }
    }


    public final synchronized int execute( Movie movie, int whatHappened, int operation, float percentDone ) {

        switch ( whatHappened ) {
            case 0:

                phase = 1;
                break;

            case 1:

                onProgress( percentDone );
                break;

            default:

                break;
        }

        // Allow interception of the execute call:
        if ( cancelState == 1 ) {

            // Report the cancel request once, then mark it as delivered:

            cancelState = 2;
            // The nonzero result goes out only on the first callback after cancel; later callbacks
            // return 0 unless cancel is called again.
            return -128;
        }

        return 0;

    }


    public final synchronized void cancel() {
        phase = 4;
        cancelState = 1;
    }


    public final boolean isCancelled() {

        // Still true after the request has been delivered, because the state moves from 1 to 2 and
        // never back.
        if ( cancelState > 0 ) return true;

        return false;
    }

}
