package unnamed;

/**
 * Told when a SlowOperation has finished, with the error that ended it or null.
 */
public interface OperationListener {
    void operationFinished(UserError error);
}
