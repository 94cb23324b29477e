/*
 * Callback interface that passes a Callback to its single method.
 */
package unnamed;

public interface ChangeHandler {

  void handle(Callback callback);

}
