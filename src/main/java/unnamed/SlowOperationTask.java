/*
 * Runs a SlowOperation's steps until one returns 0, then closes its progress dialog and finishes
 * the operation. Each step's return value picks how the next step runs, and the step index counts
 * up from 0. onComplete hides the dialog, clears the running flag, calls onFinished, tells each
 * listener the recorded error, and then queues SelectTaskDialog.toggleDialog.
 */
package unnamed;

import java.awt.Cursor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import javax.swing.SwingUtilities;

public final class SlowOperationTask extends BackgroundTask {
	//InternalState variables.
	public int state = 1;
	public int index = 0;

	private final SlowOperation operation;

	public SlowOperationTask(SlowOperation op) {
		operation = op;
	}

	public final Object runTask() {
		//Update the progress. Gives the dialog a chance to paint.
		try {
			// Queues a repaint and pauses 250 ms so the dialog can paint before the steps start.
			SwingUtilities.invokeLater(operation.dialog.repaintTask());
			Thread.sleep(250);
		} catch (InterruptedException exc) {
		}
		//Process the operation.
		while (state != 0) {
			// A state of 1 runs the next step on the event dispatch thread and waits for it. Any
			// other nonzero state runs the step directly on the thread running this loop.
			if (state == 1) {
				try {
					//Run this step on the AWT thread.
					SwingUtilities.invokeAndWait(new Runnable() {
							private final SlowOperationTask task;

							{
								task = SlowOperationTask.this;
							}

							public final void run() {
								operation.dialog.repaintNow();
								try {
									task.state = operation.step(task.index);
									task.index++;
								} catch (UserError exc) {
									// A UserError is recorded on the operation and stops the loop
									// by setting state to 0.
									SlowOperation.recordError(operation, exc);
									task.state = 0;
								}
							}
						});
				} catch (InterruptedException exc) {
					System.out.println(new StringBuffer()
									   .append("WARNING: Slow Op Interrupted: ")
									   .append(exc.getLocalizedMessage())
									   .toString());
				} catch (InvocationTargetException exc) {
					throw (new RuntimeException(exc));
				}
			} else {
				try {
					state = operation.step(index);
				} catch (UserError exc) {
					SlowOperation.recordError(operation, exc);
					state = 0;
				}
				index++;
			}
		}
		return (null);
	}

	public final void onComplete() {
		//Close the dialog.
		operation.dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		operation.dialog.hide();
		operation.dialog.dispose();
		SlowOperation.setRunning(operation, false);
		//Give the operation its clean-up callback.
		try {
			operation.onFinished(true, SlowOperation.getError(operation));
		} catch (UserError exc) {
			// onFinished's own UserError is kept only when no step error was recorded earlier.
			if (SlowOperation.getError(operation) != null) {
			} else {
				SlowOperation.recordError(operation, exc);
			}
		}

		//Notify all listeners.
		for (Iterator it = SlowOperation.getListeners(operation).iterator(); it.hasNext();) {
			OperationListener l = (OperationListener) it.next();
			l.operationFinished(SlowOperation.getError(operation));
		}
		SwingUtilities.invokeLater(new Runnable() {
				public final void run() {
					SelectTaskDialog.toggleDialog();
				}
			});
	}

}
