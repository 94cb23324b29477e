/*
 * Runs an ApplyController's work as a SlowOperation, one pass per call to step: pass 1 runs the
 * apply phase over progress 0 to 30, pass 2 runs the save phase over 30 to 60, and pass 3 closes
 * the controller's writer. Each working pass then sets the progress text. onFinished must run on
 * the Swing event thread, and it hides and disposes the controller only when no error was passed
 * in.
 */
package unnamed;

import java.awt.Component;

/**
*   Progress task that runs the apply and save phases of an ApplyController.
*/

public final class ApplyProgressTask extends SlowOperation
{
    private final ApplyController applier;

    /**
    *   Constructs the task.
    */
    public ApplyProgressTask( ApplyController controller, Component parent, String lockText, String progressText, String statsText, int total, int chunkSize  ) throws UserError
    {
        super( parent, lockText, progressText, statsText, total, chunkSize ) ;
        applier = controller ;
    }
    
    /**
    *   Performs the given pass of the task.
    */
    public final int step(int pass) throws UserError  {
        switch ( pass )  {
        case 0 : 
            // Pass 0 does no work and only hands a value back to SlowOperation.
            return 2 ;
        case 1 : 
            ApplyController.applyPhase(applier, this, 0, 30 );
        	setProgressText( 30, "Applying" );    
            return 1 ;
        case 2 : 
            ApplyController.savePhase(applier, this, 30, 60 );   
            setProgressText( 60, "Saving" ); 
            return 2 ;
        case 3 : 
            ApplyController.getWriter(applier).close(); 
            setProgressText( 90, "Finishing" ); 
            return 0 ;
        }
        return 0 ;
    }
    
    /**
    *   Call at end in event thread.
    */
    public final void onFinished( boolean inEventThread, UserError e ) {
        if ( !inEventThread )  throw new RuntimeException( "Expected Swing Thread." );
        if ( e == null )  {
            applier.hide();
            applier.dispose();
        }
    }

}
