package unnamed;

import javax.swing.SwingUtilities;

/**
 * Thread that waits one second and then schedules an {@link InvokeTask} with {@link SwingUtilities#invokeLater(java.lang.Runnable)}.
 */
public final class DelayedInvoker extends Thread {

    /**
     * @param owner the {@link DelayedOwner} made available to the scheduled task.
     */
    public DelayedInvoker(DelayedOwner owner, String name) {
        super(name);
        this.owner = owner;
    }

    public final void run() {
        // An interrupt only ends the wait early; the task is still scheduled.
        try {sleep(1000L);}catch(InterruptedException e) {}
        SwingUtilities.invokeLater(new InvokeTask(this));
    }
    
    private final DelayedOwner owner;

    /**
     * Static accessor for the owner passed to the constructor.
     */
    public static DelayedOwner getOwner(DelayedInvoker invoker) { return invoker.owner;}
}
