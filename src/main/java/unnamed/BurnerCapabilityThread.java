package unnamed;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Helper class that allows us to perform burner capability checks on a
 * background thread.
 */
public final class BurnerCapabilityThread extends Thread
{
    /**
     * Status of the check: 0 while pending, 1 once results were delivered,
     * -1 if the burner query could not be started, -2 if it was aborted.
     */
    public int status;

    public boolean hasDefaultSetting;

    public boolean keepExisting;

    private final int burnerIndex;

    /** Results of optical burner enumeration. */
    public Vector burnerList;
    public Callback burnerInfo;
    private final ConnectionProperties engine;

    /**
     * Weak keys, so registration alone does not keep a listener alive. The values are unused.
     */
    public WeakHashMap listeners = new WeakHashMap();

    public final void addListener(BurnerDialog.DrivePanel.CapabilityListener l) {
        listeners.put(l, null);
    }

    /**
     * Marks the check as delivered (status 1), stores the results, cancels the query, then
     * notifies listeners.
     */
    public void setResults(boolean useDefault, boolean keepExisting,
                           Vector results) {
        this.status = 1;
        this.hasDefaultSetting = useDefault;
        this.keepExisting = keepExisting;
        this.burnerList = results;
        burnerInfo.cancel();
        notifyListeners();
    }

    public final int getBurnerCount() {
        return (burnerList == null) ? 0 : burnerList.size();
    }

    /**
     * Listeners run on the Swing event thread. Keys are copied to an array first, so the map can
     * change during the callbacks. The Thread object is only used for its run method.
     */
    private void notifyListeners() {
        SwingUtilities.invokeLater(new Thread() {
            public final void run() {
                Object[] keys = listeners.keySet().toArray();
                for (int i = 0; i < keys.length; i++)
                    ((BurnerDialog.DrivePanel.CapabilityListener) keys[i])
                            .capabilitiesChanged(BurnerCapabilityThread.this);
            }
        });
    }

    /** Timer that resets the results once the check has run too long. */
    public Timer timeoutTimer;

    private final Window owner;

    public BurnerCapabilityThread(ConnectionProperties engine, Window owner,
                                  int burnerIndex) {
        super("Determine Burner Capabilities Thread");
        this.burnerIndex = burnerIndex;
        this.owner = owner;
        status = 0;
        this.engine = engine;
    }

    /**
     * If the query cannot start, status becomes -1 and listeners are told. The timeout timer is
     * still started either way.
     */
    public final void run() {
        burnerInfo = new Callback(engine,
                                      null, 4);
        try {
            burnerInfo.connect(null, null, -1, -1);
            burnerInfo.start(BurnerCapabilityThread.this, burnerIndex);
        } catch (UserError ue) {
            status = -1;
            burnerInfo.cancel();
            notifyListeners();
            ue.report(owner);
        }
        // 5 minutes
        timeoutTimer = new Timer(300000,
            new ActionListener() {
                public final void actionPerformed(ActionEvent ae) {
                    if (status != 1)
                        resetCapabilities();
                    timeoutTimer.stop();
                }
            });
        timeoutTimer.start();
    }

    /**
     * Aborts the background set of checks and clears the results.
     */
    public final void resetCapabilities() {
        // burnerInfo is only created in run(), so this needs run() to have started.
        burnerInfo.cancel();
        status = -2;
        hasDefaultSetting = false;
        keepExisting = false;
        burnerList = null;
        notifyListeners();
    }
}
