package unnamed;

/**
 * Told by UpdateChecker when the version status or the registration status changes.
 */
public interface UpdateStatusListener {
  /**
   * The version status changed.
   */
  public void refreshStatus();

  /**
   * The registration status changed.
   */
  public void onChecking();
}
