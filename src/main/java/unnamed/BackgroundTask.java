package unnamed;

import javax.swing.SwingUtilities;

/**
 * Runs runTask on a thread of its own, then onComplete on the Swing event thread.
 */
public abstract class BackgroundTask {

    public abstract Object runTask();

    public abstract void onComplete();

    public final void start() {
        new Thread("Background Task") {
            public final void run() {
                try {
                    runTask();
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public final void run() {
                            onComplete();
                        }
                    });
                }
            }
        }.start();
    }
}
