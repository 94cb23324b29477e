package unnamed;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.Socket;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.MaskFormatter;

import ralbedor.Wavelette;

/**
 * <p>This class is responsible for starting and stopping the
 * local XOmux audio engine server and for keeping track of its cookie.</p>
 * <p>The connection settings must be set (via start2) before stopping the server,
 * otherwise this class will not know how to connect to the server.</p>
 */

public final class ServerControl {

	/**
	 * Static state: one server process per JVM.
	 */
	private static Process serverProcess = null;
	private static boolean shutdownHookInstalled = false;
	private static String executable = "XOmux";
	private static ConnectionProperties settings;
	private static String cookie = null;
	
	/**
	 * Returns true if the server was started, and the process has not been killed by the stop method.
	 */
	public static boolean isRunning() {
		// True while the process handle is held, even if the process has already exited on its
		// own.
		if (serverProcess != null) return true;
		else return false;
	}
	
	/**
	 * Will spawn the audio engine, unless it is already running,
	 * i.e., if isRunning returns true.
	 */
	public static void start2(ConnectionProperties connectionProperties) throws UserError {
		// Settings are stored even when the server is already running, so stop uses the latest
		// host.
		settings = new ConnectionProperties(connectionProperties);
		if (isRunning()) return;
		// The shutdown hook is added at most once per JVM.
		if (!shutdownHookInstalled && Platform.supportsShutdownHook()) {
			Runtime.getRuntime().addShutdownHook(new Thread("Server Process Stopper") {
				public final void run() {
					stop();
				}
			});
			shutdownHookInstalled = true;
		}
		//kill old servers that may have gotten lost somehow
		try {
			// Kills every XOmux by name, politely first and then with -9 a second later. This
			// needs sh and killall. The wait retries on interrupt.
			Process p = Runtime.getRuntime().exec(new String[]{"sh", "-c", "killall XOmux ; sleep 1 ; killall -9 XOmux"});
			while (true) {
				try {
					p.waitFor();
					break;
				} catch (InterruptedException e) {}
			}			
		} catch (IOException e) {
			System.out.println("Problem killing existing XOmuxes: " + e);
		}
		//now spawn up a new server
		try {
			File workingFolder = Wavelette.getUserDataDirectory();
			File logFile = new File(workingFolder, "XOengine.log"); 
			File keyFile = new File(workingFolder, "CookieMuxter");
			// Removing the old key file keeps the wait loop below from reading a stale cookie.
			cookie = null;
			if (keyFile.exists()) {
				System.out.println("Deleting old key-file...");
				if (!keyFile.delete()) {
					System.out.println("WARNING: could not delete key-file.");
				}
			}
			System.out.println("Starting XO Wave Multiplexer (XOmux): ");
			if (connectionProperties.isBindOnlyToLoopback()) {
				System.out.println(executable + " -log " + logFile.toString() + " -cookie-file " + keyFile.toString() + " -loopback-only");
				serverProcess = Runtime.getRuntime().exec(new String[]{executable, "-log", logFile.toString(), "-cookie-file", keyFile.toString(), "-loopback-only"});
			} else {
				System.out.println(executable + " -log " + logFile.toString() + " -cookie-file " + keyFile.toString());
				serverProcess = Runtime.getRuntime().exec(new String[]{executable, "-log", logFile.toString(), "-cookie-file", keyFile.toString()});
			}
			System.out.println("Waiting for XOmux to write cookie file....");
			long now = System.currentTimeMillis();
			// Polls every 50 ms and gives up after about 20 seconds.
			while (true) {
				String newCookie = readCookieFile();
				if (newCookie != null) {
					cookie = newCookie;
					break;
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {}
				long elapsed = System.currentTimeMillis() - now;
				if (elapsed > 20000)
					throw new IOException("Waited too long for server cookie.");
			}
		} catch (IOException e) {
			// Clears the process and the cookie before reporting the failure as UserError 35.
			stop();
			throw new UserError(35, e);
		}
	}

	private static String readCookieFile() throws UserError {
		try {
			File workingFolder = Wavelette.getUserDataDirectory();
			File keyFile = new File(workingFolder, "CookieMuxter");
			if (!keyFile.exists())
				return null;
			//Now we read
			BufferedReader in = new BufferedReader(new FileReader(keyFile));
			String line;
			try {
				line = in.readLine();
			} finally {
				in.close();
			}
			// A line shorter than 12 characters counts as not written yet. Any IOException returns
			// null, so the caller keeps polling.
			if ((line == null) || (line.length() < 12))
				throw new IOException("Cookie file is too short. Perhaps it is not ready.");
			// Dashes are removed, e.g. "ABC-DEF-GHI-JKL" becomes "ABCDEFGHIJKL".
			return line.replaceAll("-","");
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * Returns the cookie (minus the dashes), reading the cookie file if needed,
	 * or "000000000000" if no cookie is available.
	 */
	public static String getCookie() {
		if (cookie == null) {
			try {
				cookie = readCookieFile();
			} catch (UserError e) {}
		}
		if (cookie == null)
			return "000000000000";
		return cookie;
	}
	
	public static void promptForCookie(final String initialCookie) {
		// Cleared at once, while the dialog runs later on the event thread. Until the user
		// confirms, getCookie falls back to the file.
		cookie = null;
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				JFormattedTextField valueInput;
				try {
					// Accepts 12 uppercase letters in groups of three; dashes are stripped before
					// storing.
					valueInput = new JFormattedTextField(new MaskFormatter("UUU-UUU-UUU-UUU"));
				} catch (ParseException e) {
					throw new RuntimeException(e);
				}
				valueInput.setText(initialCookie);
				Vector dialogContents = new Vector();
				dialogContents.add("Cookie was rejected by Audio Engine Server.");
				LookPanel p = new LookPanel();
				p.add(new StyledLabel("Enter Cookie: ").setLook(3));
				p.add(valueInput);
				dialogContents.add(p);
				ColorButton cb = new ColorButton(new FieldRefreshAction(this, "Read from file", valueInput));
				cb.setFocusable(false);
				dialogContents.add(cb);
				switch (OptionPane.showOptionDialogAt(null, dialogContents.toArray(), "Enter New Cookie", 2, 3)) {
					case 0:
						String fixedValue = valueInput.getText();
						fixedValue = fixedValue.replaceAll("-", "");
						setCookie( fixedValue );
						break;
					// Any choice but the first leaves the cookie null.
					default: break;
				}
			}
		});
	}
	
