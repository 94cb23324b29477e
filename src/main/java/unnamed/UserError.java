/*
 * Turns a numbered error into a message for the user and, for serious cases, a crash report. The
 * constructor logs a stack trace, loads errors/err.<number>.props from the classpath and checks
 * that every key in requiredKeys is present. report picks a visible parent and runs run directly
 * or through DialogQueue; run shows the content from buildContent and persists the "don't show
 * again" choice. promptForReport and createReport write a text report with user comments, the
 * session dump and two log files, and may start a separate sender process. The static fields are
 * shared by all instances.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import ralbedor.Wavelette;

/**
 * This wrapper displays useful information to
 * the user when fatal errors occur.
 */
public class UserError extends Exception implements Runnable, HyperlinkListener {
    /**
     * A value of 1 is quiet mode: isQuiet returns true and report prints getSummary to standard
     * error instead of showing any dialog.
     */
    private static int mode = 0;
    /**
     * When false, createReport writes a warning above the copied gui.log that its contents may be
     * out of date.
     */
    private static boolean fileLogged = false;

    public static void setFileLogged(boolean fl) {
        fileLogged = fl;
    }

    /**
     * Uses the same test on mode that report uses to skip dialogs.
     */
    public static boolean isQuiet() {
        if (mode == 1) {
            return true;
        }
        return false;
    }
    /**
     * The constructor calls promptForReport once for each key missing from the loaded properties.
     * IsFatal and IsIgnoreable are compared with the string true, and MessageType with JOptionPane
     * constant names.
     */
    public final String[] requiredKeys = { "DialogTitle", "MessageType", "MessageFormat", "MessageFile", "HelpFormat", "HelpFile", "IsFatal", "IsIgnoreable" };
    /**
     * Selects the resource file, so error 110 reads errors/err.110.props, and is the value stored
     * in the ignore list.
     */
    public final int errorNumber;
    /**
     * Set by report and cleared by run when it is not visible; dialogs are docked to it.
     */
    private Component parent;
    private final Properties properties;
    private final Throwable cause;
    private final String message;
    /**
     * Captured from KeyBindings.getDump() at construction and only for fatal errors, so it
     * reflects the state when the error arose; null otherwise.
     */
    private final String sessionDump;
    /**
     * Static latch set when a fatal error starts its dialog; while it is true, every later report
     * call returns before showing anything.
     */
    private static boolean reporting = false;
    /**
     * First result of buildContent, a String or a panel, reused by later calls and by any outer
     * UserError that wraps this one.
     */
    private Object cachedContent;

    public UserError(int number) {
        this(number, null, null);
    }

    public UserError(int number, Throwable cause) {
        this(number, cause, null);
    }

    public UserError(int number, String message) {
        this(number, null, message);
    }

    /**
     * All the other constructors delegate here with null for the missing cause or message.
     */
    public UserError(int number, Throwable cause, String message) {
        errorNumber = number;
        this.cause = cause;
        this.message = message;

        Throwable trace;
        // Without a cause, a new Throwable is created only so the log shows the call stack where
        // this error was built.
        if (cause == null) {
            trace = new Throwable("Error Call Trace");
        } else {
            trace = cause;
        }

        System.out.println("New Error: " + number);
        System.out.println("Throwable: " + trace.getMessage());

        if (message != null) {
            System.out.println("Message: " + message);
        }

        System.out.println("Stack Trace: ");
        ExceptionPrintStream.printThrowable(trace);

        properties = new Properties();

        try {
            // A missing resource gives a null URL, and the failing openStream lands in the catch
            // below.
            URL url = ClassLoader.getSystemResource("errors/err." + number + ".props");
            InputStream in = url.openStream();
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // The parent field is still null here, so this prompt has no owner window.
            Vector v = new Vector();
            v.add("Could not load error info for error number: " + number);
            v.add("Your system is misconfigured and I must quit.");
            promptForReport(v);
        }

        // Runs even after a failed load, so an empty Properties leads to one prompt per required
        // key.
        for (int i = 0; i < requiredKeys.length; i++) {
            if (properties.get(requiredKeys[i]) == null) {
                Vector v = new Vector();
                v.add("Could not load error property " + requiredKeys[i] + " for error number " + number + ".");
                v.add("This is either a serious internal bug or a result of a");
                v.add("misconfigured system.");
                v.add("");
                v.add("I must quit now.");
                promptForReport(v);
            }
        }

        // Must follow the property load, because isFatal reads IsFatal from it.
        if (isFatal()) {
            sessionDump = KeyBindings.getDump();
        } else {
            sessionDump = null;
        }
    }

