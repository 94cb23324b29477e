/*
 * Batches repaint requests onto one background queue thread. queueRepaint records a component in a
 * shared ordered map and enqueues a runner. The runner blocks until the Swing event thread has
 * repainted and removed every pending component. Repeated requests for the same component collapse
 * into one map entry, and both sides lock the map while using it.
 */
package unnamed;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.SwingUtilities;

public final class LowPriorityRepainter extends AsyncQueueThread {

	private LowPriorityRepainter() {
		super(true, null, "Low Priority Drawing", 2);
	}//Constructor

	/**
	 * Used as an ordered set: keys are components and values are null. Insertion order sets the
	 * repaint order.
	 */
	private static LinkedHashMap pendingRepaints = new LinkedHashMap();
	private static LowPriorityRepainter repainter = new LowPriorityRepainter();

	static {
		repainter.start();
	}

	public static void queueRepaint(Component component) {
		// A worker thread that has died is replaced before anything is enqueued.
		if (!repainter.isAlive()) {
			System.out.println("WARNING: Restarting Dead LPR");
			repainter = new LowPriorityRepainter();
			repainter.start();
		}

		synchronized (pendingRepaints) {
			pendingRepaints.put(component, null);
		}
		repainter.enqueue(queueRunner);
	}//queueRepaint

	private static Runnable queueRunner = new Runnable() {
		public final void run() {
				// This retries until invokeAndWait returns normally. An exception thrown by the
				// repaint task is reported and ends the attempt.
				for (;;) {
					try {
						SwingUtilities.invokeAndWait(LowPriorityRepainter.getRepaintTask());
						break;
					} catch (InterruptedException ine) {
					} catch (InvocationTargetException ite) {
						ite.printStackTrace();
						break;
					}
				}
		}//runnable
	};//queueRunner

	private static Runnable repaintRunnable = new Runnable() {
		public final void run() {

			// Draining under the same lock as queueRepaint means a component added during a drain
			// waits for the next queued run.
			synchronized (LowPriorityRepainter.getPendingRepaints()) {
			for (Iterator itr = LowPriorityRepainter.getPendingRepaints().keySet().iterator(); itr.hasNext(); ) {
				((Component)itr.next()).repaint();
				itr.remove();
			}
			}
		}//Runnable
	};//repaintRunnable

	public static Runnable getRepaintTask() {
		return repaintRunnable;
	}//getRepaintTask

	public static LinkedHashMap getPendingRepaints() {
		return pendingRepaints;
	}//getPendingRepaints
}//LowPriorityRepainter
