/*
 * Runs on its own thread to ask the server which audio and CD-burning tools it has. It sends the
 * cookie, a fixed request code and the key-server flag, then reads four integers in a fixed order
 * into the boolean results. state records the outcome: 1 on success, -1 on any IOException.
 * Listeners are told on the Swing event thread either way.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

import ralbedor.Wavelette;

/**
 * Connect to the server and ask it what features it has
 */
public final class ServerCapabilityProbe extends Thread {

    // Results
    public boolean hasSox;
    public boolean hasCdRecord;
    public boolean hasBurnCD;
    public boolean hasMacBurn;

    /**
     * Set by run on the probe thread. Until then it stays 0, and isDetermined treats that the same
     * as failure.
     */
    public int      state = 0; // 0 - unknown, 1 - probed, -1 - failed
    public ConnectionProperties settings;
    public ServerCapabilityProbe(ConnectionProperties settings_) {
	super("Determine Server Capabilities Thread");
	settings = settings_;
    }
    public final boolean isDetermined() {
	if(state == 1) { return true; }
	else           { return false; /* determining or failed */ }
    }
    public final boolean hasAnyBurner() {
	return hasCdRecord || hasBurnCD || hasMacBurn;
    }
    /**
     * Mac burning takes precedence and gives 3. CDRecord alone gives 0, and anything else gives
     * -1.
     */
    public final int getBurnMethod() {
	if(hasMacBurn)        { return 3; }
	else if(hasCdRecord)  { return 0; }
	else                  { return -1; }
    }
    public final void run() {
	final Socket socket = new Socket();
	try {
	    // The port comes from the global "Server_Port" property, and the connect times out after
	    // 5000 ms.
	    socket.connect(
		new InetSocketAddress(settings.getHost(), Integer.parseInt(Wavelette.settings.getProperty("Server_Port"))),
		5000);

	    final DataInputStream  in  = new DataInputStream (new BufferedInputStream (socket.getInputStream ()));
	    final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	    out.writeBytes(ServerControl.getCookie());
	    out.writeInt(100);
	    out.writeInt(UpdateChecker.isKeyServerEnabled() ? 1 : 0);
	    out.flush();
	    // The four replies must be read in the order the server writes them. Any non-zero integer
	    // means present.
	    hasSox      = 0 != in.readInt();
	    hasCdRecord = 0 != in.readInt();
	    hasBurnCD   = 0 != in.readInt();
	    hasMacBurn  = 0 != in.readInt();

	    socket.close();

	    System.out.println("Server Has SoX: " + hasSox);
	    System.out.println("Server Has CDRecord: " + hasCdRecord);
	    System.out.println("Server Has BurnCD: " + hasBurnCD);
	    System.out.println("Server Has Mac style CD burning: " + hasMacBurn);

	    state = 1;
        }
	catch(IOException e) {
	    System.out.println("WARNING: failed attempt to determine capabilities: " + e);
	    state = -1;
	}
	finally {
	    try { socket.close(); } catch(IOException e) { }
	}
	// Called after the finally block, so listeners are notified on both success and failure.
	notifyListeners();
    }

    /**
     * Told on the Swing event thread once the probe has finished, whether or not it succeeded.
     */
    public interface ProbeListener {
        void onDetermined(ServerCapabilityProbe probe);
    }

    /**
     * Listeners are held as weak keys, so one that nothing else references can be collected
     * without ever being told.
     */
    public WeakHashMap listeners = new WeakHashMap();
    public final void addListener(final ProbeListener listener) { listeners.put(listener, null); }
    private void notifyListeners() {
	SwingUtilities.invokeLater(new Thread() { public final void run() {
	    // Snapshot taken before the callbacks run, so a listener that adds another during
	    // onDetermined does not disturb the iteration.
	    final Object[] listenerArray = listeners.keySet().toArray();
	    for(int i = 0; i < listenerArray.length; ++i) {
	        ((ProbeListener)listenerArray[i]).onDetermined(ServerCapabilityProbe.this);
	    }
	} });
    }
}
