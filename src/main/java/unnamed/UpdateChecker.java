/*
 * Tracks the application's registration state and, on a background thread, asks a list of version
 * servers whether the running build is current, then passes results to UpdateStatusListener
 * objects on the Swing event thread. One instance is created when the class loads. The first
 * setRegistrationState call starts its thread, which makes sure a per-user ID file exists, waits
 * for version properties, sends them with system details as query parameters, and parses the XML
 * reply into an update URL, menu actions and an up-to-date verdict. Registration and update status
 * sit in shared fields read and written under the class lock, and changes reach listeners through
 * invokeLater. A key-server flag is mirrored in a marker file in the user data directory, and
 * update reminders are throttled by another file's modification time.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import ralbedor.Wavelette;

public final class UpdateChecker extends Thread implements ParameterListener {
    /**
     * Checks are on unless the system property is set to "false" in any letter case; an absent
     * property leaves them on.
     */
    public static boolean   checkForUpdates           = !"false".equalsIgnoreCase(System.getProperty("ralbedor.util.UpdateChecker.checkForUpdates"));
    /**
     * OPEN and UNKNOWN are negative and the other states run from 0 to 3; isFree, isPro,
     * isKsInstalled and getEditionName group them, so UNREGISTERED, for example, counts as both
     * free and key-server-installed.
     */
    public static final int REGISTRATION_STATUS_OPEN  = -1;
    public static final int REGISTRATION_STATUS_UNKNOWN  = -2;
    public static final int REGISTRATION_STATUS_FREE = 0;
    public static final int REGISTRATION_STATUS_UNREGISTERED = 1;
    public static final int REGISTRATION_STATUS_REGISTERED = 2;
    public static final int REGISTRATION_STATUS_KEYED = 3;
    /**
     * Starts UNKNOWN, so isStatusKnown is false until setRegistrationState or deauthorize assigns
     * a value.
     */
    public int              registrationStatus        = UpdateChecker.REGISTRATION_STATUS_UNKNOWN;
    public String           registrationCode          = null;
    private String          suggestion;
    /**
     * Key-server flag, loaded in the constructor from the marker file's existence and written back
     * to that file by parameterChanged.
     */
    private final DoubleParameter keyServerSettings = new DoubleParameter(false);
    /**
     * Outcomes passed to notifyUpdateStatus by run: a matching ValidVersion gives UPTODATE, no
     * match gives OUTDATED, and a failed server gives ERROR.
     */
    public static final int VERSION_STATUS_UPTODATE = 2;
    public static final int VERSION_STATUS_OUTDATED = 3;
    public static final int VERSION_STATUS_ERROR = 4;
    /**
     * Actions built from the reply's MenuItem entries; stays null until the first usable entry is
     * parsed.
     */
    public static Vector menuItems = null;
    /**
     * Tried in order by run; the first server that returns a usable reply ends the search.
     */
    public static final String[] versionUrls = new String[] {
			"http://update.vendor.example/vers.cgi",
            "http://update.vendor.example/cgi-bin/vers.cgi",
            "http://update.vendor.example/cgi-bin2/vers.cgi",
            "http://update.vendor.example/vers.xml",
    };
    /**
     * Each property is sent under its own name as a query parameter.
     */
    private static String[] systemPropertyNames = new String[] {
            "java.version",
            "java.vendor", "java.vendor.url",
            "os.name", "os.arch", "os.version",
    };
    
    /**
     * Zero until the first check reports, a value that matches none of the VERSION_STATUS
     * constants.
     */
    private static int           updateStatus              = 0;
    /**
     * Holds a default page set in the constructor until a valid UpdateURL from a reply replaces
     * it.
     */
    private static URL           updateUrl                  = null;
    private static ListenerList listeners = new ListenerList();
    /**
     * Created when the class loads, so the constructor's file check runs then; the thread itself
     * is started only by setRegistrationState.
     */
    private static UpdateChecker instance = new UpdateChecker();
    /**
     * Guards Thread.start, which may be called at most once on the same thread object.
     */
    private static boolean reminderStarted = false;

    private UpdateChecker() {
        super("Update Checker");
        try {
            // The URL is a fixed literal, so the exception is not expected here.
            updateUrl = new URL("http://www.vendor.example/");
        } catch (MalformedURLException me) {}
        try {
            // The flag is true exactly when the marker file exists; a UserError from locating the
            // directory is reported and leaves the flag at its constructed value.
            keyServerSettings.setBoolean(new File(Wavelette.getUserDataDirectory(), "KeyServerSettings").exists());
        } catch (UserError ue) {
            ue.reportDefault();
        }
        // Registering only after the initial value is set keeps the load from reaching
        // parameterChanged, which would rewrite the file and reconnect the engine.
        keyServerSettings.addListener(this);
    }
    
    /**
     * Records the new registration state, tells listeners a check is under way, starts the update
     * thread on the first call, and for the free states offers the upgrade dialog. It returns
     * early only when the status is unchanged and the same non-null code is already stored; a null
     * code always passes, so each call with null repeats the notification and the dialog.
     */
    public static synchronized void setRegistrationState(final Callback callback, int authorized, String regCode) {
        if (instance.registrationStatus == authorized && instance.registrationCode != null && instance.registrationCode.equals(regCode)) {
            return;
        }
        instance.registrationStatus = authorized;
        instance.registrationCode = regCode;
        SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
                Iterator iterator = getListeners().iterator();
                while (iterator.hasNext()) {
                    UpdateStatusListener l = (UpdateStatusListener)iterator.next();
                    l.onChecking();
                }
            }
        });
        // The flag is set after start, so only the first call ever starts the thread.
        if (!reminderStarted) {
            instance.start();
        }
        reminderStarted = true;
        switch (authorized) {
        	case REGISTRATION_STATUS_FREE:
            case REGISTRATION_STATUS_UNREGISTERED:
                // Only UNREGISTERED can offer the key-server option, and only while the flag is
                // still off, so the dialog shows three or four choices.
                final boolean keyServer = authorized == REGISTRATION_STATUS_UNREGISTERED;
                SwingUtilities.invokeLater(new Runnable() {
                    public final void run() {
                        // create a set of options as strings
                        Vector options;
                        (options = new Vector()).add("Buy Now");
                        options.add("Enter Serial Number");
                        options.add("Not Now");
                        if (keyServer && !UpdateChecker.getServerSettingsOf(getInstance()).isPositive(0L)) {
                            options.add("Try KeyServer");
                        }

                        // what the user picked will be stored here.
                        int chosenOption = -1;

                        // show a selection dialog:
                        chosenOption = OptionPane.showSelectionDialog(null,
                                new Object[]{
	                            		"You are currently running XO Wave Free. Many more features are",
                                        "available by upgrading to XO Wave Pro. To purchase XO Wave Pro",
                                        "simply click \"Buy Now\". If you have already purchased XO Wave",
                                        "Pro, for example from our web store, and would like to enable",
                                        "XO Wave Pro's features, click \"Enter Serial Number.\""
                                    },
                                "Go Pro",
                                JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                                null, options.toArray(), options.get(0));

                        // Indices follow the options vector: 0 buy, 1 enter serial, 2 not now, 3
                        // key server; any other result falls to default and does nothing.
                        switch (chosenOption) {
                            case 0:
                                callback.showProPage(true);
                                return;
                            case 1:
                                callback.enterSerialNumber((Window)null);
                                return;
                            case 2:
                                // not now
                                return;
                            case 3:
                                // try KeyServer
                                UpdateChecker.getServerSettingsOf(getInstance()).setBoolean(true);
                                break;
                            default:
                                break;
                        }
                    }
                });
        }
    }
    
    /**
     * Clears the registration code and shows the old code in a read-only field so it can be
     * copied. Returns early only when the status already matches and no code is held.
     */
    public static synchronized void deauthorize(int authorized, final String regCode) {
        if (instance.registrationStatus == authorized && instance.registrationCode == null) {
            return;
        }
        instance.registrationStatus = authorized;
        instance.registrationCode = null;
        SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
                Iterator iterator = getListeners().iterator();
                while (iterator.hasNext()) {
                    UpdateStatusListener l = (UpdateStatusListener)iterator.next();
                    l.onChecking();
                }
                JTextField textField = new JTextField(regCode);
                textField.setEditable(false);
                // Taking the minimum height with the maximum width lets the field stretch sideways
                // but not grow taller in the dialog's layout.
                Dimension md = textField.getMinimumSize();
                Dimension xd = textField.getMaximumSize();
                md.width = xd.width;
                textField.setMaximumSize(md);
                OptionPane.showIndexedDialog(null, new Object[] { 
                		"This computer has been successfully deathorized.\n" +
                		"The old serial number my now be used on another computer.\n" +
                		"However, it is best to wait at least 15 minutes before\n" +
                		"authorizing another computer.\n\n" +
                		"If you have not already done so, you may want to copy the\n" +
                		"serial number for future reference:",
                		textField
                }
                , "Computer Deauthorized", 1);
            }
        });
    }
    
    /**
     * Only REGISTERED counts here; KEYED counts as pro but not as registered.
     */
    public static synchronized boolean isRegistered() {
        if (instance.registrationStatus == REGISTRATION_STATUS_REGISTERED) {
            return true;
        }
        return false;
    }
    
    /**
     * Pro covers both the REGISTERED and KEYED states.
     */
    public static synchronized boolean isPro() {
        if (instance.registrationStatus == REGISTRATION_STATUS_REGISTERED || instance.registrationStatus == REGISTRATION_STATUS_KEYED) {
            return true;
        }
        return false;
    }
    
    public static synchronized boolean isStatusKnown() {
        if (instance.registrationStatus != REGISTRATION_STATUS_UNKNOWN) {
            return true;
        }
        return false;
    }
    
    public static synchronized boolean isFree() {
        if (instance.registrationStatus == REGISTRATION_STATUS_FREE ||
                instance.registrationStatus == REGISTRATION_STATUS_UNREGISTERED) {
            return true;
        }
        return false;
    }

    /**
     * True for the two states that record a key-server install, KEYED and UNREGISTERED.
     */
    public static synchronized boolean isKsInstalled() {
        if (instance.registrationStatus == REGISTRATION_STATUS_KEYED ||
                instance.registrationStatus == REGISTRATION_STATUS_UNREGISTERED) {
            return true;
        }
        return false;
    }
    
    /**
     * Adds OPEN to the pro states.
     */
    public static synchronized boolean isProOrOpen() {
        if (isPro() || instance.registrationStatus == REGISTRATION_STATUS_OPEN) {
            return true;
        }
        return false;
    }
    
    /**
     * Not synchronized, so it reads whatever status is current; UNKNOWN and any unlisted value
     * give the base name with no edition suffix.
     */
    public static String getEditionName() {
        switch (instance.registrationStatus) {
            case UpdateChecker.REGISTRATION_STATUS_OPEN:
                return "XO Wave Open";
            case UpdateChecker.REGISTRATION_STATUS_FREE:
            case UpdateChecker.REGISTRATION_STATUS_UNREGISTERED:
                return "XO Wave Free";
            case UpdateChecker.REGISTRATION_STATUS_REGISTERED:
            case UpdateChecker.REGISTRATION_STATUS_KEYED:
                return "XO Wave Pro";
            case UpdateChecker.REGISTRATION_STATUS_UNKNOWN:
            default:
                return "XO Wave";
        }
    }

    public static synchronized int getUpdateStatus() {
        return updateStatus;
    }
    
    public static synchronized String getRegistrationCode() {
        return instance.registrationCode;
    }
    
    public static synchronized Vector getMenuItems() {
        return menuItems;
    }
    
    public static synchronized URL getUpdateUrl() {
        return updateUrl;
    }
    
    public static synchronized void addListener(UpdateStatusListener l) {
        listeners.add(l);
    }

    /**
     * Opens the browser at the update URL unless the last check reported up to date (status 2); a
     * browser failure is logged and rethrown as UserError.
     */
    public static void openUpdatePage() throws UserError {
        try {
            URL updateUrl;
            if ((updateUrl = getUpdateUrl()) != null && getUpdateStatus() != 2) {
                BrowserLauncher.open(updateUrl.toString());
            }
        }
        catch (IOException ioe) {
            System.out.println("WARNING: Error launching browser: " + ioe);
            throw new UserError(110, ioe);
        }
    }
    
    /**
     * Returns the unique ID associated with this account.  If there is no valid unique ID associated with
     * this account, a new ID is generated, saved, and reloaded.  Synchronized so that only
     * one ID is generated for this account.
     * 
     * The ID has the form userID1-{USERRND}-{TIMERND1}-{TIMERND2}-{TIMERND3}-{CHECKSUM} where
     * the constant "userID1" indicates the version of the unique ID generating algorithm
     * used, {USERRND} is deterministically generated from the user's name, 
     * {TIMERND1} and {TIMERND2} are random values seeded from the current system time,
     * {TIMERND3} is seeded from the system time again after a short pause, and {CHECKSUM} is
     * deterministically generated from everything before it.
     */
    private synchronized static String getUniqueId() throws UserError {
        File userDataDirectory = Wavelette.getUserDataDirectory();
        File uniqueIdFile = new File(userDataDirectory, "userID1");
        String existingId = null;
        
        // A missing file is created first so the read below has something to check.
        if (!uniqueIdFile.exists()) {
            writeUniqueId();
        }         
        
        // An unreadable or malformed file is replaced once; if the rewrite still does not read
        // back, null is returned and run goes on without a userID parameter.
        if ((existingId = readUniqueId()) == null) {
            uniqueIdFile.delete();
            writeUniqueId();
            existingId = readUniqueId();
            if(existingId == null) {
                return null;
            }
        }
        
        return existingId;
    }
    
    /**
     * Reads only the first line and accepts it when it has the prefix followed by five
     * dash-separated groups of five uppercase letters or digits; the checksum group is matched
     * only by shape. Read errors are logged and give null, and the reader is closed in every case.
     */
    private static String readUniqueId() throws UserError {
        File userDataDirectory = Wavelette.getUserDataDirectory();
        File uniqueIdFile = new File(userDataDirectory, "userID1");
        BufferedReader idReader = null;
        String uniqueId = null;
        
        try {
            idReader = new BufferedReader(new FileReader(uniqueIdFile));
            uniqueId = idReader.readLine();
            if (uniqueId == null || !uniqueId.matches("userID1-[A-Z0-9][A-Z0-9][A-Z0-9][A-Z0-9][A-Z0-9]-[A-Z0-9][A-Z0-9][A-Z0-9][A-Z0-9][A-Z0-9]-[A-Z0-9][A-Z0-9][A-Z0-9][A-Z0-9][A-Z0-9]-[A-Z0-9][A-Z0-9][A-Z0-9][A-Z0-9][A-Z0-9]-[A-Z0-9][A-Z0-9][A-Z0-9][A-Z0-9][A-Z0-9]")) {
                System.out.println("WARNING: Unique ID in file is invalid: " + uniqueId);
                uniqueId = null;
            }
        }
        catch (IOException e) {
            System.out.println("WARNING: error reading Unique ID file:" + e);
        }
        finally {
            if (idReader != null) {
                try {
                    idReader.close();
                }
                catch (IOException e) {
                }
            }
        }
        
        return uniqueId;
    }
    
    /**
     * Maps an int to one of 0-9 or A-Z by absolute value mod 36; for example -47 becomes 47, then
     * 11, giving 'B', while 5 gives '5'.
     */
    private static char toBase36Char(int n) {
        n = Math.abs(n);
        n = n % 36;
        if (n < 10) {
            return (char) ('0' + n);
        }
        else {
            return (char) ('A' + n - 10);
        }
    }
    
    /**
     * Builds an ID from four random five-character groups plus a checksum group and writes it as
     * the file's only line. IO errors are logged, not thrown, so getUniqueId detects a failure by
     * reading the file back.
     */
    private static void writeUniqueId() throws UserError {
        File userDataDirectory = Wavelette.getUserDataDirectory();
        File uniqueIdFile = new File(userDataDirectory, "userID1");
        BufferedWriter idWriter;
        
        try {
            idWriter = new BufferedWriter(new FileWriter(uniqueIdFile));
            String uniqueId = "userID1";
            String uniqueId_part = uniqueId;
            Random random = new Random();
            
            // Seeding from the user name makes this first group the same on every run for a given
            // user.
            random.setSeed(System.getProperty("user.name").hashCode());
            uniqueId_part = uniqueId_part + "-";
            for (int i = 0; i < 5; i++) {
                uniqueId_part += toBase36Char(random.nextInt());
            }
            
            // The second and third groups come from one time-seeded stream, drawn one after the
            // other.
            random.setSeed(System.currentTimeMillis());
            uniqueId_part = uniqueId_part + "-";
            for (int i = 0; i < 5; i++) {
                uniqueId_part += toBase36Char(random.nextInt());
            }
            
            uniqueId_part = uniqueId_part + "-";
            for (int i = 0; i < 5; i++) {
                uniqueId_part = uniqueId_part + toBase36Char(random.nextInt());
            }
            
            try {
                // The pause lets the clock move before reseeding, so the fourth group gets a
                // different seed from the second; an interrupt only shortens the wait.
                Thread.sleep(50);
            }
            catch (InterruptedException ie) {
            }
            
            random.setSeed(System.currentTimeMillis());
            uniqueId_part += "-";
            for (int i = 0; i < 5; i++) {
                uniqueId_part += toBase36Char(random.nextInt());
            }
            uniqueId = uniqueId_part;
            
            // The checksum covers the prefix and all four random groups.
            long checksum_long = Math.abs(uniqueId_part.hashCode());
            
            checksum_long = checksum_long % 259199;
            
            uniqueId = uniqueId + "-";
            for (int i = 0; i < 5; i++) {
                // Five steps of a linear congruential recurrence mod 259200 each yield one
                // character. For example a start value of 100 gives (7141*100+54773) % 259200 =
                // 250473, and 250473 % 36 = 21 gives 'L'.
                checksum_long = (7141 * checksum_long + 54773) % 259200;
                uniqueId += toBase36Char((int) checksum_long);
            }
            
            idWriter.write(uniqueId);
            idWriter.close();
        }
        catch (IOException ioe) {
            System.out.println("WARNING: Unable to write to uniqueIDFile: " + ioe);
        }
    }

    /**
     * Ensures the unique ID exists. When checks are on, it polls every 10 seconds until the
     * version properties are loaded and then tries each server in turn. The first usable reply
     * sets the status and ends the thread; if every server fails, it waits five minutes and starts
     * a new pass.
     */
    public final void run() {
        String userID = null;
        
        try {
            userID = getUniqueId();
        }
        catch (UserError veu) {
            // The error is reported on the Swing event thread while this thread carries on with a
            // null ID.
            final UserError f = veu;
            SwingUtilities.invokeLater(new Runnable() {
                public final void run() {
                    f.reportDefault();
                }
            });
        }
        // With checks off, the thread ends here, after the ID file has been created.
        if (!checkForUpdates) {
            return;
        }
        
        while(true) {
        	// The full version text is needed both as a parameter and for comparing against the
        	// reply's ValidVersion entries.
        	if (Wavelette.versionProperties == null || Wavelette.versionProperties.getProperty("ralbedor_full_version_text") == null) {
        		try {
        			sleep(10000);
        		}
        		catch (InterruptedException ie) {
        		}
        	}
        	else {
	            String checkVersionURLString = null;
		        int version = 0;
		        while (version < versionUrls.length) {
		            checkVersionURLString = versionUrls[version++];
		            try {
		                // A fresh table for each server, so the query is rebuilt onto that
		                // server's base URL.
		                Hashtable parameters = new Hashtable();
		                if (userID != null) {
		                    parameters.put("userID", userID);
		                }
		                
		                if (Locale.getDefault().getCountry() != null) {
		                    parameters.put("country", Locale.getDefault().getCountry());
		                }
		                
		                for (int iter = 0; iter < systemPropertyNames.length; ++iter) {
		                    parameters.put(systemPropertyNames[iter], System.getProperty(systemPropertyNames[iter]));
		                }
		                
		                // Sends the default screen's current display mode as width x height, for
		                // example 1920x1080.
		                GraphicsDevice defGraphics = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		                parameters.put("screensize", new StringBuffer().append(defGraphics.getDisplayMode().getWidth()).append("x").append(defGraphics.getDisplayMode().getHeight()).toString());
		                
		                // FREE and UNREGISTERED are both sent as unregistered, the latter marked
		                // as having the key server installed.
		                switch (this.registrationStatus) {
		                    case UpdateChecker.REGISTRATION_STATUS_FREE:
		                        parameters.put("registrationStatus", "unregistered");
		                        break;
		                    case UpdateChecker.REGISTRATION_STATUS_OPEN:
		                        parameters.put("registrationStatus", "unneeded");
		                        break;
		                    case UpdateChecker.REGISTRATION_STATUS_REGISTERED:
		                        parameters.put("registrationStatus", "registered");
		                        break;
		                    case UpdateChecker.REGISTRATION_STATUS_KEYED:
		                        parameters.put("registrationStatus", "keyed");
		                        break;
		                    case UpdateChecker.REGISTRATION_STATUS_UNREGISTERED:
		                        parameters.put("registrationStatus", "unregistered (KS installed)"); 
		                        break;
		                    case UpdateChecker.REGISTRATION_STATUS_UNKNOWN:
	                        default:
	                        	parameters.put("registrationStatus", "unknown");
	                        	break;
		                }
		                
		                // An empty code is left out.
		                if (this.registrationCode != null && !this.registrationCode.equals("")) {
		                    parameters.put("registrationCode", this.registrationCode);
		                }
		                
		                parameters.put("lang", Locale.getDefault().getLanguage());
		                parameters.put("ralbedor_full_version", Wavelette.versionProperties.getProperty("ralbedor_full_version_text"));
		                parameters.put("ralbedor_short_version", Wavelette.versionProperties.getProperty("ralbedor_short_version"));
		                parameters.put("source-code", Wavelette.versionProperties.getProperty("source_code"));
		                
		                // In every name and value, each character other than a letter, digit,
		                // underscore or dash becomes an underscore, so "Mac OS X" is sent as
		                // Mac_OS_X and 1.8.0_292 as 1_8_0_292. Hashtable key order is unspecified,
		                // so the order of the pairs can vary.
		                if (parameters.size() > 0) {
		                    checkVersionURLString = checkVersionURLString + "?";
		                    
		                    Enumeration parameterNames;
		                    for (Enumeration iter = parameterNames = parameters.keys(); iter.hasMoreElements();) {
		                        String currentParameterNameBadChars = parameterNames.nextElement().toString();
		                        String currentParameterValueBadChars = parameters.get(currentParameterNameBadChars).toString();
		                        String currentParameterNameAlphaNumericDashSpace = currentParameterNameBadChars.replaceAll("[^\\w-]", "_");
		                        String currentParameterValueAlphaNumericDashSpace = currentParameterValueBadChars.replaceAll("[^\\w-]", "_");
		                        
		                        checkVersionURLString += currentParameterNameAlphaNumericDashSpace + "=" + currentParameterValueAlphaNumericDashSpace;
		                        checkVersionURLString = checkVersionURLString + "&";
		                    }
		                    // Drops the ampersand left after the last pair.
		                    checkVersionURLString = checkVersionURLString.substring(0, checkVersionURLString.length() - 1);
		                }
		                
		                URL checkVersionURL = new URL(checkVersionURLString);
		                BufferedReader checkVersionURLReader = new BufferedReader(new InputStreamReader(checkVersionURL.openStream()));
		                Document xmlDocument;
		                // Non-validating parser; the reader is closed in the finally block even
		                // when parsing throws.
		                SAXBuilder builder = new SAXBuilder(false);
		                // the response must not pull in external entities
		                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		                Element rootElement;
		                try {
		                    rootElement = (xmlDocument = builder.build(checkVersionURLReader)).getRootElement();
		                }
		                finally {
		                    checkVersionURLReader.close();
		                }
		                // The reply must have a LatestRalbeDorVersionInfo root holding a
		                // BetaTo1.0A element; a wrong root or a missing block counts as a failed
		                // server, and the next URL is tried.
		                if (!rootElement.getName().equals("LatestRalbeDorVersionInfo")) {
		                    throw new IOException("False Root Element: " + rootElement.getName());
		                }
		                Element latestVersionElement;
		                if ((latestVersionElement = rootElement.getChild("BetaTo1.0A")) == null) {
		                    throw new IOException("Data for this version not found: " + "BetaTo1.0A");
		                }
		                Element urlElement;
		                // A missing or malformed UpdateURL is only logged, and the previous URL is
		                // kept.
		                if ((urlElement = latestVersionElement.getChild("UpdateURL")) == null) {
		                    System.out.println("WARNING: No Update URL.");
		                }
		                else {
		                    try {
		                        updateUrl = new URL(urlElement.getText());
		                    }
		                    catch (MalformedURLException mue) {
		                        System.out.println("WARNING: Invalid Update URL: " + mue);
		                    }
		                }
		                Element menuItemsListElement;
		                if ((menuItemsListElement = latestVersionElement.getChild("ConnectMenuItems")) == null) {
		                    System.out.println("WARNING: No ConnectMenuItems.");
		                }
		                else {
		                    Element menuItemsElement;
		                    // Prefers the element for the default locale's language and falls back
		                    // to the US English one.
		                    if ((menuItemsElement = menuItemsListElement.getChild(Locale.getDefault().getLanguage())) == null) {
		                        menuItemsElement = menuItemsListElement.getChild(Locale.US.getLanguage());
		                    }
		                    if (menuItemsElement == null) {
		                        System.out.println("WARNING: no ConnectMenuItems (2).");
		                    }
		                    else {
		                        Iterator iter2 = menuItemsElement.getChildren("MenuItem").iterator();
		                        while (iter2.hasNext()) {
		                            Element menuItem;
		                            String name = (menuItem = (Element) iter2.next()).getChildText("Name");
		                            final String itemUrl = menuItem.getChildText("URL");
		                            // Entries lacking a Name or a URL are skipped with a warning.
		                            if (name == null || itemUrl == null) {
		                                System.out.println("WARNING: missing MenuItem data: " + name + " : " + itemUrl);
		                            }
		                            else {
		                                // Each action keeps its own URL; if the browser cannot be
		                                // launched, the handler reports a UserError.
		                                AbstractAction newAction = new AbstractAction(name) {
		                                    public final void actionPerformed(ActionEvent ae) {
		                                        try {
		                                            BrowserLauncher.open(itemUrl);
		                                        }
		                                        catch (IOException ioe) {
		                                            System.out.println("WARNING: could not open URL: " + itemUrl);
		                                            UserError ue = new UserError(110, ioe);
		                                            ue.reportDefault();
		                                        }
		                                    }
		                                };
		                                // Actions are appended to the shared static list, which is
		                                // created on first use.
		                                if (menuItems == null) {
		                                    menuItems = new Vector();
		                                }
		                                menuItems.add(newAction);
		                            }
		                        }
		                    }
		                }
		                
		                String full = Wavelette.versionProperties.getProperty("ralbedor_full_version_text");
		                Iterator version_iter = latestVersionElement.getChildren("ValidVersion").iterator();
		                // A block with no ValidVersion entries is treated as a failed server.
		                if (!version_iter.hasNext()) {
		                    throw new IOException("WARNING: error checking for update: no valid versions found for " + "BetaTo1.0A");
		                }
		                boolean upToDate = false;
		                // The build is up to date when its full version text equals the text of
		                // any ValidVersion; the loop stops at the first match.
		                while (!upToDate && version_iter.hasNext()) {
		                    Element cur_version;
		                    if (full.equals((cur_version = (Element) version_iter.next()).getText())) {
		                        upToDate = true;
		                    }
		                }
		                if (!upToDate) {
		                    Element suggestElement;
		                    // Each SuggestUpdate whose forVersion matches the running version is
		                    // converted, so the last match wins. With no match, suggestion keeps
		                    // its earlier value, and if that is null no reminder dialog appears.
		                    for (Iterator suggest_iter = latestVersionElement.getChildren("SuggestUpdate").iterator(); suggest_iter.hasNext();) {
		                        suggestElement = (Element) suggest_iter.next();
		                        if (full.equals(suggestElement.getAttributeValue("forVersion"))) {
		                            suggestion = XmlHelper.toBodyXml(suggestElement);
		                        }
		                    }
		                    notifyUpdateStatus(3);
		                }
		                else {
		                    notifyUpdateStatus(2);
		                }
		                // Ends run, and with it the thread, after the first usable reply; no
		                // periodic checks follow.
		                return;
		            }
		            catch (MalformedURLException mue) {
		                System.out.println("WARNING: in " + checkVersionURLString + ":");
		                System.out.println("WARNING: Error Checking for update: " + mue);
		            }
		            catch (IOException ioe) {
		                System.out.println("WARNING: in " + checkVersionURLString + ":");
		                System.out.println("WARNING: Error Checking for update: " + ioe);
		            }
		            catch (JDOMException jde) {
		                System.out.println("WARNING: in " + checkVersionURLString + ":");
		                System.out.println("WARNING: Error Checking for update: " + jde);
		            }
		            // Each failed server sets ERROR; a later server that succeeds overwrites it.
		            notifyUpdateStatus(4);
		        }
		        
		        try {
		            // Five minutes between full passes over the server list.
		            sleep(300000);
		        }
		        catch (InterruptedException ie) {
		        }
        	}
        }
    }
    /**
     * Repeats of the current status are ignored, so listeners refresh and the dialog can appear
     * only on a change. On the event thread it refreshes every listener, then, for OUTDATED with a
     * suggestion and a due reminder, offers a download or a snooze.
     */
    private static synchronized void notifyUpdateStatus(int status) {
        if (updateStatus == status) {
            return;
        }
        updateStatus = status;
        SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
		        Iterator iterator = getListeners().iterator();
		        while (iterator.hasNext()) {
		            UpdateStatusListener l = (UpdateStatusListener)iterator.next();
		            l.refreshStatus();
		        }
		        if (getUpdateStatusCode() == VERSION_STATUS_OUTDATED && getSuggestionOf(getInstance()) != null && shouldRemind()) {
		            final String[] options = new String[] {
		                    "Download Now",
		                    "Remind Me Later"
		            };
		            // The suggestion is body XML taken from the reply and shown in a styled label.
		            StyledLabel label = new StyledLabel(getSuggestionOf(getInstance()));
		            label.setLook(4);
		            LookPanel fmtMsgPanel = new LookPanel(new BorderLayout());
		            fmtMsgPanel.add(label, BorderLayout.EAST);
			            
			            int choice = OptionPane.showSelectionDialog(null, fmtMsgPanel, "Update Available",
			                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
			                    null, options, options[0]);
			            try {
			                switch (choice) {
		                case 0: // download now
			                	UpdateChecker.openUpdatePage();
			                	break;
			                case 1: // Ignore
			                    // Snoozing resets the reminder file's time, so the next offer
			                    // waits at least five days.
			                    UpdateChecker.snoozeReminder();
			                break;
				            default:
				                    // aborted
				                    break;
			            	}
	            	} catch (UserError ue) {
	            		ue.reportDefault();
		            }
	            }
	        }
	    });
	}
    /**
     * Deleting and recreating the file sets its modification time to now, the point isReminderDue
     * measures from. Failures are only logged, and the reminder then falls due again sooner.
     */
    private static void updateReminderFile() {
        try {
            File updateRalbeDorReminderFile = new File(Wavelette.getUserDataDirectory(), "UpdateRalbeDorReminderTime");
            updateRalbeDorReminderFile.delete();
            updateRalbeDorReminderFile.createNewFile();
        } catch (UserError ue) {
            System.out.println("WARNING: Could not update reminder file: " + ue.getMessage());
            System.out.println("WARNING: user may be annoyed by frequent update reminders.");
            return;
        } catch (IOException ioe) {
            System.out.println("WARNING: Could not update reminder file: " + ioe.getMessage());
            System.out.println("WARNING: user may be annoyed by frequent update reminders.");
            return;
        }
    }

    /**
     * The reminder is due when the file is missing or was last touched more than five days ago;
     * for example six days is 518400000 ms, which is over the 432000000 ms limit. Errors,
     * unreadable times and future times give false, so no reminder is shown.
     */
    private static boolean isReminderDue() {
        try {
            File updateRalbeDorReminderFile = new File(Wavelette.getUserDataDirectory(), "UpdateRalbeDorReminderTime");
            if(!updateRalbeDorReminderFile.exists()) {
                return true;
            }

            long lastReminder = updateRalbeDorReminderFile.lastModified();
            long now = System.currentTimeMillis();
            
            // no reminder for unknown or future timestamps
            if(lastReminder <= 0l || now <= 0l || lastReminder > now) {
                return false;
            }
            
            // 5 days
            if(now - lastReminder > 432000000L) {
                return true;
            }
            
            return false;
        } catch (UserError ue) {
            System.out.println("WARNING: Could not check reminder file: " + ue.getMessage());
            return false;
        }
    }

	public static DoubleParameter getKeyServerSettings() {
		return instance.keyServerSettings;
	}

	/**
	 * Reads the flag with the same isPositive(0L) test used elsewhere in this class.
	 */
	public static boolean isKeyServerEnabled() {
		return instance.keyServerSettings.isPositive(0L);
	}
	
	/**
	 * Mirrors the flag into the marker file so the constructor restores it on the next start. File
	 * errors are ignored, and the engine reconnect runs either way.
	 */
	public final void parameterChanged(ParameterChangeEvent event) {
		try {
			if (keyServerSettings.isPositive(0L)) {
				new File(Wavelette.getUserDataDirectory(), "KeyServerSettings").createNewFile();
			}
			else {
				new File(Wavelette.getUserDataDirectory(), "KeyServerSettings").delete();
			}
		} catch (IOException | UserError e) {
		}
		Wavelette.reconnectEngine(false, TransportSession.getStateBus());
	}

	public static ListenerList getListeners() {
		return listeners;
	}

	public static UpdateChecker getInstance() {
		return instance;
	}

	/**
	 * Static accessors that the anonymous Runnables use to reach instance state.
	 */
	public static DoubleParameter getServerSettingsOf(UpdateChecker g) {
		return g.keyServerSettings;
	}

	/**
	 * Returns the same field as getUpdateStatus, but without taking the class lock.
	 */
	public static int getUpdateStatusCode() {
		return updateStatus;
	}

	public static String getSuggestionOf(UpdateChecker g) {
		return g.suggestion;
	}

	public static boolean shouldRemind() {
		return isReminderDue();
	}

	public static void snoozeReminder() {
		updateReminderFile();
	}
}
