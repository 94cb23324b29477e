package ralbedor;

import unnamed.Callback;
import unnamed.Recordable;

/**
 * <code>XOScript</code> prints the states reported to it.
 */
public final class XOScript implements Recordable {
    /**
     * Called on each recorder state change; prints the recorder through its toString.
     */
    public final void onServerStateChanged(Callback r) {
        System.out.println("XO State: " + r);
    }
}
