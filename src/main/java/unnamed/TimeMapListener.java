/*
 * Callback interface that implementers use to be told when a TimeMap changes.
 */
package unnamed;

public interface TimeMapListener {

    public void timeMapChanged(TimeMap timeMap);
}
