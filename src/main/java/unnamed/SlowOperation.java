package unnamed;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * Runs step() repeatedly until it returns 0. Only one operation at a time owns the progress
 * dialog. A start() made while another is active runs every step inline on the calling thread
 * instead.
 */
public abstract class SlowOperation {

    //Progress dialog shown while the operation runs.
    public SplashDialog dialog;

    private UserError error;

    //Static member for holding the currently running operation, if any.
    private static SlowOperation activeOperation = null;

    public boolean running;

    //Listeners. Notified of completion.
    private Vector listeners;

    //Constructor.

    public SlowOperation(Component origin, String title, String message, String caption, int minProgress,
			 int maxProgress) {

	error = null;
	running = false;
	listeners = new Vector();

	//Grab the surrounding window so the dialog can be placed over it.
	
	Window win = null;
	if (origin != null) {
	    win = (Window) javax.swing.SwingUtilities.getWindowAncestor(origin);
	}

	//Create the window.

	dialog = SplashDialog.create(win,title,message,minProgress,maxProgress);
	dialog.setStatus(caption);
    }

    //Kick off the operation.

    public final void start() throws UserError {

	//Flag the operation as running.

	running = true;

	//Claim possession of the active operation, preventing another operation from starting over us.

	boolean firstCome = claimActive(this);

	//If we're first, go ahead and start.

	if (firstCome) {

	    //Sanity check.

	    if (!javax.swing.SwingUtilities.isEventDispatchThread()) {
		System.out.println(new StringBuffer().append("Thread is: ").append(Thread.currentThread()).toString());
		// Only the first-come path checks the thread. Inline runs go ahead on whatever thread
		// called start().
		clearActive(this);
		throw (new UserError(44, "Attempt to start new Operation in non-dispatch thread."));
	    }
	    
	    SelectTaskDialog.hideDialog();
	    
	    //Build the background task.
	    
	    SlowOperationTask task = new SlowOperationTask(this);

	    //The task starts once the dialog has opened.

	    dialog.addWindowListener(new WindowAdapter() {
		    // Starting the task only once the dialog is open means no step runs before the dialog
		    // appears. Removing the listener keeps a later reopening from starting the task twice.
		    public final void windowOpened(WindowEvent evt) {
			task.start();
			dialog.removeWindowListener(this);
		    }
		});
	    
	    dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    
	    dialog.show();
	    
	    //Release the claim on the active operation.
	    
	    clearActive(this);
	    
	} else {
	    //Another operation is active: run all steps right here.
	    int state = 1;
	    int index = 0;
	    while (state != 0) {
		try {
		    state = step(index);
		} catch (UserError exc) {
		    // A UserError ends the loop. It reaches onFinished and is then thrown again below.
		    error = exc;
		    state = 0;
		}
		index++;
	    }
	    running = false;
	    //Clean up. Give the sub-class a callback after finishing.
	    onFinished(false,error);
	}
	
	//In case step() threw a UserError, throw it back.
	
	if (error != null) {
	    // In the dialog path this is only non-null if the task recorded an error before show()
	    // returned.
	    throw (error);
	}
    }

    //Active operation claim/clear.

    private static synchronized boolean claimActive(SlowOperation self) {
	if (activeOperation == null) {
	    activeOperation = self;
	    return true;
	} else {
	    return false;
	}
    }
    
    private static synchronized void clearActive(SlowOperation self) {
	// Only the owner can release the claim, so an inline run never clears an outer operation's
	// claim.
	if (activeOperation == self) {
	    activeOperation = null;
	}
    }

    //Listener/notifier.

    public static void addListener(OperationListener l) {
	// Call only while some operation holds the claim. The listener goes to whichever operation is
	// active, and with none, activeOperation is null and this throws NullPointerException.
	activeOperation.listeners.add(l);
    }

    //User interface.

    public final void setMessage(String message) {
	dialog.setStatus(message);
    }

    public final void setNote(String notemsg) {
	dialog.setTitleText(notemsg);
    }

    public final void setProgress(int progress) {
	dialog.setProgress(progress);
    }

    public final void setProgressText(int prog, String message) {
	dialog.setProgressAndStatus(prog,message);
    }

    /**
     * Contract for subclasses: receives the call count, starting at 0, and returns 0 to stop or
     * any other value to continue. In the dialog path a return of 1 runs the next step on the
     * event thread, and any other nonzero value runs it on the background thread.
     */
    public abstract int step(int state) throws UserError;

    /**
     * finished is true after a dialog run and false after an inline run. lastError is the recorded
     * error or null.
     */
    public void onFinished(boolean finished, UserError lastError) throws UserError {
    }

    //Accessors used by the background task.

    public static UserError recordError(SlowOperation self, UserError error) {
	self.error = error;
	return error;
    }

    public static boolean setRunning(SlowOperation self, boolean running) {
	self.running = running;
	return running;
    }

    public static UserError getError(SlowOperation self) {
	return self.error;
    }

    public static Vector getListeners(SlowOperation self) {
	return self.listeners;
    }

}
