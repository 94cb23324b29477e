/*
 * Shows each posted UserError on the Swing event thread, one at a time, from a single queue thread
 * that waits for each one to finish. block and unblock set a shared busy flag under the instance
 * lock, and onTaskStart waits on that lock until the flag is cleared.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public final class DialogQueue extends AsyncQueueThread {
	private DialogQueue () {
		super (false);
		start();
	}
        /**
         * Built when the class loads, so the queue thread is already running before the first
         * post.
         */
        private static DialogQueue instance = new DialogQueue();
	
	public static void post (final UserError ue) {
		instance.enqueue(new Runnable () {
			public final void run () {
				while (true) {
					try {
						// invokeAndWait returns only after the UserError has run on the event
						// thread; an interruption retries the same call.
						SwingUtilities.invokeAndWait(ue);
						break;
					} catch (InterruptedException ie) {
						System.out.println ("Warning: Dialog Queue: Interrupted waiting for UE to invoke. retrying.");
					} catch (InvocationTargetException ite) {
						System.out.println ("Dialog Queue: Error displaying an error. Quitting.");
						ExceptionPrintStream.printThrowable (ite);
						System.exit (1);
						break;
					}
				}
			}
		});
	}
	public final synchronized void onTaskStart () {
		while (busy) {
			try {wait();} catch (InterruptedException ie) {}
		}
	}
	private boolean busy = false;
	public static void block () {instance.markBusy();}
	private synchronized void markBusy() {busy = true;}
	public static void unblock () {instance.markIdle();}
	private synchronized void markIdle() {
		busy = false;
		notifyAll();
	}
}
