/*
 * Schedules the playback monitor on the Swing event thread over and over, waits for each run to
 * finish, then pauses, until the monitor's running flag is cleared.
 */
package unnamed;

import javax.swing.SwingUtilities;

public final class PlaybackThread
extends Thread {
	
	private final PlaybackMonitor task;
	
	public PlaybackThread(final PlaybackMonitor monitor, final String name, final TransportPanel panel) {
		super(name);
		
		// set thread instantiation parameters
		this.task = monitor;
	}

	@Override
	public final void run() {
		while (task.running) {
			try {
				// Resetting the flag before scheduling makes the wait below cover this run rather
				// than an earlier one.
				task.finished = false;
				SwingUtilities.invokeLater(task);
				while (!task.finished) {
					if (!task.running) {
						return;
					}
					Thread.sleep(10);
				}
				// The pause is the latency threshold, ten times longer while stopped: a threshold
				// of 50 sleeps 500 ms when stopped and 50 ms otherwise.
				Thread.sleep((int) TransportPanel.latencyThreshold * (TransportPanel.isStopped(PlaybackMonitor.serverStateOf(task)) ? 10 : 1));
			}
			catch (final InterruptedException e) {
				// keep looping until the monitor stops running
			}
		}
	}
}
