package unnamed;

/**
 * Runs the owner of a DelayedInvoker on the event thread.
 */
public final class InvokeTask implements Runnable {
  private final DelayedInvoker invoker;

  public InvokeTask(DelayedInvoker invoker) {
    this.invoker = invoker;
  }

  public final void run() {
    DelayedInvoker.getOwner(invoker).runDelayed();
  }
}