    public final void reportDefault() {
        report(Wavelette.getMainWindow());
    }

    public final void report(Component p) {
        parent = p;

        // Quiet mode returns before any parent is resolved or any dialog is scheduled.
        if (mode == 1) {
            System.err.println(getSummary());
            return;
        }

        // A nested component is replaced by its top-level window and a JWindow by its content
        // pane; a null or hidden result falls back to the main window.
        if (parent instanceof JComponent) {
            parent = ((JComponent) parent).getTopLevelAncestor();
        }

        if (parent instanceof JWindow) {
            this.parent = ((JWindow) parent).getContentPane();
        } else {
            this.parent = parent;
        }

        if (this.parent == null || (!this.parent.isVisible())) {
            this.parent = Wavelette.getMainWindow();
        }

        System.out.println("Reporting error " + errorNumber + " with parent: " + this.parent);

        // The parent is still stored while a fatal report is in progress, but nothing more is
        // shown.
        if (reporting) {
            return;
        }

        // Fatal errors run at once when already on the event dispatch thread and are otherwise
        // queued on it; non-fatal errors are handed to DialogQueue as a Runnable.
        if (isFatal()) {
            reporting = true;

            if (SwingUtilities.isEventDispatchThread()) {
                run();
            } else {
                SwingUtilities.invokeLater(this);
            }
        } else {
            DialogQueue.post(this);
        }
    }

    /**
     * Returns plain text for text/plain or a Swing panel for text/html and caches either one. A
     * nested UserError cause contributes its own buildContent result, so it reads its own message
     * file.
     */
    private Object buildContent() {
        if (cachedContent != null) {
            return cachedContent;
        }

        try {
            String format = (String) properties.get("MessageFormat");

            // A missing or unknown MessageFormat falls back to text/plain, with a warning on
            // standard output.
            if ((format == null) || format.equals("")) {
                System.out.println("WARNING: message format missing (assuming text/plain).");
                format = "text/plain";
            } else if (!format.equals("text/plain") && !format.equals("text/html")) {
                System.out.println("WARNING: message format unknown (will use text/plain): " + format);
                format = "text/plain";
            }

            // MessageFile names a file under errors/ on the classpath; a missing file throws into
            // the catch, which prompts for a report and returns null.
            URL url = ClassLoader.getSystemResource("errors/" + properties.get("MessageFile"));

            if (url == null) {
                throw new IOException("Could not get System resource.");
            }

            String text = readText(url);

            // For example, with message "disk full" and an IOException cause whose message is "No
            // space", the result is the file text, then "disk full", a blank line, the reason
            // header, "class java.io.IOException" and "No space".
            if ("text/plain".equals(format)) {
                if (message != null) {
                    text = text + "\n" + message + "\n";
                }

                if (cause != null) {
                    text = text + "\nReason given by system (1):\n";
                    text = text + cause.getClass() + "\n";

                    if (cause instanceof UserError) {
                        text = text + ((UserError) cause).buildContent();
                    } else if ((cause.getMessage() != null) && !cause.getMessage().equals("")) {
                        text = text + cause.getLocalizedMessage();
                    } else {
                        text = text + cause.toString();
                    }

                    text = text + "\n";
                }

                cachedContent = text;
                return text;
            } else if ("text/html".equals(format)) {
                // setPage loads the HTML directly from the resource URL, and this object receives
                // the link clicks through hyperlinkUpdate.
                LookPanel panel = LookPanel.createVerticalBox();
                JEditorPane editor = new JEditorPane();
                editor.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
                editor.addHyperlinkListener(this);
                editor.setContentType(format);
                editor.setPage(url);
                editor.setEditable(false);
                editor.setFocusable(false);
                BufferedScrollPane scroll = new BufferedScrollPane(editor);
                scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
                // Keeps the page at a readable 500 by 290 with a scrollbar that is always shown,
                // while the small minimum size lets the layout shrink it.
                scroll.setPreferredSize(new Dimension(500, 290));
                scroll.setMinimumSize(new Dimension(10, 10));
                panel.add(scroll);

                if (message != null) {
                    JTextArea area = new JTextArea(message);
                    area.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
                    area.setEditable(false);
                    panel.add(LookPanel.createVerticalStrut(2));
                    panel.add(area);
                }

                // Reset so that only the reason from the cause goes into the text area below the
                // page.
                text = "";

                if (cause != null) {
                    text = text + "Reason given by the system (2):\n";

                    if (cause instanceof UserError) {
                        text = text + ((UserError) cause).buildContent();
                    } else if ((cause.getMessage() != null) && !cause.getMessage().equals("")) {
                        text = text + cause.getLocalizedMessage();
                    } else {
                        text = text + cause.toString();
                    }

                    JTextArea area = new JTextArea(text);
                    area.setEditable(false);
                    panel.add(area);
                }

                cachedContent = panel;
                return panel;
            } else {
                System.out.println("Unknown Message Format: " + properties.get("MessageFormat"));
                return null;
            }
        } catch (Exception e) {
            // Any failure in reading or building the content ends in a report prompt, with the
            // exception itself added to the shown lines.
            Vector v = new Vector();
            v.add("Could not read message file text for error number " + errorNumber + ".");
            v.add("File is " + properties.get("MessageFile") + ".");
            v.add("Error returned by system: ");
            v.add(e);
            v.add("This is either a serious internal bug or a result of a");
            v.add("misconfigured system.");
            v.add("");
            v.add("I must quit now.");

            promptForReport(v);
            return null;
        }
    }
    /**
     * Lazily loaded set of Integer error numbers that the user chose not to see again; null means
     * it is not loaded yet.
     */
    public static HashSet ignoredErrors = null;

