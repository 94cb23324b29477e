package unnamed;

/**
 * Owner of a DelayedInvoker, run on the event thread once the delay is over.
 */
public interface DelayedOwner {
  public void runDelayed();
}