	public static void setExecutable(String path) {
		// Null is ignored, so the previous executable name stays.
		if (path != null)
			executable = path;
	}
	
	public static void stop() {
		try {
			if (isRunning()) {
				// A missing or malformed port is caught by the outer catch, which hard kills the
				// process; cleanup still runs.
				int serverPort = Integer.parseInt(Wavelette.settings.getProperty("Server_Port"));
				//first try killing server using a message.  If that doesn't work, hard kill it.
				System.out.println("Running stop server. First trying gentle Kill");
				System.out.println("Killing XOmux");
				try {
					//connect to server and send the kill command
					Socket connection = new Socket(settings.getHost(), serverPort);
					DataOutputStream stream = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));
					// Shutdown message: cookie bytes, then int -1, then int 0.
					stream.writeBytes(getCookie());
					stream.writeInt(-1);
					stream.writeInt(0);
					stream.flush();
					stream.close();
					// Force-destroys after 2 seconds, but only while serverProcess is still set,
					// i.e. the wait below has not returned.
					final Process processToDestroy = serverProcess;
					Thread destroyer = new Thread() {
						public final void run() {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e1) {}
							if (getProcess() != null)
								processToDestroy.destroy();
						}
					};
					destroyer.start();
					while (true) {
						try {
							serverProcess.waitFor();
							break;
						} catch (InterruptedException e) {}
					}
					serverProcess = null;
				} catch (IOException e) {
					System.out.println("Could not connect to server to tell it to shutdown.\nReason given by system:\n" + e);
					System.out.println("Just trying a hard shutdown.");
					serverProcess.destroy();
				}
			}
		} catch (Exception e) {
			if (serverProcess != null)
				serverProcess.destroy();
		}
		//now cleanup, regardless of whether there was an exception
		serverProcess = null;
		cookie = null;
		System.out.println("Done Running stop server");
	}
	
	public static String loadCookie() throws UserError {
		return readCookieFile();
	}
	
	public static String setCookie(String newCookie) {
		cookie = newCookie;
		return newCookie;
	}

	public static Process getProcess() {
		return serverProcess;
	}
	
}