    /**
     * Each call rewrites the whole file from the set, so the full list is persisted every time.
     */
    public static void ignoreError(int number) throws IOException {
        if (ignoredErrors == null) {
            loadIgnored();
        }

        ignoredErrors.add(new Integer(number));
        saveIgnored();
    }

    public static boolean isIgnored(int number) throws IOException {
        if (ignoredErrors == null) {
            loadIgnored();
        }

        return ignoredErrors.contains(new Integer(number));
    }

    public static void loadIgnored() throws IOException {
        if (ignoredErrors != null) {
            return;
        }

        File dir = null;

        try {
            dir = Wavelette.getUserDataDirectory();
        } catch (UserError e) {
            e.reportDefault();
            ignoredErrors = new HashSet();
            return;
        }

        ignoredErrors = new HashSet();
        File file = new File(dir, "ignore.6.txt");

        // A missing file simply means that nothing is ignored yet.
        if (!file.exists()) {
            return;
        }

        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line = null;

        while (null != (line = reader.readLine())) {
            try {
                ignoredErrors.add(new Integer(Integer.parseInt(line)));
            } catch (NumberFormatException e) {
                System.out.println("Error while reading numbers from ignore file: " + e);
            }
        }

        reader.close();
    }

    /**
     * Does nothing until the set has been loaded or created.
     */
    public static void saveIgnored() throws IOException {
        if (ignoredErrors == null) {
            return;
        }

        File dir = null;

        try {
            dir = Wavelette.getUserDataDirectory();
        } catch (UserError e) {
            e.reportDefault();
            return;
        }

        File file = new File(dir, "ignore.6.txt");
        // FileWriter truncates the file, and the lines follow HashSet iteration order, which is
        // not sorted.
        PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(file)));
        Iterator i = ignoredErrors.iterator();

        while (i.hasNext()) {
            writer.println(i.next().toString());
        }

        writer.close();
    }

    /**
     * Skips numbers that are ignored, builds the content, asks fatal errors for a crash report
     * first, shows the main dialog, closes the application for fatal errors and then records the
     * checkbox choice.
     */
    public void run() {
        System.out.println("========REPORTING==========");
        System.out.println("======= " + properties.get("DialogTitle") + " (" + errorNumber + ")=======");

        // A hidden parent is dropped so that the dialog is not tied to an invisible window.
        if ((parent != null) && (!parent.isVisible())) {
            parent = null;
        }

        try {
            if (isIgnored(errorNumber)) {
                System.out.println("Ignoring: " + errorNumber);
                return;
            }
        } catch (IOException e) {
            OptionPane.showIndexedDialog(parent, "Could not get ignoring info.\nReason given by system:\n" + e + "\n" + "This probably means you should\n" + "check the permissions on your\n" + "home directory.", "Could not get ignoring info", JOptionPane.ERROR_MESSAGE);
        }

        // Bound to the checkbox below and read back after the dialog with isPositive(0L).
        DoubleParameter dontShowAgain = new DoubleParameter();
        Vector contents = new Vector();
        contents.add(buildContent());

        // Only the exact string true enables the checkbox, unlike IsFatal, which ignores case.
        if ("true".equals(properties.getProperty("IsIgnoreable"))) {
            contents.add((new ParameterCheckBox("Don't show this message again", dontShowAgain)).setLook(3));
        }

        // In debug mode no dialog is shown, but fatal errors still close the application below.
        if (!Wavelette.isDebugMode()) {
            if (isFatal()) {
                promptForReport(contents);
            }

            Object[] buttons = { "OK" };
            int which = OptionPane.showSelectionDialog(parent, contents.toArray(), (String) properties.get("DialogTitle"), JOptionPane.YES_NO_OPTION, getMessageType(), null, buttons, buttons[0]);

            if (which == 1) {
                createReport(parent, true, null, sessionDump, false, null, null);
            }
        }

        if (isFatal()) {
            Wavelette.close(false, (Component) null);
        }

        try {
            if (dontShowAgain.isPositive(0L)) {
                ignoreError(errorNumber);
            }
        } catch (IOException e) {
            OptionPane.showIndexedDialog(parent, "Could not save ignoring info.\nReason given by system:\n" + e, "Could not save ignoring info", JOptionPane.ERROR_MESSAGE);
        }

        // If the parent became hidden while the dialog was open, report(null) runs again and falls
        // back to the main window.
        if (parent != null) {
            if (parent.isVisible()) {
                return;
            }

            report(null);
        }
    }

    /**
     * Adds a request for a description to the given lines, shows the dialog, always writes a
     * report and then asks the application to close.
     */
    private void promptForReport(Vector contents) {
        JTextArea area = new JTextArea(4, 40);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);

        // A null list is accepted and the request is then shown on its own.
        if (contents == null) {
            contents = new Vector();
        }

        contents.add((new StyledLabel("   ")).setLook(3));
        contents.add((new StyledLabel("I would like to try and send a report about this error")).setLook(3));
        contents.add((new StyledLabel("to the developers of XO Wave, along with your description.")).setLook(3));
        contents.add((new StyledLabel("   ")).setLook(3));
        contents.add((new StyledLabel("If you can describe what you were doing with XO Wave when")).setLook(3));
        contents.add((new StyledLabel("it crashed, that may be a huge help to us in fixing the problem.")).setLook(3));
        contents.add((new StyledLabel("If you don't mind us contacting you with questions, please include")).setLook(3));
        contents.add((new StyledLabel("your e-mail address, too.")).setLook(3));
        contents.add((new StyledLabel("   ")).setLook(3));
        contents.add((new StyledLabel("Please describe what you were doing when XO Wave crashed:")).setLook(3));
        contents.add(new BufferedScrollPane(area));

        Object[] options = new Object[] {"Don't Send Report", "Ok"};
        int choice = OptionPane.showSelectionDialog(parent, contents.toArray(), (String) properties.get("DialogTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options, null);
        // Index 1 is Ok, and a result of -1 counts as sending too, so only an explicit "Don't Send
        // Report" turns it off.
        boolean isErrorReport = (choice == 1) || (choice == -1);
        String note = area.getText();
        File dumpFile;
        // A non-null session file is named in the note and passed on, so it can be handed to the
        // sender with the report.
        if ((dumpFile = Wavelette.createTempSession(true)) == null) {
            createReport(parent, true, null, sessionDump, isErrorReport, note, null);
        } else {
            createReport(parent, true, "I attempted to dump the session to your home directory or Desktop\nas " + dumpFile.getName(), sessionDump, isErrorReport, note, dumpFile);
        }

        Wavelette.close(false, (Component) null);
    }

    private boolean isFatal() {
        // Case-insensitive, so values such as TRUE or True also count as fatal.
        return "true".equalsIgnoreCase((String) properties.get("IsFatal"));
    }

    /**
     * @param parent			Parent to dock dialogs to
     * @param logFiles			<code>true</code> to name the file as an error report
     * @param note				extra text shown once the report is created, or <code>null</code>
     * @param sessionDump		the session dump string
     * @param isFatal			<code>true</code> to hand the report to the crash report sender
     * @param comments			the user's description, or <code>null</code>
     * @param dumpFile			the dumped session file, or <code>null</code>
     */
    public static void createReport(Component parent, boolean logFiles, String note, String sessionDump, boolean isFatal, String comments, File dumpFile) {
        String noteText;

        if (note == null) {
            noteText = "";
        } else {
            noteText = "\n\n" + note;
        }

        // success turns true only after the whole file is written and closed; an IOException or
        // UserError on the way leaves it false, and the problem dialog is shown.
        boolean success = false;
        boolean debugLoaded = true;
        File report = null;

        try {
            // The report goes in the user's home directory, or on the Mac in Desktop when that
            // folder exists and is writable.
            File reportDir = new File(System.getProperty("user.home"));

            // on the Mac, prefer the Desktop when it is writable
            if (Platform.getPlatformType() == Platform.MAC) {
                File testDir = new File(reportDir, "Desktop");

                if ((!testDir.exists()) || (!testDir.canWrite())) {
                    reportDir = testDir.getParentFile();
                } else {
                    reportDir = testDir;
                }
            }

            String prefix = (logFiles) ? "RalbeDor-error-report-" : "RalbeDor-report-";
            // createTempFile inserts a generated unique part between the prefix and .txt, so
            // earlier reports are never overwritten.
            report = File.createTempFile(prefix, ".txt", reportDir);
            FileOutputStream fileOut = new FileOutputStream(report, true);
            BufferedOutputStream out = new BufferedOutputStream(fileOut);
            // The sections are the timestamp, the comments, the session dump, gui.log and
            // XOengine.log; an empty source still gets a heading that says so.
            out.write(("Log compiled: " + new Date().toString() + "\n").getBytes());

            if (comments != null && !comments.equals("")) {
                out.write("\n\n---------------------------- User Comments -------------------------\n\n".getBytes());
                out.write(comments.getBytes());
            } else {
            	out.write("\n\n---------------------------- No User Comments -------------------------\n\n".getBytes());
            }
            
            if (sessionDump != null) {
                out.write("\n\n---------------------------- Event Ring-buffer -------------------------\n\n".getBytes());
                out.write(sessionDump.getBytes());
            } else {
            	out.write("\n\n---------------------------- No Event Ring-buffer data available -------------------------\n\n".getBytes());
            }

            out.write("\n\n---------------------------- gui.log -------------------------\n\n".getBytes());
            
            if (!fileLogged) {
                out.write("Warning: not file-logged: this log may not be up to date\n\n\n".getBytes());
            }
            
            // Only a missing log file is handled here, by writing a note and clearing debugLoaded;
            // any other IOException, or a UserError from getUserDataDirectory, ends the whole
            // report.
            try {
                BufferedInputStream guiLog;
                guiLog = new BufferedInputStream(new FileInputStream(new File(Wavelette.getUserDataDirectory(), "gui.log")));

                int c;

                while ((c = guiLog.read()) != -1) {
                    out.write(c);
                }

                guiLog.close();
            } catch (FileNotFoundException e) {
                out.write("Could not get gui.log (File Not Found)".getBytes());
                debugLoaded = false;
            }

            out.write("\n\n---------------------------- XOengine.log -------------------------\n\n".getBytes());
            
            // Warns that the engine log may be stale when ServerControl reports that the server is
            // not running.
            if (!ServerControl.isRunning()) {
                out.write("Warning: Server-Process reported Server Not Started: this log may not be up to date\n\n\n".getBytes());
            }
            
            try {
                BufferedInputStream engineLog;
                engineLog = new BufferedInputStream(new FileInputStream(new File(Wavelette.getUserDataDirectory(), "XOengine.log")));

                int c;

                while ((c = engineLog.read()) != -1) {
                    out.write(c);
                }

                engineLog.close();
            } catch (FileNotFoundException e) {
                out.write("Could not get XOengine.log (File Not Found)".getBytes());
                debugLoaded = false;
            }

            out.close();
            success = true;
        } catch (IOException ioe) {
        } catch (UserError ue) {
        }

        if (success) {
            String[] buttons;
            String msg, title;

            // "Show Report" is offered only on Mac OS and only for
            // non-fatal reports. Index 0 is that button.
            if (Platform.getPlatformType() == Platform.MAC && !isFatal) {
                buttons = new String[] {
                            "Show Report", "OK"
                        };
            } else {
                buttons = new String[] {
                            "OK"
                        };
            }

            if (debugLoaded) {
                title = "Report created";
                msg = "Report Created:\nFilename: " + report.getName() + noteText;
            } else {
                title = "Report created";
                msg = "Report Created:\nFilename: " + report.getName() + noteText;
            }

            int choice;
            if (debugLoaded) {
            	choice = OptionPane.showSelectionDialog(parent,msg,title,JOptionPane.OK_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE,null,buttons,"OK");
            } else {
            	choice = OptionPane.showSelectionDialog(parent,msg,title,JOptionPane.OK_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE,null,buttons,"OK");
            }

            // Index 0 is Show Report only when two buttons were offered, and it opens the file
            // with the Mac open command.
            if ((choice == 0) && (buttons.length == 2) && (!isFatal)) {
                try {
                    Runtime.getRuntime().exec(new String[] {"open", report.getPath()});
                } catch (IOException i) {
                    OptionPane.showIndexedDialog(parent, "Problem showing report.", "Report problems", JOptionPane.ERROR_MESSAGE);
                }
            }

            // Starts a new JVM with the same class path to run CrashReportSender. Its arguments
            // are the version text, the report path and, when present, the session dump path.
            if (isFatal) {
                try {
                	Vector args = new Vector();
                	args.add("java");
                	args.add("-cp");
                	args.add(System.getProperty("java.class.path"));
                	
                	if (Platform.getPlatformType() == Platform.MAC) {
                		args.add("-Xdock:name=XO Wave Crash Reporter");
                	}
                	
                	args.add("ralbedor.util.CrashReportSender");
                	
                	try {
                		// Any failure to read the version text adds an empty string instead, so
                		// the report path stays in the same position.
                		args.add(Wavelette.versionProperties.getProperty("ralbedor_full_version_text"));
                	} catch (Exception e) {
                		args.add("");
                	}
                	
                	args.add(report.getAbsolutePath());    
                	
                	if (dumpFile != null) {
                		args.add(dumpFile.getAbsolutePath());
                	}
                	
                	String[] command = new String[args.size()];
                	args.toArray(command);
                    Runtime.getRuntime().exec(command);
                } catch (IOException e2) {
                	ExceptionPrintStream.printThrowable(e2);
                }
            }
        } else {
            OptionPane.showIndexedDialog(parent, "There were problems creating the report.", "Report problems", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Maps MessageType to the JOptionPane constant of the same name; any other value prompts for a
     * report and returns ERROR_MESSAGE.
     */
    public final int getMessageType() {
        String type = (String) properties.get("MessageType");

        if (type.equals("ERROR_MESSAGE")) {
            return JOptionPane.ERROR_MESSAGE;
        } else if (type.equals("INFORMATION_MESSAGE")) {
            return JOptionPane.INFORMATION_MESSAGE;
        } else if (type.equals("WARNING_MESSAGE")) {
            return JOptionPane.WARNING_MESSAGE;
        } else if (type.equals("QUESTION_MESSAGE")) {
            return JOptionPane.QUESTION_MESSAGE;
        } else if (type.equals("PLAIN_MESSAGE")) {
            return JOptionPane.PLAIN_MESSAGE;
        }

        Vector v = new Vector();
        v.add("Could not determine message type for error number " + errorNumber + ".");
        v.add("Type given was: ");
        v.add("This is either a serious internal bug or a sign that");
        v.add("your system is misconfigured and I must quit now.");
        v.add(properties.get("MessageType"));
        v.add("Could not determine message type");
        promptForReport(v);
        return JOptionPane.ERROR_MESSAGE;
    }

    /**
     * Reads one byte at a time and writes each as one char of the same numeric value, so every
     * byte becomes exactly one character.
     */
    private static String readText(URL url) throws IOException {
        BufferedInputStream in = new BufferedInputStream(url.openStream());
        StringWriter out = new StringWriter();
        int read;

        while ((read = in.read()) != -1) {
            out.write(read);
        }

        out.close();
        in.close();
        return out.toString();
    }

    public String toString() {
        // A null message shows as the text null.
        return "User Error (" + errorNumber + "): " + message;
    }

    /**
     * Used by quiet mode in place of a dialog; the message and title show as null when they are
     * absent.
     */
    public final String getSummary() {
        return 
        "-------------------------------------------\n" +
        "Error Number     : " + errorNumber                                 + "\n" +
        "Title            : " + ( (String) properties.get("DialogTitle") )  + "\n" +
        "Message:\n"          + message                                     + "\n" +
        "-------------------------------------------\n";
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only a click acts, and hover events are ignored. A failure to start the browser is
        // reported as error 110 with the IOException as its cause.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            try {
                System.out.println("Trying to open \"" + e.getURL().toString() + "\" in system browser.");
                BrowserLauncher.openUrl(e.getURL().toString());
            } catch (IOException ioe) {
                System.out.println("Could not load external browser");
                ExceptionPrintStream.printThrowable(ioe);
                UserError ie = new UserError(110, ioe);
                ie.reportDefault();
            }
        }
    }
}
