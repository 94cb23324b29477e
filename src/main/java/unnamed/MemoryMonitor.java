/*
 * Runs as a low-priority background thread that checks heap use every 15 seconds and prints a
 * status line to standard output. Each reading runs on the Swing event thread, where it may raise
 * a one-time warning and then passes the CPU count and used fraction to each registered
 * MemoryMeter. The warning flags are never reset, so each warning appears at most once per run.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import javax.swing.SwingUtilities;

public final class MemoryMonitor extends Thread {
	public ListenerList listeners = new ListenerList();
	public boolean memoryWarned = false;
	public boolean memoryCritical = false;
	
	public MemoryMonitor() {
		setPriority(Thread.MIN_PRIORITY);
		// The thread starts itself in the constructor, so callers must not call start again.
		start();
	}
	
	public final void run() {
		while(true) {
			try {
				sleep(15000);
			} catch(InterruptedException e) {
			}
			final int cpus = Runtime.getRuntime().availableProcessors();
			final long total = Runtime.getRuntime().maxMemory();
			final long allocated = Runtime.getRuntime().totalMemory();
			final long free = Runtime.getRuntime().freeMemory();

			System.out.println("======"
				+ "System Status"
				+ "=======>>"
				+ " CPUs: " + cpus
				+ "   Memory: " 
				+ (free / (1024 * 1024)) + "M / "
				+ (allocated / (1024 * 1024)) + "M / "
				+ (total / (1024 * 1024)) + "M");

			// Without a heap limit, only the allocated heap is considered.
			final float usedFraction;
			// With a 1024M limit, 512M allocated and 128M free, this gives 1 - (128 + 1024 - 512)
			// / 1024 = 0.375. With no limit, 512M allocated and 128M free, it gives 1 - 128/512 =
			// 0.75.
			if(total == Long.MAX_VALUE)
				usedFraction = 1.0f - ((float) free) / allocated;
			else
				usedFraction = 1.0f - ((float) free + total - allocated) / total;
			
			try {
				// invokeAndWait blocks this thread until the meters update; interrupt and
				// invocation exceptions are swallowed so the loop keeps running.
				SwingUtilities.invokeAndWait(
					new Runnable() {
						public final void run() {
							// Above 0.85 the critical error fires and also marks the lower warning
							// as shown, so a jump straight to critical never triggers the 0.6
							// warning later.
							if(usedFraction > 0.85f && !memoryCritical) {
								new UserError(106).run();
								memoryWarned = memoryCritical = true;
							} else if(usedFraction > 0.6f && !memoryWarned) {
								new UserError(105).run();
								memoryWarned = true;
							}
							
							MemoryMeter meter;
							for(Iterator meters = listeners.iterator(); meters.hasNext();) {
								meter = (MemoryMeter) meters.next();
								if(meter != null) meter.setValues(cpus, usedFraction);
							}
						}
					});
			} catch(InterruptedException e) {
			} catch(InvocationTargetException e) {
			}
		}
	}
	
	public final void addListener(MemoryMeter l) {
		listeners.add(l);
	}
}
