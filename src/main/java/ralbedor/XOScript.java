package ralbedor;

import unnamed.AutomationRecorder;
import unnamed.Recordable;

/**
 * <code>XOScript</code> prints the states reported to it.
 */
public final class XOScript implements Recordable {
    /**
     * Called on each recorder state change; prints the recorder through its toString.
     */
    public final void stateChanged(AutomationRecorder r) {
        System.out.println("XO State: " + r);
    }
}
