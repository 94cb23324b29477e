/*
 * Runs queued Runnable tasks one at a time, in the order they were enqueued, on its own thread,
 * while any thread may call enqueue. A task that throws an Exception doesn't end the loop; the
 * exception goes on a separate queue when error handling was requested at construction.
 */
package unnamed;

import java.util.LinkedList;

public class AsyncQueueThread extends Thread
{
	
	private MessageQueue taskQueue;
	public Runnable currentTask;
	/**
	 * Created only when handleError is true; while it is null, task exceptions are dropped.
	 */
	private MessageQueue errorQueue;
	
	public AsyncQueueThread (boolean handleError, AsyncQueueThread parent, String name, int priority)
	{
		super(name);
		this.setPriority(priority);
		if (parent != null)
			taskQueue = new MessageQueue();
		else
			taskQueue = new MessageQueue();
		if (handleError) {
			errorQueue = new MessageQueue();
		}
	}
	
	public AsyncQueueThread (boolean handleError)
	{
		this(handleError, null, "Async Queue", 5);
	}

	public final void enqueue (Runnable task)
	{
		taskQueue.put(task);
	}

	public final void run()
	{
		while (true) {
			currentTask = (Runnable) taskQueue.take();
			onTaskStart();
			try {
				currentTask.run();
			} catch (Exception e) {
				if (errorQueue != null)
					errorQueue.put(e);
			}
			
			if (shouldStop()) return;
			
			currentTask = null;
		}
	}

	public void onTaskStart()
	{
	}
	
	public static boolean shouldStop()
	{
		return false;
	}
	
	private static final class MessageQueue
	{
		
		private LinkedList items = new LinkedList();

		public final synchronized void put (Object object)
		{
			items.add(object);
			notifyAll();
		}

		public final synchronized Object take()
		{
			// Waiting in a loop re-checks the list after every wakeup, including one caused by an
			// interrupt.
			while (items.size() == 0) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
			return items.remove(0);
		}
		
	}
	
}
