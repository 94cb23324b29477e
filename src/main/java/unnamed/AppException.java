/*
 * Checked exception type that carries an optional message and adds nothing else.
 */
package unnamed;

public final class AppException extends Exception {
    public AppException() { super(); }
    public AppException(String msg_) { super(msg_); }
}
