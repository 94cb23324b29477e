/*
 * Starts the program and holds the open session. main builds the single Wavelette, whose numbered
 * startup steps read the command line, set up logging, settings, undo history, the audio file
 * table and the audio engine, then open any startup file. The session lives in static fields that
 * the open, save and close paths share: opening runs SessionLoadTask, which calls back into
 * parseSession, saving writes the same objects to XML, and closing cancels background work and
 * clears the tables. The "user.dir" property stands for the session folder. Actions built in
 * setupActions drive these paths, and updateActionStates enables them.
 */
package ralbedor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import unnamed.TrackParameterEdit;
import unnamed.ServerControl;
import unnamed.AudioRegion;
import unnamed.LookPanel;
import unnamed.UpdatableLookPanel;
import unnamed.SlowOperation;
import unnamed.UndoHistory;
import unnamed.AutomationFrame;
import unnamed.JavaVersion;
import unnamed.LocationManager;
import unnamed.LookDialog;
import unnamed.SplashDialog;
import unnamed.NewTrackDialog;
import unnamed.ComponentHelp;
import unnamed.PlayListEvent;
import unnamed.ExceptionPrintStream;
import unnamed.ColorButton;
import unnamed.ImportAudio;
import unnamed.WindowStack;
import unnamed.ListenerTreeModel;
import unnamed.Parameter;
import unnamed.ChangeHandler;
import unnamed.PlafManager;
import unnamed.DitherOption;
import unnamed.TransportSession;
import unnamed.TransportWindow;
import unnamed.SelectTaskDialog;
import unnamed.DoubleParameter;
import unnamed.OfflineOperationsManager;
import unnamed.LocationController;
import unnamed.Callback;
import unnamed.Selection;
import unnamed.MediaFileFilter;
import unnamed.AbstractAction2;
import unnamed.RecentFiles;
import unnamed.ChangeNotifier;
import unnamed.WindowCloseHandler;
import unnamed.AudioFile;
import unnamed.TrackList;
import unnamed.BaseWindow;
import unnamed.FileChooser;
import unnamed.ClipListener;
import unnamed.TimeMap;
import unnamed.TrackPanel2;
import unnamed.MemoryLocationDialog;
import unnamed.TrackTreeNode;
import unnamed.SessionSetupDialog;
import unnamed.BackupFile;
import unnamed.InsertEffectCommand;
import unnamed.ColorConfig;
import unnamed.Track2;
import unnamed.ConnectionProperties;
import unnamed.UserError;
import unnamed.ITunesLibraryImporter;
import unnamed.Platform;
import unnamed.NewTrackEdit;
import unnamed.OptionPane;
import unnamed.MonitoredHashtable;
import unnamed.SessionFiles;
import unnamed.KeyBindings;
import unnamed.SettingsStore;

import ralbedor.plugins.Effect;
import ralbedor.plugins.EffectsPanel;
import ralbedor.plugins.EnvelopeGenerator;

/**
 * Extends SlowOperation so that startup runs as the numbered step method below, with each stage
 * posting its own progress text; main creates the one instance.
 */
public final class Wavelette extends SlowOperation
{
	/**
	 * Debugging mode, set from the "debug" system property.
	 */
	public static boolean debugMode = false;
	
	public static boolean isDebugMode()
	{
	    return debugMode;
	}
	
	/**
	 * Static Entry Point.
	 * <p>This method checks the java version, sets up the platform and
	 * the look and feel, and then hands control over to the event thread.</p>
	 */
	public static void main(final String[] args)
	{
		// part 1: make sure we are running under 1.4
		
		if (JavaVersion.isVersionAtLeast(1,4)==false)
		{
			System.out.println("Java Version is too old.");
			System.exit(0);
		}
		
		// part 2: initialize the custom platform methods
		
		Platform.setDebugLogging(false);
		
		Platform.init();	
		
		PlafManager.setLookAndFeel(Platform.useMetal());
		
		// part 3: hand over program control to the swing event thread
		
		SwingUtilities.invokeLater(new Runnable()
		{
		    public void run()
		    {	        
		        try
		        {
		            // setInstance must come before start, because stage 2 calls setupActions
		            // through the static instance field and the inner action classes are created
		            // with instance.new.
		            Wavelette instance = new Wavelette();
		            setInstance(instance);
		            getInstance().arguments = args;
			        getInstance().start();
					return;
		        }
		        catch (UserError err)
		        {
		            // A failed start is reported and the program exits with status 0.
		            err.reportDefault();
		            System.exit(0);
		        }
		    }
		});
	}
	
	/**
	 * Cleared by --no-log; stage 3 then keeps output on the console instead of switching to
	 * gui.log.
	 */
	private boolean logEnabled  = true;
	
	/**
	 * Our connection properties, filled out based on
	 * what we parse off the command line.
	 */
	private ConnectionProperties commandLine = new ConnectionProperties();
	
	/**
	 * The startup file, set while parsing the command line if it is present.
	 */
	private File startupFile = null;
	
	/**
	 * Set once from main; parseSession hands it to MissingDirectoryException and the inner actions
	 * are built from it.
	 */
	private static Wavelette instance = null;
	
	/**
	 * The single transport window.
	 */
	private static TransportWindow transportWindow = null;
	
	/**
	 * Created in startup stage 6 and shared by save, load, close and the engine loader; null
	 * before that.
	 */
	public static TrackList trackList = null;

	public static SettingsStore settingsStore = new SettingsStore();
	
	/**
	 * Command-line arguments.
	 */
	public String[] arguments;
	
	/**
	 * Maps each audio file name, as given by AudioFile.getFileName, to its AudioFile. It is
	 * created in stage 6, cleared by closeSession, and refilled by parseSession and loadAudioFile.
	 */
	public static MonitoredHashtable audioFileTable;
	
	/**
	 * The root node is built over audioFileTable and set as the root of treeModel; both are
	 * created together in stage 6.
	 */
	public static TrackTreeNode rootNode;
	public static ListenerTreeModel treeModel;
	
	/**
	 * Created on the first loadIcon call and never emptied, so each icon is built once per name.
	 */
	private static Hashtable iconCache = null;
	
	/**
	 * Reset when a session closes, when an audio file is loaded and after the podcast setup.
	 */
	public static UndoHistory history = null;
	
	/**
	 * A manager for background operations, which must be canceled
	 * before a session is closed or the program quits.
	 */
	public static OfflineOperationsManager backgroundOperations = null;

	/**
	 * Created over the session in stage 8 and handed to the audio engine; it is written into and
	 * read back from the session file.
	 */
	public static DitherOption memoryLocations;

	/**
	 * The single TransportSession, created in stage 4 and reused across opens: parseSession loads
	 * into it and closeSession calls its closeSession.
	 */
	public static TransportSession session;

	/**
	 * Set by SessionLoadTask on each load step and by Save As; nulled when a session closes or a
	 * load fails.
	 */
	private static File sessionFile = null;
	/**
	 * Was the session opened from a version or dumped file?
	 */
	private static boolean dumpedSession = false;
	/**
	 * Have all changes to the session been saved?
	 */
	private static boolean saved = true;
	/**
	 * Is the session currently open.
	 */
	private static boolean sessionOpen = false;
	
	// Tasks posted to the event thread once startup has finished.
	private static Vector<Runnable> startupTasks = new Vector<Runnable>();
	
	/**
	 * Application settings, loaded from DefaultSettings.xml.
	 */
	public static ColorConfig settings;
	
	/**
	 * Shows names ending in .xo, in any case, and lets directories through so the user can move
	 * between folders in the chooser.
	 */
	private static MediaFileFilter sessionFileFilter = new MediaFileFilter()
	{
		public final String getDescription()
		{
			return "XO Wave Session Files";
		}

		public final boolean accept(File f)
		{
			if ((f.getName().toLowerCase().endsWith(".xo")==false) && (f.isDirectory()==false))
				return false;
			return true;
		}

		// The name-based test has no exception for directories: only the .xo ending counts.
		public final boolean accept(File f, String name)
		{
			String suffix = name.toLowerCase();
			return (suffix.endsWith(".xo"));
		}
	};

    /**
     * A repository of version information.
     */
	public static final Properties versionProperties = new Properties();
	
	/**
	 * The Audio Engine Interface.
	 */
    public static Callback audioEngine;
	
	/**
	 * Plug-in classes loaded by name on first use in the podcast setup and kept for later calls.
	 */
	public static Class volumePanClass;
	public static Class envelopeGeneratorClass;
	public static Class compressorClass;
	
    private Wavelette()
    {
        super(null, "XO Wave: Starting up", "XO Wave: Starting up", "Initializing", 0, 100);
    }
    
	/**
	 * Runs one startup stage per call, chosen by step, and posts that stage's progress or message;
	 * the default stage is the last and returns 0. Stages build on earlier ones: 2 registers the
	 * actions that 12 binds, 4 creates the session that 6 and 8 build on, and 8 creates the engine
	 * that 10 and 11 use.
	 */
	public final int step(int step)
		throws UserError
	{
		// Kept so the startup file opened in stage 10 uses the splash as the parent of its prompts
		// and load dialog.
		final SplashDialog dialog = this.dialog;
		
		switch (step)
		{
			case 0:
				// Unlike the check in main, this one reports UserError 55 with the found version
				// and carries on.
				if (JavaVersion.isVersionAtLeast(1,4)==false)
					new UserError(55, "Version Required: 1.4\n" +
							"Version Found   : " + JavaVersion.getVersion())
								.report(null);
				return 2;
			case 1:
				// Set with -Ddebug=true on the java command line, in any letter case; any other
				// value, or none, leaves debug mode off.
				debugMode = "true".equalsIgnoreCase((String) (System.getProperties().get("debug")));
				if (isDebugMode())
					System.out.println("Entered debug mode.");
				setProgressText(5, "Parsing Command Line");
				return 2;
			case 2:
				// create the command line properties, first trying to load
				// them from the properties file
				try
				{
					// The saved connection properties load first so that the flags parsed below
					// override them; a load failure is reported and parsing goes on.
					commandLine.load();
				}
				catch (UserError err)
				{
					err.report(null);
				}
				
				// next, parse off any command-line arguments that we have
				for (int i = 0; i < arguments.length; i++)
				{
					try
					{
						// Each flag that takes a value reads it with arguments[++i], so the loop
						// skips the value. A flag given last, such as a trailing "-h", throws
						// ArrayIndexOutOfBoundsException and is reported as UserError 51 below.
						if (arguments[i].equals("-h"))
							commandLine.setHost(arguments[++i]);
						else if (arguments[i].equals("-r"))
							commandLine.setRemotePrefix(arguments[++i]);
						else if (arguments[i].equals("-l"))
							commandLine.setLocalPrefix(arguments[++i]);
						else if (arguments[i].equals("-s"))
							Platform.setExecutable(arguments[++i]);
						else if (arguments[i].equals("--open-last"))
						{
							// open the last RecentFile
							BackupFile[] recents = RecentFiles.getRecentFiles();
							// --open-last takes the first entry of the recent files list. With no
							// recents the startup file becomes null, which also drops a file named
							// earlier on the line.
							if (recents == null || recents.length == 0)
								startupFile = null;
							else
								startupFile = recents[0];
						}
						else if (arguments[i].equals("--no-log"))
						{
							// in this case all output goes
							// to the screen that started us
							logEnabled = false;
							Platform.disableLogging();
						}
						else
						{
							// only one startup file is accepted
							boolean badArgument = startupFile != null;
							// Any other argument is a session file. A second file, or one that
							// does not exist or is a directory, is reported as UserError 51 with
							// the whole line: for the arguments a.xo b.xo the message reads
							// "Problem with argument 1: a.xo b.xo ".
							if (startupFile==null)
							{
								startupFile = new File(arguments[i]);
								if (startupFile.exists()==false || startupFile.isDirectory())
								{
									badArgument = true;
								}
							}
							if (badArgument)
							{
								String errorMessage = "Problem with argument " + i + ": ";
								for (int j = 0; j < arguments.length; j++)
									errorMessage += arguments[j] + " ";
								new UserError(51, errorMessage).report(null);
							}
						}
					}
					catch (ArrayIndexOutOfBoundsException err)
					{
						String errorMessage = "Problem with argument " + i + ": ";
						for (int j = 0; j < arguments.length; j++)
							errorMessage += arguments[j] + " ";
						new UserError(51, errorMessage).report(null);
					}
				}
				
				// Runs after the loop, so a path given with -s is already set in Platform when the
				// server control reads it.
				ServerControl.setExecutable(Platform.getExecutablePath());
				
				// may as well register all of the actions while we are at it
				instance.setupActions();
				
				try
				{
					// version.props comes from the class path. Its short version goes into the
					// splash note here and into the log in stage 3, and a read failure throws
					// UserError 65 out of this stage.
					versionProperties.load(ClassLoader.getSystemResourceAsStream("ralbedor/version.props"));
				}
				catch (IOException excp)
				{
					throw new UserError(65, excp);
				}
				
				setNote("XO Wave (" +
                            versionProperties.getProperty("ralbedor_short_version") + "): Starting Up");
				if (logEnabled)
					setMessage("Setting up output Logging");
				setProgress(7);
				return 2;
			case 3:
				// switch output to the log file
				if (logEnabled)
				{
					System.out.println("XO Wave: Switching to file log");
					try
					{
						// The log lives at ~/.ralbedor/gui.log. Because FileOutputStream is opened
						// without append, the log is truncated on every start.
						File logFile = new File(getUserDataDirectory(), "gui.log");
						ExceptionPrintStream stream = new ExceptionPrintStream(
								new FileOutputStream(logFile));
						// Both streams go to the same log file, so errors and ordinary output
						// appear there in one sequence. If the log cannot be opened, the error is
						// reported and output stays where it was.
						System.setOut(stream);
						System.setErr(stream);
						
						UserError.setFileLogged(true);
					}
					catch (UserError err)
					{
						err.report(null);
					}
					catch (FileNotFoundException err)
					{
						new UserError(50, err).report(null);
					}
					
					// These header lines run even when opening the log failed, and in that case
					// they go to the original console.
					System.out.println("XO Wave GUI Log Started " + (new Date()).toString());
					System.out.println("Running in environment: " + Platform.getEnvironmentName());
					System.out.println("Java VM : " + JavaVersion.getVersion());
					System.out.println("Java Vendor : " + System.getProperty("java.vm.vendor"));
					System.out.println("Version : " + System.getProperty("java.vm.version"));
					System.out.println("OS : " + System.getProperty("os.name") + " " +
							System.getProperty("os.version"));
					
					System.out.println("Complete Properties: " + System.getProperties());
	
					if (debugMode)
						System.out.println("Debug on.");
					System.out.println("XO Wave Version: " +
                            versionProperties.getProperty("ralbedor_short_version"));
				}
				else
				{
					// With --no-log, output stays on the console but is still wrapped in
					// ExceptionPrintStream.
					System.setOut(new ExceptionPrintStream(System.out));
					System.setErr(new ExceptionPrintStream(System.err));
				}
				setProgressText(8, "Setting up Preferences");
				return 1;
			case 4:
			    try
			    {
				    // Defaults come from DefaultSettings.xml on the class path, with
				    // settings.3.props as the second argument. Any failure here, not only a
				    // UserError, prints a trace and exits with status 1; settings is used later by
				    // SessionLoadTask and closeSession.
				    settings = new ColorConfig(
							        ClassLoader.getSystemResource("ralbedor/DefaultSettings.xml"),"settings.3.props");
				}
				catch (Exception e)
				{
				    if (e instanceof UserError)
				        ((UserError)e).reportDefault();
				    
				    System.out.println("Failed to initialize:");
				    e.printStackTrace();
				    System.exit(1);
				}
				
				// The one session object, which trackList, the engine and the location singletons
				// are built over in later stages.
				session = new TransportSession(new TimeMap(true));
				setProgressText(9, "Setting up undo");
				return 1;
			case 5:
				history = new UndoHistory();
				backgroundOperations = new OfflineOperationsManager();
				setProgressText(10, "Initializing Data Structures");
				return 2;
			case 6:
				trackList = new TrackList(session);
				audioFileTable = new MonitoredHashtable(300);
				treeModel = new ListenerTreeModel(null);
				// The root node is given the file table and the model, and the model then takes
				// the node as its root.
				rootNode = new TrackTreeNode(audioFileTable, treeModel, true);
				treeModel.setRoot(rootNode);
				audioFileTable.name = "All Files/Regions";
				
				// The message is posted here and the server is started in the next stage, so the
				// splash shows it before the start runs.
				if (commandLine.isAutoStartServer())
					setMessage("Starting Local Audio Engine Multiplexer");
				setProgress(15);
				return 2;
			case 7:
				// auto start the engine server
				if (commandLine.isAutoStartServer())
				{
					try
					{
					    // A failed server start is only reported; startup goes on to create the
					    // engine connection.
					    ServerControl.start2(commandLine);
					}
					catch (UserError err)
					{
						err.report(null);
					}
				}

				setMessage("Connecting to XO engine");
				setProgress(20);
				return 2;
			case 8:
			    // setup the engine interface connection to the engine
				memoryLocations = new DitherOption(session);
				// The engine is built from the parsed connection properties and memoryLocations,
				// so both must exist first. LocationController is given LocationManager.instance,
				// so the manager is created before it.
				audioEngine = new Callback(commandLine, memoryLocations, 0);
				
				// create the necessary singleton objects
				LocationManager.instance = new LocationManager(session);
				LocationController.instance = new LocationController(LocationManager.instance, session);
				transportWindow = new TransportWindow();
				
				Platform.setupMisc();
				
				setMessage("Miscellaneous Setup");
				setProgress(30);
				return 2;
			case 9:
				// Progress is posted here only when a startup file is pending; the open itself
				// runs in the next stage.
				if (startupFile != null)
				    setProgressText(40, "Reading File");
				return 1;
			case 10:
				// open the file given on the command line
				if (startupFile != null)
				{
				    // The startup file's folder becomes the chooser's current directory.
				    if (startupFile.getParentFile() != null)
				        FileChooser.setCurrentDirectory(startupFile.getParentFile());
					try
					{
						// Opens with allowUnsaved true and allowMissing false. A failed open is
						// reported and startup continues.
						openSessionWithDirectory(startupFile, dialog, null, true, false);
					}
					catch (UserError err)
					{
						err.report(null);
					}
				}
				setProgressText(80, "Setting Up Audio Engine");
				return 1;
			case 11:
				// onClose true makes reconnectEngine connect even when the engine is not connected
				// yet, using the session start and end.
				reconnectEngine(true, null);
				setProgressText(90, "Final Prep....");
				return 1;
		    case 12:
				// The names bound to playAction are the same strings its actionPerformed compares
				// with the action command: Play, Record, Play Toggle and Reset Playback.
				LocationController.instance.initialize();
			    
				KeyBindings.bind(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
				        "New Memory Location",
						MemoryLocationDialog.createAction(LocationManager.instance),
						true);
				KeyBindings.bind(KeyStroke.getKeyStroke(' '),
				        "Play",
				        playAction,
				        true);
				KeyBindings.bind(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, Event.SHIFT_MASK),
				        "Record",
						playAction,
						true);
				KeyBindings.bind(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, Event.ALT_MASK),
				        "Play Toggle",
				        playAction,
				        true);
				KeyBindings.bind(KeyStroke.getKeyStroke("ENTER"),
				        "Reset Playback",
				        playAction,
				        true);
				KeyBindings.bind(KeyStroke.getKeyStroke("meta alt Q"),
				       "quit",
					   quitAction,
					   false);
				return 1;
			case 13:
			    setProgress(100);
			    return 1;
			default:
				// The Metal notice is queued first, so it reaches the event thread ahead of the
				// startup tasks. Afterwards startupTasks is null, which callers of
				// getStartupTasks, such as SessionLoadTask step 6, must allow for.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						if (Platform.useMetal())
							new UserError(98).reportDefault();
					}
				});
				for (int i = 0; i < startupTasks.size(); i++)
				{
					SwingUtilities.invokeLater(
							startupTasks.get(i));
				}
				startupTasks = null;
				return 0;
		}
	}

    /**
     * Opens the task selection dialog; must be called on the Swing thread.
     */
	public final void onFinished(boolean inEventThread,
	        UserError error)
	{
	    if (inEventThread == false)
	        throw new RuntimeException("Expected Swing Thread.");
	    
	    SelectTaskDialog.open(session);
	}
	
	/**
	 * Creates ~/.ralbedor on demand. A plain file with that name gives UserError 3 and a failed
	 * mkdir gives 4. Only one level is created, so the home directory must already exist.
	 */
	public static File getUserDataDirectory()
		throws UserError
	{
		File rootFolder = new File(System.getProperty("user.home"), ".ralbedor");
		if (rootFolder.exists()==true && rootFolder.isDirectory()==false)
		{
		    System.out.println("user.home: " + System.getProperty("user.home"));
			throw new UserError(3,
				    "File name: .ralbedor");
		}
		else if (!rootFolder.exists())
		{
			boolean created = rootFolder.mkdir();
			if (created == false)
			    {
			        System.out.println("user.home: " + System.getProperty("user.home"));
			        throw new UserError(4,
			        		"File name: .ralbedor");
			    }
		}
		return rootFolder;
	}

	/**
	 * Returns null when no session is open. Otherwise it makes sure user.dir/Settings exists,
	 * throwing UserError 5 when a plain file has that name and 6 when mkdir fails. mkdir creates
	 * one level, so user.dir itself must exist.
	 */
	public static File getSettingsDirectory()
		throws UserError
	{
		if (isSessionOpen()==false)
			return null;
		File settingsFolder = new File(System.getProperty("user.dir"), "Settings");
		if (settingsFolder.exists()==true && settingsFolder.isDirectory()==false)
			{
				System.out.println("user.dir: " + System.getProperty("user.dir"));
				throw new UserError(5,
					"File name: Settings");
			}
		else if (!settingsFolder.exists())
		{
			boolean created = settingsFolder.mkdir();
			if (created==false)
			    {
					System.out.println("user.dir: " + System.getProperty("user.dir"));
					throw new UserError(6,
						"File name: Settings");
			    }
		}
		return settingsFolder;
	}

	/**
	 * Same pattern and error codes as getSettingsDirectory, for the Versions folder that
	 * createSessionDirectory also makes.
	 */
	public static File getVersionsDirectory()
		throws UserError
	{
		if (isSessionOpen()==false)
			return null;
		File versionsFolder = new File(System.getProperty("user.dir"), "Versions");
		if (versionsFolder.exists()==true && versionsFolder.isDirectory()==false)
			{
				System.out.println("user.dir: " + System.getProperty("user.dir"));
				throw new UserError(5,
					"File name: Versions");
			}
		else if (!versionsFolder.exists())
		{
			boolean created = versionsFolder.mkdir();
			if (created==false)
			    {
					System.out.println("user.dir: " + System.getProperty("user.dir"));
					throw new UserError(6,
						"File name: Versions");
			    }
		}
		return versionsFolder;
	}
	
	/**
	 * Same pattern and error codes as getSettingsDirectory, for user.dir/Autosave.
	 */
	public static File getAutosaveDirectory()
		throws UserError
	{
		if (isSessionOpen()==false)
			return null;
		File autosaveFolder = new File(System.getProperty("user.dir"), "Autosave");
		if (autosaveFolder.exists()==true && autosaveFolder.isDirectory()==false)
			{
				System.out.println("user.dir: " + System.getProperty("user.dir"));
				throw new UserError(5,
					"File name: Autosave");
			}
		else if (!autosaveFolder.exists())
		{
			boolean created = autosaveFolder.mkdir();
			if (created==false)
			    {
					System.out.println("user.dir: " + System.getProperty("user.dir"));
					throw new UserError(6,
						"File name: Autosave");
			    }
		}
		return autosaveFolder;
	}
	
	/**
	 * Same pattern and error codes as getSettingsDirectory, for user.dir/CDMasters.
	 */
	public static File getCDMastersDirectory()
		throws UserError
	{
		if (isSessionOpen()==false)
			return null;
		File cdMastersFolder = new File(System.getProperty("user.dir"), "CDMasters");
		if (cdMastersFolder.exists()==true && cdMastersFolder.isDirectory()==false)
			{
				System.out.println("user.dir: " + System.getProperty("user.dir"));
				throw new UserError(5,
					"File name: CDMasters");
			}
		else if (!cdMastersFolder.exists())
		{
			boolean created = cdMastersFolder.mkdir();
			if (created==false)
			    {
					System.out.println("user.dir: " + System.getProperty("user.dir"));
					throw new UserError(6,
						"File name: CDMasters");
			    }
		}
		return cdMastersFolder;
	}

    /**
     * Looks up images/<name> on the system class path and caches the icon by name alone, so a
     * later call returns the first icon even when its description differs. A missing resource
     * throws NullPointerException naming the icon instead of returning null.
     */
    public static ImageIcon loadIcon(String name, String description)
    {
        ImageIcon ret = null;
        URL u;
        if (iconCache==null)
            iconCache = new Hashtable();
        
        if (iconCache.get(name)!=null)
        {
            return (ImageIcon)iconCache.get(name);
        }
        
        if ((u = ClassLoader.getSystemResource("images/" + name))!=null)
            ret = new ImageIcon(u, description);
        if (ret == null)
            throw new NullPointerException("Missing icon: " + name);
        iconCache.put(name, ret);
        return ret;
    }

	/**
	 * Returns the same field as getTransportFrame; it is null until startup stage 8.
	 */
	public static TransportWindow getTransport()
	{
		return transportWindow;
	}
	
	/**
	 * Get the top visible window.
	 */
	public static Window getMainWindow()
	{
		return WindowStack.topVisible();
	}
	
	/**
	 * Looks up the file by name, then the region by name. A file name missing from the table makes
	 * the regions access throw NullPointerException.
	 */
	public static AudioRegion getAudioFile(String filename, String regionName)
	{
		return (AudioRegion)((AudioFile)audioFileTable.get(filename)).regions.get(regionName);
	}
	
	public static boolean isSessionOpen()
	{
		return sessionOpen;
	}
	
	/**
	 * The file of the open session, or null.
	 */
	public static File getSessionFile()
	{
		return sessionFile;
	}
	
	/**
	 * Return the session name without extensions.
	 */
	public static String getSessionName()
	{
		// Strips one trailing lower-case ".xo": "song.xo" gives "song", while "song.XO" stays as
		// it is.
		if (!isSessionOpen())
			return null;
		String name = sessionFile.getName();
		if (name.endsWith(".xo"))
			name = name.substring(0, name.length() - 3);
		return name;
	}
	
	/**
	 * Quits after cancelling background work. With closeFirst the user can back out twice: at the
	 * background-operations prompt, where -1 and 2 return, and at the session close prompts, where
	 * closeSession returning true returns without exiting. Without closeFirst the engine and
	 * server stop and the process exits at once, skipping the session close.
	 */
	public static void quit(boolean closeFirst, Component parent)
	{
		try
		{

			System.out.println("========> safeQuitting");
			
			// ask before canceling running background operations
			if (closeFirst && backgroundOperations.isIdle()==false)
			{
				int option = OptionPane.showOptionDialogAt(parent,
						"There are operations running in the background that must\n" +
						"be canceled in order to quit. Are you sure you want to\n" +
						"quit?", "Cancel Background Operations?", 2, 2);
				switch (option)
				{
				case -1:
					return;
				case 2:
					return;
				}
			}
			
			// cancel the background operations and wait until they are done
			
			int count = 0;
			// Cancels every 100 ms until canClose holds. After 50 tries, about five seconds, the
			// user picks "Try Again", which restarts the count, or "Continue", which leaves the
			// loop with work still running.
			do
			{
				count++;
				backgroundOperations.cancelAll();
				
				try
				{
				    Thread.sleep(100);
			    }
				catch (InterruptedException err) { } // ignore interrupts
				
				if (count >= 50)
				    {
						Object[] options = {"Try Again", "Continue"};
						int retry = OptionPane.showSelectionDialog(parent,
								"I was unable to cancel some operations.\n" +
								"You should select \"Try Again\" unless\n" +
								"the problem persists, in which case you\n" +
								"should proceed with caution and possibly\n" +
								"contact support.", "Unable to Cancel",
								0, 2,
									null, options, options[0]);
						if (retry != 0)
						    break;
						else
						    count = 0;
					}
			} while (backgroundOperations.canClose()==false);
			
			if (closeFirst==false)
			{
			    if (audioEngine!=null)
			        audioEngine.stop();
			    if (!Platform.isEngineExternal())
				    ServerControl.stop();		           
			    System.exit(0);
			}
			
			// a canceled close also cancels the quit
			if (closeSession(closeFirst, parent, false))
				return;
			
			if (audioEngine!=null)
			    audioEngine.stop();
		}
		catch (Exception ex)
		{
			// quit regardless
		}
		
		if (Platform.isEngineExternal()==false)
			ServerControl.stop();
		
		Platform.exit();
		System.exit(0);
	}
	
	/**
	 * If the user cancels, the session stays open and the transport window stays up. System.gc
	 * then asks the VM to reclaim the cleared tables.
	 */
	public static void close(boolean closeFirst, Component parent)
	{
		closeSession(closeFirst, parent, false);
		if (isSessionActive()==false && transportWindow!=null)
		    transportWindow.hide();
		
		System.gc();
	}
	
	/**
	 * Closes the open session, returning true if the user canceled.
	 */
	private static boolean closeSession(boolean closeFirst, Component parent, boolean force)
	{		
		// force runs the teardown even with no session open; openSessionFile uses it to clear a
		// half-loaded session.
		if (isSessionOpen() || force)
		{
			if (closeFirst && !saved)
			{
				int option = OptionPane.showOptionDialogAt(parent,
						"The current session has unsaved changes.\n" +
						"Save them now?", "Save Changes?", 1, 2);
				// Option 0 saves first, and a failed save cancels the close; 2 and -1 cancel; any
				// other answer goes on without saving.
				switch (option)
				{
				case 0:
					try
					{
					    saveSession(null, false, false, false, true);
					}
					catch (UserError err)
					{
						err.report(parent);
						return true;
					}
					break;
				case 2:
					return true;
				case -1:
					return true;
				}
			}
			
			// Work that cannot be stopped gives the user a second chance to back out. After that,
			// flagged operations are cancelled in the same retry loop that quit uses, with
			// cancelFlagged in place of cancelAll.
			if (!backgroundOperations.canClose())
			{
				int option = OptionPane.showOptionDialogAt(parent,
						"The current session has operations that must be canceled\n" +
						"before it can be closed. " +
				"Would you like to close the\n" +
						"session anyway?",
				"Cancel Background Operations?",
				2,
				2);
				switch (option)
				{
				case 2:
					return true;
				case -1:
					return true;
				}
			}
			
			int count = 0;
			do
			{
				count++;
				backgroundOperations.cancelFlagged();
				
				try
				{
				    Thread.sleep(100);
				}
				catch (InterruptedException err) { } // ignore interrupts
				
				if (count >= 50)
				    {
						Object[] options = {"Try Again", "Continue"};
						int retry = OptionPane.showSelectionDialog(parent,
								"I was unable to cancel some operations.\n" +
								"You should select \"Try Again\" unless\n" +
								"the problem persists, in which case you\n" +
								"should proceed with caution and possibly\n" +
								"contact support.", "Unable to Cancel",
								0, 2,
									null, options, options[0]);
						if (retry != 0)
						    break;
						else
						    count = 0;
					}
			} while (backgroundOperations.canClose()==false);
			
			// The engine is suspended and reset before the shared tables it is fed from are
			// cleared, and resumed before the session object and windows close.
			audioEngine.suspend();
			
			audioEngine.reset();
			
			sessionFile = null;
			sessionOpen = false;
			try
			{
				settings.saveSettings();
			}
			catch (UserError err)
			{
				err.reportDefault();
			}
			session.undoManager.clear();
			audioFileTable.clear();
			trackList.clear();
			history.reset();
			LocationManager.instance.clear();
			// Disables the session-only actions now that sessionOpen is false.
			updateActionStates();
			
			audioEngine.resume();
			
			session.closeSession();
			BaseWindow.closeAll();
											
			System.gc();
		}

		return false;
	}
	
	public static void suspendAudioEngine()
	{
		audioEngine.suspend();
	}
	
	public static void resumeAudioEngine()
	{
		audioEngine.resume();
	}
	
	/**
	 * With regen, the engine is flushed and rebuilt from the current tables. Clearing saved
	 * enables Save whenever a session is open.
	 */
	public static void markChanged(boolean regen)
	{
		if (regen)
		{
			audioEngine.flush();
			updateAudioEngine();
		}
		saved = false;
		if (saveAction != null)
		    saveAction.setEnabled(sessionOpen && (dumpedSession || !saved));
	}
	
	// save current session
	public static void saveSession(File file, boolean dump, boolean version,
		        boolean changeSessionFile, boolean logChanges)
		throws UserError
	{
		// Writes the open session as XML to file, or to sessionFile when file is null, and does
		// nothing when no session is open. dump skips the track check and tags the header Dumped;
		// version adds a Version tag; changeSessionFile makes file the new sessionFile; logChanges
		// marks the session saved.
		if (sessionOpen==false)
			return;
		
		if (file==null)
		    file = sessionFile;
		if (file == null)
		    throw new UserError(44, "Session is open but file is null");
		
		// commit any open edits, unless this is a dump
		if (!dump)
		{
			// A track that fails checkConsistency(false) stops the save with UserError 117 naming
			// it, before anything is written.
			for (int i = 0; i < trackList.size(); i++)
			{
				if (!trackList.trackAt(i).checkConsistency(false))
				{
					throw new UserError(117,
					        				"Error in " +
					        				trackList.trackAt(i).name);
				}
			}
		}
		
		try
		{
			// The header holds format 0.1, the session bounds, the output channel count, the
			// session directory taken from user.dir and the path being written. parseSession reads
			// back the version, Start, OutputChannels and SessionDirectory; End is written but not
			// read there.
			Element root = new Element("XO_Wave_Session");
			Element header = new Element("Header");
			Element time, mode;
			
			root.addContent(header);
			header.addContent(time = new Element("MajorVersion"));
			time.addContent("0");
			header.addContent(time = new Element("MinorVersion"));
			time.addContent("1");
			header.addContent(time = new Element("Start"));
			time.addContent(String.valueOf(session.start));
			header.addContent(time = new Element("End"));
			time.addContent(String.valueOf(session.end));
			header.addContent(mode = new Element("OutputChannels"));
			mode.addContent(String.valueOf(session.mode));
			header.addContent(new Element("SessionDirectory").
					addContent(SessionFiles.fileToElement(
					        		new File(System.getProperty("user.dir")))
			));
			if (version)
				header.addContent(new Element("Version"));
			if (dump)
				header.addContent(new Element("Dumped"));
		
			Element orig;
			header.addContent(orig = new Element("ThisFilesOriginalLocation"));
			header.addContent(LocationManager.instance.saveToElement());
			orig.addContent(SessionFiles.fileToElement(file));
			
			try
			{
				// An undo manager that cannot serialise is reported, and the file is still written
				// without it.
				root.addContent(session.undoManager.toXml());
			}
			catch (UserError err)
			{
				err.reportDefault();
			}
			
			// Sections go in the same order that parseSession reads them.
			root.addContent(memoryLocations.toElement());
			root.addContent(session.transport.toXml());
			root.addContent(session.clock.toElement());
			root.addContent(session.sessionTracker.toXml());
	
			Element af;
			root.addContent(af = new Element("AudioFiles"));
			Enumeration audioEnum = audioFileTable.elements();
			while (audioEnum.hasMoreElements())
				af.addContent(((AudioFile)audioEnum.nextElement()).toElement());
			
			root.addContent(trackList.toElement());
		
			root.addContent(BaseWindow.getOpenWindowsElement());
			
			if (transportWindow != null)
			    root.addContent(transportWindow.saveToElement());
	
			Document xml = new Document(root);
			XMLOutputter outputter = new XMLOutputter();
			outputter.setFormat(Format.getPrettyFormat());
	
			// keep the previous file as a backup until the new one is written
			boolean originalRenamed = false;
			File originalFile = null;
			// The old file is renamed to the first free name.N.bkup: with song.xo.1.bkup present
			// it becomes song.xo.2.bkup. The backup is deleted only after the new file is written;
			// a write failure throws first and leaves it on disk.
			if (file.exists()==true)
			{
				int num = 1;
				originalFile = new File(file.getParentFile(),
						file.getName() + "." + num + ".bkup");
				while (originalFile.exists()==true)
				    {
				        num++;
				        originalFile = new File(file.getParentFile(),
								file.getName() + "." + num + ".bkup");
				    }
				// If the rename fails, the old file is overwritten in place and no backup is kept.
				originalRenamed = file.renameTo(originalFile);
			}
			FileOutputStream fos = new FileOutputStream(file);
			try
			{
				outputter.output(xml, fos);
			}
			finally
			{
				fos.close();
			}
			
			// Temp dumps pass logChanges false, so they leave the unsaved state as it was.
			if (logChanges)
				saved = true;
			if (changeSessionFile)
				sessionFile = file;
			
			if (originalRenamed)
				originalFile.delete();
			
			updateActionStates();
					
			if (changeSessionFile)
				session.notifyStopped();
			
			ComponentHelp.showStatusHelp("Saved " + file.getName());
		}
		catch (IOException exp)
		{
			throw new UserError(52, exp, "Could not write output file.");
		}
	}
	
	/**
	 * Reads a session file into the shared state and returns its saved windows, or null when it
	 * has none. Header values are applied first, then the session directory is resolved, then undo
	 * data, memory locations, transport, clock, tracker, audio files, tracks, windows, and finally
	 * the display mode and location data. A folder that cannot be found raises
	 * MissingDirectoryException; other problems raise UserError 53 for a bad format, 10 for a
	 * missing file and 11 for read errors.
	 */
	private static BaseWindow[] parseSession(File file, boolean allowMissing)
		throws UserError, MissingDirectoryException
	{
		boolean version = false;
		Document doc;
		SAXBuilder builder;
		Element movie = null;
		Element memoryLocationsElement = null;
		try
		{
				// External entities and external DTDs are switched off, so building the document
				// reads only the session file itself.
				builder = new SAXBuilder(false);
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				doc = builder.build(file);
		}
		catch (JDOMException err)
		{
			throw new UserError(53, err);
		}
		catch (FileNotFoundException err)
		{
			throw new UserError(10);
		}
		catch (IOException err)
		{
			throw new UserError(11, err);
		}
		Element root = doc.getRootElement();
		if ("XO_Wave_Session".equals(root.getName()) == false)
			throw new UserError(53, "Root name invalid.");
		// Reset before the header loop, so a file without Version or Dumped tags opens as an
		// ordinary session.
		dumpedSession = false;
		BackupFile sessionDirectory = null;
		String bestHopeForSessionDirectory = null;
		try
		{			
			// Each Header element is read in turn, so when there are several, the last one's
			// values win.
			Iterator i = root.getChildren("Header").iterator();
			while (i.hasNext())
			{
				Element header = (Element)(i.next());
				
				// A missing number makes Integer.parseInt throw NumberFormatException, which
				// becomes "Malformed Numeric value in header".
				int majorVersion = Integer.parseInt(header.getChildText("MajorVersion"));
				int minorVersion = Integer.parseInt(header.getChildText("MinorVersion"));
				
				// Files above format 0.1 are refused, such as 0.2 or 1.0; 0.0 and 0.1 load.
				if (majorVersion > 0 || minorVersion > 1)
				    throw new UserError(53,
				        	"This file comes from a future version of this software.");
				
				session.setStart(Integer.parseInt(header.getChildText("Start")));
				session.setMode(Integer.parseInt(header.getChildText("OutputChannels")));
				
				Element child;
				// A Version tag also counts as dumped: Save then goes through Save As, and the
				// session folder is looked for one level up.
				if ((child = header.getChild("Version"))!=null)
				{
					version = true;
					dumpedSession = true;
				}
				
				if ((child = header.getChild("Dumped"))!=null)
				{
					dumpedSession = true;
				}
				
				child = header.getChild("ThisFilesOriginalLocation");
				try
				{
					if (child!=null)
						SessionFiles.resolveExistingFile(child.getChild("File"));
				}
				catch (FileNotFoundException fnf)
				{
					
				}
				
				if ((child = header.getChild("SessionDirectory"))!=null)
				{
					try
					{
						// When the saved folder no longer exists, its recorded absolute path is
						// kept so that the MissingDirectoryException can offer it.
						sessionDirectory = SessionFiles.resolveExistingFile(
						child.getChild("File"));
					}
					catch (FileNotFoundException fnf)
					{
						bestHopeForSessionDirectory = child.getChild("File").getChildText("AbsolutePath"); 
						sessionDirectory = null;
					}
				}
	
				// memory locations are saved as part of the session header
				memoryLocationsElement = header.getChild("MemoryLocations");
			}
		}
		catch (NullPointerException npe)
		{
			throw new UserError(53, "Malformed header");
		}
		catch (NumberFormatException err)
		{
			throw new UserError(53, "Malformed Numeric value in header");
		}
		// Zero or negative channel counts are refused once the header is read.
		if (session.mode<1)
			throw new UserError(53, "Session requests less than 1 output channel");

		try
		{
			// A folder that cannot be resolved becomes MissingDirectoryException. It carries the
			// saved path, or the current user.dir when none was recorded, and openSessionFile
			// catches it and asks the user for the folder.
			resolveSessionDirectory(sessionDirectory, version);
		}
		catch (FileNotFoundException fnf)
		{
			if (bestHopeForSessionDirectory==null)
			    throw new MissingDirectoryException(instance, new File(System.getProperty("user.dir")));
			else
			    throw new MissingDirectoryException(instance, new File(bestHopeForSessionDirectory));
		}
		
		if ((movie = root.getChild("MovieFile")) != null)
		{
		    // The MovieFile element goes to the undo manager; a file it cannot find is reported as
		    // UserError 31 and loading goes on.
		    try
			{
				session.undoManager.fromXml(movie);
			}
			catch (FileNotFoundException fnf)
			{
				new UserError(31, "File Not Found:\n" + fnf.getMessage()).reportDefault();
			}
		}
		
		Wavelette.memoryLocations.load(root);
		
		// load playback data into the transport object, keeping
		// the saved display mode to restore it at the end
		
		session.transport.load(root);
		// The saved display mode is restored after clocks, tracks and windows have loaded.
		int savedDisplayMode = session.transport.timebase;
		
		session.clock.loadFromElement(root);
		session.sessionTracker.load(root);
		
		// Old entries are cleared before the saved files are added, keyed by file name as
		// elsewhere; allowMissing is passed to each AudioFile.
		audioFileTable.clearItems();
		Iterator iter = root.getChildren("AudioFiles").iterator();
		while (iter.hasNext())
		{
			Element audioFiles = (Element)(iter.next());
			Iterator i2 = audioFiles.getChildren("AudioFile").iterator();
			while (i2.hasNext())
				{
					Element t = (Element)(i2.next());
					AudioFile read = new AudioFile(t, audioFileTable, allowMissing);
					audioFileTable.put(read.getFileName(), read);
				}			
		}
		
		audioFileTable.reset();						
		
		iter = root.getChildren("TrackList").iterator();
		while (iter.hasNext())
		{
			trackList.loadTrackList(
					(Element)iter.next(), allowMissing);
		}
		
		// The session end is recomputed here; the End value in the header is not read.
		session.updateSessionEnd();
		
		Element curWindows = root.getChild("Windows");
		BaseWindow[] allWindows = null;
		if (curWindows!=null)
		{
			 // Windows are only built here; SessionLoadTask shows them once the whole load has
			 // finished.
			 allWindows = BaseWindow.loadWindows(curWindows, session);
		}
		
		Element current = null;
		if ((current = root.getChild("TransportWindow"))!=null && transportWindow !=null)
		    transportWindow.loadState(current);
		
		// restore the transport display mode
		
		session.transport.setDisplayMode(savedDisplayMode);
		
		// Location data kept from the header is loaded last, after the tracks and windows exist.
		if (memoryLocationsElement!=null)
		    LocationManager.instance.load(memoryLocationsElement);
	
		return allWindows;
	}
	
	/**
	 * Sets "user.dir" to the session directory, preferring the current
	 * directory, and throws FileNotFoundException if none can be found.
	 */
	private static void resolveSessionDirectory(File sessionDirectory, boolean version)
		throws FileNotFoundException
	{
		// This is the folder that SessionLoadTask step 1 set: the one holding the file, or a
		// folder the user picked.
		File currentDirectory = new File(System.getProperty("user.dir"));

		// versions are saved one level below the session directory
		if (version)
		{
			// For a version, such as song/Versions/take.xo with user.dir at song/Versions,
			// user.dir moves up to song when song holds AudioFiles. Otherwise it stays put, and a
			// version never throws.
			if (isSessionDirectory(currentDirectory.getParentFile()))
			{
				System.setProperty("user.dir", currentDirectory.getParent());
			}
			return;
		}
		
		if (currentDirectory.equals(sessionDirectory))
		{
			return;
		}
		
		// A current folder that holds AudioFiles wins over the saved path, so a session folder
		// that was moved as a whole still opens.
		if (isSessionDirectory(currentDirectory))
		{
			return;
		}
		
		if (isSessionDirectory(sessionDirectory))
		{
			File directory = null;
			try
			{
				// The saved folder is made canonical where possible, falling back to its absolute
				// path.
				directory = sessionDirectory.getCanonicalFile();
			}
			catch (IOException err)
			{
				directory = sessionDirectory.getAbsoluteFile();
			}
			System.setProperty("user.dir", directory.getPath()); 
			return;
		}
		
		throw new FileNotFoundException();
	}
	
	/**
	 * A session directory must contain at least an AudioFiles subdirectory.
	 */
	private static boolean isSessionDirectory(File f)
	{
		if (f != null && f.isDirectory()==true &&
				(new File(f, "AudioFiles")).isDirectory()==true)
			return true;
		else
			return false;
	}
	
	/**
	 * Dumps the open session to a temporary file in the user's home
	 * directory (the desktop on Mac OS) and returns it, or null on failure.
	 */
	public static File createTempSession(boolean crash)
	{
		if (isSessionOpen()==false)
			return null;
		
		File desktop = null;
		if (Platform.getOsType() == Platform.MAC)
			desktop = new File(System.getProperty("user.home"), "Desktop");
		else	
			desktop = new File(System.getProperty("user.home"));

		if (desktop.exists() == false)
			new File(System.getProperty("user.home"));
				
		// On a Mac the file goes into a Desktop folder under the home directory.
		File tempDirectory = new File(System.getProperty("user.home"));
		if (Platform.getOsType()==Platform.MAC)
			tempDirectory = new File(tempDirectory, "Desktop");
				
		try
		{
			File tempFile = null;
			// crash picks the file prefix; createTempFile adds a unique part between the prefix
			// and .xo.
			if (crash)
				tempFile = File.createTempFile("RalbeDor-crash-save-", ".xo", tempDirectory);
			else
				tempFile = File.createTempFile("RalbeDor-session-state-", ".xo", tempDirectory);
			
			// Saved as a dump that neither logs changes nor rebinds sessionFile, so the open
			// session keeps its file and its saved state. Any failure returns null.
			saveSession(tempFile, true, false, false, false);

			return tempFile;
		}
		catch (Exception err)
		{
			return null;
		}
	}
		
	/**
	 * Asks for a file, adds .xo when it is missing, and confirms an overwrite when the platform
	 * requires it. It then saves and makes the chosen file the session file. A cancelled chooser
	 * or refused overwrite saves nothing, and clearing dumpedSession afterwards lets the next Save
	 * write in place.
	 */
	private static void saveSessionAs2(Component parent)
	throws UserError
	{
		File file = FileChooser.showDialog(FileDialog.SAVE, parent, "Save Session As", sessionFileFilter);
		if (file != null)
		{
			if (file.getName().endsWith(".xo")==false)			
				file = new File(file.getParent(), file.getName() + ".xo");
				
			if (file.exists()==true)
			{
				int result = 0;
				if (Platform.shouldConfirmOverwrite())
				{
					result = OptionPane.showOptionDialogAt(parent,
						new String[] { "Overwrite existing file?"}, "Overwrite?",
								0, 2);
				}
				
				if (result==0)
				{
					saveSession(file, false, false, true, true);
				}
				else
					return;
			}
			else
				saveSession(file, false, false, true, true);
			RecentFiles.addRecent(file);
			dumpedSession = false;
		}
	}
	
	/**
	 * The flag named version here reaches openSessionFile as allowMissing.
	 */
	private static void openSessionDialog(Component parent, boolean version)
		throws UserError
	{
		BackupFile file = FileChooser.showDialog(FileDialog.LOAD, parent, "Open Session", sessionFileFilter);
		if (file!=null)
			openSessionFile(file, parent, null, true, version);
	}

	/**
	 * The third argument reaches openSessionFile as allowMissing, with allowUnsaved true and no
	 * folder override.
	 */
	public static void openSession(File file, Component parent, boolean version)
	    throws UserError
	{
	    try
	    {
		    openSessionFile(file, parent, null, true, version);
		}
		catch (UserError err)
		{
		    throw err;
		}
	}
	
	/**
	 * Opens file after closing the current session, running SessionLoadTask with the engine
	 * suspended. fakeSessionDirectory, when given, is tried as the session folder before the saved
	 * path; allowUnsaved decides whether the loaded windows are shown; allowMissing goes to the
	 * parser and, on success, brings up a repair notice. If the folder cannot be found, the user
	 * picks one and the open restarts with it.
	 */
	private static void openSessionFile(File file, Component parent, File fakeSessionDirectory,
			boolean allowUnsaved, boolean allowMissing)
		throws UserError
	{
	    System.out.println("---------> Starting open");
	    
		// A null file returns quietly; a missing one gives UserError 43.
		if (file==null)
			return;
		
		if (file.exists()==false)
		{
			System.out.println(file);
			throw new UserError(43);
		}
		
		// A read-only file opens only when the user picks option 0.
		if (file.canWrite()==false)
		{
			int result = OptionPane.showOptionDialogAt(parent,
				"You are attempting to open a read only file.\n" +
				"You may have difficulty making and saving changes\n" +
				"and, in some cases, it may not even be possible to\n" +
				"open the session without warnings and/or errors.\n", "Open Read Only?",
						2, 2);
			if (result != 0)
				return;
		}
			
		String asyncOpsMessage = "";
		if (backgroundOperations.canClose()==false)
		{
			asyncOpsMessage = ("\nNote that there are some background\n" +
			"operations that will be canceled if you continue.");
		}
		
		// revert to original
		if (file.equals(sessionFile))
		{
			// Opening the file that is already open is a revert. On option 0, flagged work is
			// cancelled and the session closed without the save prompt, so changes are dropped.
			// Any answer other than -1, 2 or 0 falls through to the normal close prompts.
			int result = OptionPane.showOptionDialogAt(parent, "Are you sure you want to abandon your current\n" +
					"changes and revert to the original file?" + asyncOpsMessage, "Revert?",
					2, 2);
			switch (result)
			{
			case -1:
				return;
			case 2:
				return;
			}
			
			if (result == 0)
			{
				int count = 0;
				do
				{
					count++;
					backgroundOperations.cancelFlagged();
					
					try
					{
					    Thread.sleep(100);
					}
					catch (InterruptedException err) { } // ignore interrupts
					if (count >= 50)
					    {
							Object[] options = {"Try Again", "Continue"};
							int retry = OptionPane.showSelectionDialog(parent,
									"I was unable to cancel some operations.\n" +
									"You should select \"Try Again\" unless\n" +
									"the problem persists, in which case you\n" +
									"should proceed with caution and possibly\n" +
									"contact support.", "Unable to cancel",
									0, 2,
										null, options, options[0]);
							if (retry != 0)
							    break;
							else
							    count = 0;
						}
				} while (!backgroundOperations.canClose());	
					
				closeSession(false, null, false);
			}
		}
		
		// Returns when the user cancels the close; after a revert no session is open, so this
		// returns false at once.
		if (closeSession(true, parent, false))
			return;
		
		SlowOperation loader = new SessionLoadTask(parent, "Opening " + file.getName(),
				"Opening " + file.getName() + "...", "Clearing old data", 0, 100, file,
				fakeSessionDirectory, allowMissing, allowUnsaved);
		
		// A one-slot holder that records the missing folder so the prompt can run after the try
		// block.
		Object[] missing = new Object[1];
		try
		{
			// The engine stays suspended for the load and the unclaimed-file check, and is resumed
			// on the success path and in both catch blocks.
			audioEngine.suspend();
			loader.start();
			checkForUnclaimedFiles(parent);
			audioEngine.resume();
			
			// sessionFile here is the file just loaded, set by SessionLoadTask.
			RecentFiles.addRecent(sessionFile);
			session.notifyOpened();
			System.gc();
		}
		catch (MissingDirectoryException mde)
		{
			// MissingDirectoryException extends UserError, so it has to be caught first. Both
			// paths resume the engine, reset the tables and force a close, leaving no session
			// open; only the UserError path rethrows.
			audioEngine.resume();
			trackList.reset();
			audioFileTable.reset();
			closeSession(false, null, true);
			sessionOpen = false;
			sessionFile = null;
			System.gc();
			missing[0] = mde.directory;
		}
		catch (UserError err)
		{
			audioEngine.resume();
			trackList.reset();
			audioFileTable.reset();
			closeSession(false, null, true);
			sessionOpen = false;
			sessionFile = null;
			System.gc();
			
			throw err;
    	}
		
		if (missing[0] != null)
		{
			// The user picks folders until one holds an AudioFiles folder, or cancels, which ends
			// the open with no session.
			OptionPane.showIndexedDialog(parent,
					"I could not locate the session directory:\n" +
					"It has either been moved or renamed. The\n" +
					"session directory contains the audio files and\n" +
					"other information needed to work with this session.\n" +
					"To continue, you may specify the directory yourself.", "Could not Find Session Directory", 0);
			File newDirectory = null;
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setFileFilter(new FileFilter()
				{
					public boolean accept(File file)
					{
						return file.isDirectory();
					}
					
					public String getDescription()
					{
						return "XO Wave Session Folder";
					}
				});
			do
			{
				if (newDirectory== null)
				{
					chooser.setDialogTitle("Select Session Directory");
					int state = chooser.showOpenDialog(parent);
					if (state==JFileChooser.APPROVE_OPTION)
					{
						newDirectory = chooser.getSelectedFile();
						System.out.println("User manually identified Session Directory: " + newDirectory);
				
						if (isSessionDirectory(newDirectory)==false)
						{
							OptionPane.showIndexedDialog(parent,
								"This directory appears not to be a valid session directory.",
										"Invalid Session Directory", 0);
							newDirectory = null;
						}
					}
					else
						break;
				}
			}
			while (newDirectory==null);
			final File finalDirectory = newDirectory;
			if (finalDirectory != null)
			{
				// On the event thread the open restarts directly with the chosen folder; on any
				// other thread it is posted to the event thread and its errors are reported there.
				if (SwingUtilities.isEventDispatchThread())
					openSessionFile(file, parent, finalDirectory, allowUnsaved, allowMissing);
				else
					SwingUtilities.invokeLater(new Runnable()
					{
						public final void run()
						{
							try
							{
								openSessionWithDirectory(file, parent, finalDirectory, allowUnsaved, allowMissing);
		    				}
		    				catch (UserError err)
		    				{
		    				    err.reportDefault();
		    				}
						}
					});
				return;
		    }
			return;
		}
			
			// Reached only after a successful load, since the missing-folder path returns above
			// and errors are rethrown.
			if (allowMissing)
			{
				String message = "The session has been opened with repairs.\n" +
				"You should check to make sure the session\n";
				message += "is correct before saving.\n";
				message += "You may also want to rebuild overviews.";
				OptionPane.showIndexedDialog(parent, message, "Check Session", 2);
				session.beginSession();
		    }
	    System.out.println("---------> Ending open");
	}
	
	public static void openSessionWithDirectory(File file,
			Component parent, File fakeSessionDirectory, boolean allowUnsaved,
			boolean allowMissing)
		throws UserError
	{
	    openSessionFile(file, parent, fakeSessionDirectory, allowUnsaved, allowMissing);
	}
	
	/**
	 * Looks for files in the session's AudioFiles directory that the
	 * session does not use and asks the user what to do with them.
	 */
	private static void checkForUnclaimedFiles(Component parent)
		throws UserError
	{
		if (sessionOpen==false)
			return;
		
		// A parent that isn't showing, such as the task dialog the load hides, is dropped: a hidden
		// owner hides its prompts with it.
		if (parent != null && !parent.isShowing())
			parent = null;
		
		// Lists user.dir/AudioFiles; a missing folder lists as null and the check is skipped.
		File files[] = (new File(System.getProperty("user.dir"), "AudioFiles")).listFiles();
		if (files==null)
			return;
		
		HashSet<File> needToBeClaimed = new HashSet<File>(files.length);
		
		// Visible files are compared by canonical path where one can be obtained; hidden files are
		// left out.
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isHidden() == false)
			{
				try
				{
					needToBeClaimed.add(files[i].getCanonicalFile());
				}
				catch (IOException exp)
				{
					needToBeClaimed.add(files[i].getAbsoluteFile());
				}
			}
		}
		
		// Each audio file and overview file known to the session is removed from the set.
		Enumeration enumeration = audioFileTable.elements();
		while (enumeration.hasMoreElements())
		{
			AudioFile af = (AudioFile)enumeration.nextElement();
			BackupFile found = af.file;
			if (found != null)
				needToBeClaimed.remove(found);
			found = af.overviewFile;
			if (found != null)
				needToBeClaimed.remove(found);
		}
		
		if (needToBeClaimed.size() > 0)
		{
			System.out.println("-----------UNCLAIMED FILES!!!!!!!----------");
			Hashtable<File, File> sessionFileMapping = new Hashtable<File, File>(needToBeClaimed.size());
			// An unclaimed file whose name plus .ovrv is also unclaimed forms a pair, such as
			// take.wav with take.wav.ovrv. Pairs leave the set, so only lone files remain in it.
			Iterator<File> i = needToBeClaimed.iterator();
			while (i.hasNext())
			{
				File f = i.next();
				System.out.println(f);
				File overviewFile = new File(f.getParent(),
						f.getName() + ".ovrv");
				if (needToBeClaimed.contains(overviewFile))
					sessionFileMapping.put(f, overviewFile);
			}
			
			Iterator<File> keys = sessionFileMapping.keySet().iterator();
			while (keys.hasNext())
			{
				File key = keys.next();
				needToBeClaimed.remove(key);
				needToBeClaimed.remove(sessionFileMapping.get(key));
			}
			
			if (needToBeClaimed.size() > 0)
			{
				System.out.println("Orphaned Files: ");
				System.out.println(needToBeClaimed);
				
				String orphanedOverviewList = "";
				String orphanedNonOverviewList = "";
				
				HashSet<File> orphanedOverviews = new HashSet<File>(needToBeClaimed.size());
				HashSet<File> remaining = new HashSet<File>(needToBeClaimed.size());
				Iterator<File> orphans = needToBeClaimed.iterator();
				
				while (orphans.hasNext())
				{
				    // Lone .ovrv files are offered for deletion; every other lone file only gets a
				    // notice.
				    File curFile = orphans.next().getAbsoluteFile();
				    
				    if (curFile.getName().endsWith(".ovrv"))
				    {
				        orphanedOverviews.add(curFile);
				        orphanedOverviewList += "     " + curFile.getName() + "\n";
				    }
				    else
				    {
				        remaining.add(curFile);
				        orphanedNonOverviewList += "     " + curFile.getName() + "\n";
				    }
				    
				}
				
				if (orphanedOverviews.size() > 0)
				{
				    Object[] options = new Object[2];
				    options[0] = "Delete";
				    options[1] = "Ignore";
				    int result = OptionPane.showSelectionDialog(parent, "The following files appear to contain overview\n" +
				            			"data for audio files that cannot be found.\n" +
				            			"This information may be recreated once the\n" +
				            			"original files are returned to the session.\n"
				            			+ orphanedOverviewList + "What would you like me to do?", "Orphaned Overview Data",
				            					0, 2, null,
												options, options[0]);
				    // A failed delete of any overview reports UserError 48 once, after every
				    // delete has been tried.
				    boolean error = false;
				    if (result == 0)
				    {
				        orphans = orphanedOverviews.iterator();
						while (orphans.hasNext())
						{
							if (orphans.next().delete() == false)
									error = true;
					    }
				    }
				    
				    if (error)
				        new UserError(48).report(parent);
				}
				
				if (remaining.size() > 0)
				{
					OptionPane.showIndexedDialog(parent, "The following files are in your AudioFiles\n" +
		    				"directory, but do not have overviews and\n" +
		    				"Are not in use by this session:\n" + orphanedNonOverviewList +
		    				"If that are readable audio file and you\n" +
		    				"move them out of the AudioFiles folder, You\n" +
		    				"will be able to use the import command to\n" +
		    				"use them in this session.", "Orphaned Audio Files",
		    					2);
		    	}
			}
			
			if (sessionFileMapping.size() > 0)
			{
				String str = "";
				Iterator<File> keys2 = sessionFileMapping.keySet().iterator();
				while (keys2.hasNext())
				{
				    str += ("    " + keys2.next().getName() + "\n");
				}
				Object[] options = new Object[2];
				options[0] = "Use In Session";
				options[1] = "Ignore";
				int result;
				if ((result=OptionPane.showSelectionDialog(parent, "The following files are in your session's\n" +
	    				"AudioFiles directory, but are not in use\nby this session:\n"
	    				+ str + "Would you like to use them in this session\nor would you like to continue without them?\n",
							"Orphaned Audio Files", 0,
	    						3, null, options, options[0]))==0)
				{
					// Chosen pairs are loaded and added to the engine one by one; the first
					// UserError stops the rest and is reported.
					try
					{
						Iterator<File> i2 = sessionFileMapping.keySet().iterator();
						while (i2.hasNext())
						{
							File f = i2.next();

							AudioFile af = loadAudioFile(f);
							if (af != null)
							{
								audioEngine.addAudioFile(af);
								audioEngine.addRegion(af.getBaseRegion());
							}
						}
					}
					catch (UserError err)
					{	
					    err.reportDefault();
					}
				}
			}
		}
	}

	/**
	 * Loads an audio file into the session, returning null if it has no samples.
	 */
	public static AudioFile loadAudioFile(File file)
	    throws UserError
	{
	    history.reset();
		// The AudioFile is built against a scratch table that takes audioFileTable as its second
		// argument. It enters the real table, under getFileName, only when it has samples.
		MonitoredHashtable tempAudioFileTable = new MonitoredHashtable(300, audioFileTable);
		AudioFile ret = new AudioFile(file, tempAudioFileTable);
		if (ret.numSamples == 0)
		    return null;
		// The base region is requested before the file is stored, and checkForUnclaimedFiles then
		// passes it to the engine.
		ret.getBaseRegion();
		audioFileTable.put(ret.getFileName(), ret);
		return ret;
	}
	
	public static void openSessionWithPrompt(Component parent, boolean version)
		throws UserError
	{
		openSessionDialog(parent, version);
	}
	
	public static boolean isSessionActive()
	{
		return sessionOpen;
	}
	
	public static void newSession(Component parent, File file, boolean initializeSubsections)
		throws UserError
	{
		// With no file given, the user chooses one, and a cancel or an existing name does nothing.
		// The chosen path becomes a new session folder beside it: /music/song.xo gives
		// /music/song/song.xo.
		if (file==null)
		{
			file = FileChooser.showDialog(FileDialog.SAVE, parent, "New Session", null);
			if (file == null || file.exists()==true)
				return;
		}
		
		if (closeSession(true, parent, false))
			return;
		
		createSessionDirectory(file.getParentFile(), file.getName(), parent, initializeSubsections);
	}
	
	/**
	 * Builds name/ with AudioFiles, Import and Versions inside, writes a minimal name.xo, opens it
	 * and saves it again in the full format. initializeTrackSection is passed on as allowUnsaved
	 * and also opens the mixer as a wizard.
	 */
	private static void createSessionDirectory(File parent, String name, Component parentComp, boolean initializeTrackSection)
		throws UserError
	{
		if (closeSession(true, parentComp, false))
			return;
		
		// One trailing .xo is stripped, so "song.xo" and "song" give the same folder.
		if (name.endsWith(".xo"))
			name = name.substring(0, name.length()-3);
		File file = new File(parent, name);
		File newFile = new File(file, name + ".xo");
		boolean result;
		System.gc();
		// Creation stops at the first mkdir that fails, for instance when the folder already
		// exists. Removal is then tried on all four folders, and UserError 12 is thrown.
		if (((result = file.mkdir()) == false) ||
			((result = new File(file,"AudioFiles").mkdir()) == false) ||
			((result = new File(file,"Import").mkdir()) == false) ||
			((result = new File(file,"Versions").mkdir()) == false))
		{
			new File(file,"Versions").delete();
			new File(file,"Import").delete();	
			new File(file,"AudioFiles").delete();
			file.delete();
			throw new UserError(12);
		}
		try
		{
			newFile.createNewFile();
			
			// The header holds only what parseSession needs: version 0.1, Start and OutputChannels
			// (2), plus the default dither and time map sections. With no SessionDirectory, the
			// folder is still found because user.dir points at it and it holds AudioFiles.
			Element root = new Element("XO_Wave_Session");
			Element header = new Element("Header");
			root.addContent(header);
			
			header.addContent(new Element("MajorVersion").setText("0"));
			header.addContent(new Element("MinorVersion").setText("1"));
			header.addContent(new Element("PlayMode").setText("play"));
			header.addContent(new Element("Start").setText("0"));
			header.addContent(new Element("End").setText("1323000"));
			header.addContent(new Element("OutputChannels").setText("2"));
			
			root.addContent(DitherOption.getDefaultElement());
			root.addContent(TimeMap.defaultXml());

			Document xml = new Document(root);
			XMLOutputter outputter = new XMLOutputter();
			outputter.setFormat(Format.getPrettyFormat());
			FileOutputStream out = new FileOutputStream(newFile);
			try
			{
				outputter.output(xml, out);
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException exp)
		{
			// A write failure removes the folders and the file and throws UserError 13.
			new File(file,"Versions").delete();
			new File(file,"Import").delete();	
			new File(file,"AudioFiles").delete();
			newFile.delete();
			file.delete();
			throw new UserError(13, exp);
		}
		openSessionWithDirectory(newFile, parentComp, null, initializeTrackSection, false);
		
		// Saving straight after the open replaces the minimal file with the full session format
		// and marks the session saved.
		saveSession(null, false, false, true, true);
		
		if (initializeTrackSection)
		{
			Window mainFrame;
			// The mixer is parented to the top window only when that window is a JFrame.
			if ((mainFrame = getMainWindow()) instanceof JFrame)
				showMixer((JFrame)getMainWindow(), session, true);
			else
				showMixer(null, session, true);
		}		
	}
	
	public static void updateAudioEngine()
	{
		loadDataIntoEngine(audioEngine);
	}
	
	/**
	 * Rebuilds the engine's copy of the session from scratch. After a reset it gets the transport,
	 * each audio file with its regions, and each track with its events indexed by track position.
	 * A second pass adds each track's effects, and the parameter and finish calls follow. An
	 * engine that is null or not connected is skipped with a log line.
	 */
	public static void loadDataIntoEngine(Callback engine)
	{
		if (engine==null || engine.isConnected()==false)
		{
			System.out.println("Tried to update without connection to WAD");
			return;
		}
		engine.reset();
		engine.setTransport(session.transport);
		Enumeration i = audioFileTable.keys();
		while (i.hasMoreElements())
		{
			String key = (String)i.nextElement();
			AudioFile af = (AudioFile)audioFileTable.get(key);
			engine.addAudioFile(af);
			Enumeration innerEnum = af.regions.elements();
			while (innerEnum.hasMoreElements())
			{
				engine.addRegion((AudioRegion)(innerEnum.nextElement()));
			}
		}
		for (int j = 0; j < trackList.size(); j++)
		{
			Track2 t = (Track2)trackList.get(j);
			engine.addTrack(-1, t);
			Iterator innerEnum = t.events.values2();
			while (innerEnum.hasNext())
				engine.addEvent(j, (PlayListEvent)(innerEnum.next()));
		}
		for (int j = 0; j < trackList.size(); j++)
		{
			Track2 t = (Track2)trackList.get(j);		
			for (int k = 0; k < t.effects.size(); k++)
			{
				engine.addEffect(j, -1, (Effect)t.effects.get(k));
			}
		}
		// The tracks' mute and solo states.
		engine.updateParameters();
		engine.finishTracks();
		engine.flush();
		engine.finishEvents();
		
		System.out.println("New Data Loaded into AE");	
	}

    /**
     * Reconnects the single engine: null means audioEngine, and any other instance is refused. A
     * connected engine reconnects at its current position and bound; an unconnected one connects
     * from session start to end only when onClose is set. Errors are reported, and an open session
     * is then reloaded into the engine either way.
     */
    public static void reconnectEngine(boolean onClose, Callback engine)
    {
        if (engine == null)
            engine = audioEngine;
        if (audioEngine != engine)
            throw new RuntimeException("Attempt to reconnect invalid WL.");
        
		try
		{
			if (onClose || engine.isConnected())
			{
				if (engine.isConnected())
					engine.connect(session.transport, session.clock, engine.position, engine.boundsEnd);
				else
					engine.connect(session.transport, session.clock, session.start, session.end);
				engine.refreshState();
				// The engine hosts the Audio Unit plug-ins: Insert Effect lists those it reports.
				engine.registerPlugins();
		    }
		}
		catch (UserError err)
		{
			err.report(getMainWindow());
		}
			
		if (sessionOpen)
			updateAudioEngine();
    }
	
	// Various File Actions that we might want to listen
	// for events on, or update keybindings on.
	
	public static AbstractAction2 saveAction = null;
	
	/**
	 * Created by setupActions in startup stage 2; until then these fields are null.
	 */
	private static AbstractAction2 newSessionAction = null;
	private static AbstractAction2 newPodcastAction = null;
	private static AbstractAction2 openAction = null;
	private static AbstractAction2 quitAction = null;
	private static AbstractAction2 closeAction = null;
	
	private static AbstractAction2 saveAsAction = null;
	private static AbstractAction2 importMultipleAction = null;
	private static AbstractAction2 importItunesAction = null;
	private static AbstractAction2 importSingleAction = null;
	private static AbstractAction2 saveVersionAction = null;
	
	private static AbstractAction2 playAction = null;
	
	/**
	 * Builds the file, import and transport actions. Close, the save actions and the import
	 * actions start disabled and are switched by updateActionStates; New, New Podcasting Session,
	 * Open, Quit and Play/Stop start enabled.
	 */
	private void setupActions()
	{
		closeAction = new AbstractAction2("Close")
		{
			{
				putValue(Action.SHORT_DESCRIPTION, "Closes the Current Session");
				putValue(Action.MNEMONIC_KEY, new Integer('C'));
				setEnabled(false);
			}
			
			public final void actionPerformed(ActionEvent evt)
			{
				System.out.println("===========> Closing");
				
			    Component comp = null;
			    
			    // The event source becomes the parent for prompts when it is a Component.
			    if (evt.getSource() instanceof Component)
			        comp = (Component)evt.getSource();
			    close(true, comp);
			    
			    System.out.println("===========> Closed");
			}
		};

		saveAction = new AbstractAction2("Save")
		{		
			{
				putValue(Action.SHORT_DESCRIPTION, "Saves the Current Session");
				setAccelerator("S");
				putValue(Action.MNEMONIC_KEY, new Integer('S'));
				setEnabled(false);
			}
			
			public final void actionPerformed(ActionEvent evt)
			{
				// a version or dumped session is saved under a new name
				System.out.println("===========> Saving");
				try
				{
				    // A version or dumped session goes through Save As, so the user picks the file
				    // it is written to.
				    if (isVersionSession())
				    {
				        Component comp = null;
					    if (evt.getSource() instanceof Component)
					        comp = (Component)evt.getSource();
					    saveSessionAs(comp);
				    }
				    else
				        saveSession(null, false, false, false, true);
				}
				catch (UserError err)
				{
				    Component comp = null;
				    if (evt.getSource() instanceof Component)
				        comp = (Component)evt.getSource();
				    if (comp != null)
					    err.report(comp);
				    else
				        err.reportDefault();
				}
				System.out.println("===========> Saved");
			}
		};
		
		saveAsAction = new AbstractAction2("Save As...")
		{
			{
				putValue(Action.SHORT_DESCRIPTION, "Saves the Current Session as a New File");
				setAccelerator("shift S");
				putValue(Action.MNEMONIC_KEY, new Integer('A'));
				setEnabled(false);
			}
			
			public final void actionPerformed(ActionEvent evt)
			{
			    System.out.println("==========> Save as started");
			    Component comp = null;
			    
			    if (evt.getSource() instanceof Component)
			        comp = (Component)evt.getSource();
			    new UserError(77).report(comp);
			    
				try
				{
					saveSessionAs(comp);
				}
				catch (UserError err)
				{
					if (comp != null)
					    err.report(comp);
					else
					    err.reportDefault();
				}
				System.out.println("==========> Save as done");
			}
		};

		saveVersionAction = new AbstractAction2("Save Version")
		{
			{
				putValue(Action.SHORT_DESCRIPTION, "Saves a copy of the current session to the Version Directory");
				setAccelerator("alt S");
				putValue(Action.MNEMONIC_KEY, new Integer('Q'));
				setEnabled(false);
			}
			
			public final void actionPerformed(ActionEvent evt)
			{
				System.out.println("===========> Saving Version");
			    Component comp = null;
			    
			    if (evt.getSource() instanceof Component)
			        comp = (Component)evt.getSource();
			    
				try
				{
					// The flag tells saveCopy whether the open session is itself a version or
					// dump.
					session.playback.saveCopy(isVersionSession());
				}
				catch (UserError err)
				{
					if (comp != null)
					    err.report(comp);
					else
					    err.reportDefault();
				}
				System.out.println("===========> Version Saved");
			}
		};
		
		importSingleAction = new AbstractAction2("Import Single File...")
		{
			{
				putValue(Action.SHORT_DESCRIPTION, "Imports a file into the current session");
				putValue(Action.MNEMONIC_KEY, new Integer('S'));
				setEnabled(false);
			}
			
			public final void actionPerformed(ActionEvent evt)
			{
			    System.out.println("==========> Import Single Action Started");
			    Component comp = null;
			    if (evt.getSource() instanceof Component)
			        comp = (Component)evt.getSource();
			    // With no component source, the top visible window parents the chooser.
			    if (comp == null)
			        comp = getMainWindow();
				BackupFile file = null;
				file = FileChooser.showDialog(FileDialog.LOAD, comp,
						"Import", ImportAudio.audioFileFilter);
				if (file==null)
					return;

				File[] files = new File[1];
				files[0] = file;
				ImportAudio.importFiles(comp, audioEngine.connectionProperties, files, true,
						null, true, true,
						null, true, session);
				
				System.out.println("==========> Import Single Action Ended");
			}
		};
		
		importMultipleAction = new AbstractAction2("Import Multiple Files...")
		{
			{
				putValue(Action.SHORT_DESCRIPTION, "Imports all or some files from a folder, and optionally places them on tracks.");
				setAccelerator("I");
				setEnabled(false);
			}
	
			public final void actionPerformed(ActionEvent evt)
			{
				System.out.println("=========> Import Multiple");
			    Component comp = getMainWindow();
			    
			    if (evt.getSource() instanceof Component)
			        comp = (Component)evt.getSource();
				File[] files = null;
				
				files = FileChooser.openFiles(comp, "Import",
							ImportAudio.audioFileFilter);		
				// A null list returns quietly; an empty one gets a notice.
				if (files == null)
					return;
				if (files.length==0)
				{
					OptionPane.showIndexedDialog(comp, "No readable files were selected for import.",
								"No Files Selected", 2);
					return;
				}
				
				ImportAudio.importFiles(comp, audioEngine.connectionProperties, files, true,
							null, true, true,
							null, true, session);
				System.out.println("=========> Import Multiple done");
			}
		};
		
		importItunesAction = new AbstractAction2("Import iTunes Playlist...")
		{
			{
				putValue(Action.SHORT_DESCRIPTION, "Imports all files from an iTunes Playlist");
				putValue(Action.MNEMONIC_KEY, new Integer('T'));
				setEnabled(false);
			}
			
			public final void actionPerformed(ActionEvent evt)
			{
				System.out.println("=========> import from iTunes playlist started");
			    Component comp = getMainWindow();
			    if (evt.getSource() instanceof Component)
			        comp = (Component)evt.getSource();
				try
				{				
					ITunesLibraryImporter importer = new ITunesLibraryImporter(comp);
					importer.start();
			    	// Files are imported only when choosePlaylist returns true, with the playlist
			    	// name and track properties taken from the importer.
			    	if (importer.choosePlaylist(comp))
			    	{
			    		File[] tracks = new File[importer.selectedTracks.size()];
			    		importer.selectedTracks.toArray(tracks);
			    		
			    		// with track properties from the importer
			    		
			    		ImportAudio.importFiles(comp, audioEngine.connectionProperties, tracks, false,
			    					importer.selectedName, true, true,
									importer.trackProperties, true, session);
			    
			    	}					
				}
				catch (UserError err)
				{
					err.report(comp);
				}
				System.out.println("=========> import from iTunes playlist ended");
			}
		};

		quitAction = new AbstractAction2("Quit")
		{
			{
				putValue(Action.SHORT_DESCRIPTION, "Quits XO Wave");
				setAccelerator("Q");
				putValue(Action.MNEMONIC_KEY, new Integer('Q'));
				setEnabled(true);
			}
			
			public final void actionPerformed(ActionEvent evt)
			{
			    System.out.println("============> Quitting");
			    Component comp = null;
			    if (evt != null && evt.getSource() instanceof Component)
			        comp = (Component)evt.getSource();
			    // quit exits the program once it completes, so the lines below run only after a
			    // cancel; the transport window is then hidden if no session is open.
			    quit(true, comp);
				if ((!isSessionActive()) && getTransportFrame()!=null)
				    getTransportFrame().hide();
			    System.out.println("============> Quit (presumably canceled)");
			}
		};
		
		newSessionAction = new AbstractAction2("New...")
		{
			{
				putValue(Action.SHORT_DESCRIPTION, "Creates a New Session");
				putValue(Action.MNEMONIC_KEY, new Integer('N'));
				setAccelerator("N");
				setEnabled(true);
			}
			
			public final void actionPerformed(ActionEvent evt)
			{
			    System.out.println("============> Create New Session");
			    Container comp = null;
			    // Prompts are parented to the top-level window of the source component.
			    if (evt.getSource() instanceof JComponent)
			        comp = ((JComponent)evt.getSource()).getTopLevelAncestor();
			    new UserError(78).run();
			    try
				{				
			        // true asks for the mixer wizard once the session is created.
			        newSession(comp, null, true);
				}
				catch (UserError err)
				{
				    if (comp != null)
				        err.report(comp);
				    else
				        err.reportDefault();
				}
				if ((!isSessionActive()) && getTransportFrame()!=null)
					getTransportFrame().hide();
				
			    System.out.println("============> Created New Session");
			}
		};
		
		newPodcastAction = new AbstractAction2("New Podcasting Session...")
		{
			{
				putValue(Action.SHORT_DESCRIPTION, "Creates a New Podcasting Session");
				putValue(Action.MNEMONIC_KEY, new Integer('P'));
				setEnabled(true);
			}
			
			public final void actionPerformed(ActionEvent evt)
			{
			    System.out.println("============> Create New Podcasting Session");
			    Container comp = null;
			    if (evt.getSource() instanceof JComponent)
			        comp = ((JComponent)evt.getSource()).getTopLevelAncestor();
			    // A session still active after close means the user cancelled.
			    if (isSessionActive())
			        close(true, comp);
			    if (isSessionActive())
			        return;
			    
			    new UserError(78).run();
			    try
				{				
			        newSession(comp, null, false);
				}
				catch (UserError err)
				{
				    if (comp != null)
				        err.report(comp);
				    else
				        err.reportDefault();
				}
				
			    if (isSessionActive())
				{
				    // An identity matrix of 2 by 2: 1.0 on the diagonal and 0.0 elsewhere. Both
				    // loops use val.length, which works because the matrix is square.
				    DoubleParameter[][] val = new DoubleParameter[2][2];
				    for (int j = 0; j < val.length; j++)
				    {
				        for (int k = 0; k < val.length; k++)
				        {
				            // unity matrix
				            if (j == k)
				                val[j][k] = new DoubleParameter(1.0);
				            else
				                val[j][k] = new DoubleParameter(0.0);
				        }
				    }
				    // Dialog and Music use track type 0 and Master the last type in
				    // NewTrackDialog.trackTypeNames. Since the new session starts empty, getTrack
				    // below reads them as tracks 0, 1 and 2.
				    new NewTrackEdit("Dialog", 0, 2, 2, -1, val, true);
				    new NewTrackEdit("Music",   0, 2, 2, -1, val, true);

				    new NewTrackEdit("Master", NewTrackDialog.trackTypeNames.length - 1,
				    		2, 2, -1, val, true);
				    Track2 dialog = TransportSession.getTrack(0);
				    Track2 music = TransportSession.getTrack(1);
				    Track2 master = TransportSession.getTrack(2);
				    InsertEffectCommand command = null;
				    try
				    {
					    // A UserError from these edits becomes a RuntimeException, which ends the
					    // setup.
					    TransportSession.postEdit(new TrackParameterEdit(session,
								    			dialog, 2, val));
					    TransportSession.postEdit(new TrackParameterEdit(session,
									    	music, 2, val));
				    }
				    catch (UserError err)
				    {
				        throw new RuntimeException(err);
				    }

				    // Plug-in classes are loaded by name on first use and cached in the static
				    // fields; a missing class throws NoClassDefFoundError from loadClass.
				    command = new InsertEffectCommand(music.effects,
				            volumePanClass==null ?
				                 (volumePanClass=loadClass("ralbedor.plugins.VolumePan"))
				                 : volumePanClass, 0, null);
				    TransportSession.postEdit(command);
				    command = new InsertEffectCommand(dialog.effects,
				    		envelopeGeneratorClass==null ?
				                 (envelopeGeneratorClass=loadClass("ralbedor.plugins.EnvelopeGenerator"))
				                 : envelopeGeneratorClass, 0, null);
				    TransportSession.postEdit(command);
				    // The envelope generator is set up while it is still effect 0 of the Dialog
				    // track, before the compressor is inserted at index 0 of the same list.
				    EnvelopeGenerator.updateEffectParameter(dialog.getEffect(0), new int[] { 1, 0, 0 }, true);
				    Parameter cur = dialog.getEffect(0).getParameter(EnvelopeGenerator.INVERT);
					cur.startOverride();
					cur.setValue(1.0f);
					cur.endOverride();
				    command = new InsertEffectCommand(dialog.effects,
				    		compressorClass==null ?
					                 (compressorClass=loadClass("ralbedor.plugins.Compressor"))
					                 : compressorClass, 0, null);
				    TransportSession.postEdit(command);
				    command = new InsertEffectCommand(master.effects,
				            (compressorClass==null ?
				                    (compressorClass=loadClass("ralbedor.plugins.Compressor"))
				                    : compressorClass), 1, null);
				    TransportSession.postEdit(command);				    
				    history.reset();
			        AutomationFrame af = null;
			        af = (AutomationFrame)BaseWindow.create(true, session);
					
				    Vector<TrackPanel2> v = af.panels.trackPanels;
				    
			        // The first track panel gets a height of 120 and the third a height of 40 with
			        // full view off. Every channel strip GUI is then hidden before the frame is
			        // shown.
			        v.get(0).trackHeader.setHeight(120);
			        v.get(2).trackHeader.setHeight(40);
			        v.get(2).trackHeader.fullViewModel.setBoolean(false);

				    EffectsPanel._ChannelStripGui strip = null;
				    Vector guis = null;
				    for (int k = 0; k < v.size(); k++)
				    {
				        TrackPanel2 track = v.get(k);
				        guis = track.trackHeader.trackView.stripGuis;
					    for (int l = 0; l < guis.size(); l++)
					    {
						    strip = ((EffectsPanel._ChannelStripGui)(guis.get(l)));
					        strip.setVisible(false);
					    }
				    }
				    af.show();
					
					try
					{
					    // The finished layout is saved in place; a failure is reported to the
					    // source window.
					    saveSession(null, false, false, false, true);
					}
					catch (UserError err)
					{
					    err.report(comp);
					}
					
				}
				else
				{
				    if (getTransportFrame()!=null)
				        getTransportFrame().hide();
				}
			    
			    System.out.println("============> Created New Podcasting Session");
			}
		};
		
		openAction = new AbstractAction2("Open...")
		{
			{
				putValue(Action.SHORT_DESCRIPTION, "Open a New Session");
				putValue(Action.MNEMONIC_KEY, new Integer('O'));
				setAccelerator("O");
				setEnabled(true);
			}
			
			public final void actionPerformed(ActionEvent evt)
			{
			    // Holding Alt while choosing Open sets allowMissing, which travels through
			    // openSessionWithPrompt's version parameter to openSessionFile and opens the
			    // session in repair mode.
			    boolean allowMissing = ((evt.getModifiers() & ActionEvent.ALT_MASK) > 0);
			    System.out.println("============> Opening New Session"
			            + (allowMissing ? " ALLOWING INCONSISTANCIES AND MISSING FILES" : ""));
			    Component comp = null;
			    if (evt.getSource() instanceof Component)
			        comp = (Component)evt.getSource();
			    try
				{				
			        openSessionWithPrompt(comp, allowMissing); 
				}
				catch (UserError err)
				{
				    if (comp != null)
				        err.report(comp);
				    else
				        err.reportDefault();
				}
				System.gc();
			    System.out.println("============> Opened New Session");
			}
		};
		
		playAction = new AbstractAction2("Play/Stop")
		{
			{
				putValue(Action.SHORT_DESCRIPTION, "Plays/Stops Playback");
				putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("SPACE"));
				setEnabled(true);
			}
			
			public final void actionPerformed(ActionEvent evt)
			{
			    if (audioEngine==null)
			        return;
			    
			    // When the source sits in a ChangeHandler window, that window is handed the engine
			    // first.
			    if (evt.getSource() instanceof JComponent)
			    {
			        Container c = ((JComponent)evt.getSource()).getTopLevelAncestor();
			        if (c instanceof ChangeHandler)
			            ((ChangeHandler)c).handle(audioEngine);
			    }
			    
			    // The action command picks the mode; any other command does nothing.
			    String s = evt.getActionCommand();
				if (s.equals("Play"))
				{		
					audioEngine.startPlayback(false, false);
				}
				else if (s.equals("Play Toggle"))
				{		
				    audioEngine.startPlayback(false, true);
				}
				else if (s.equals("Record"))
				{		
					audioEngine.startPlayback(true, false);
				}
				else if (s.equals("Reset Playback"))
				{
				    resetPlayback(null, session);
				}
			}
			
			// Restarts playback according to audioEngine.state. For 0 to 3 it starts over from
			// session start to end and moves a given selection to the start with its length kept.
			// For 4 to 6 it flushes and restarts from the current position to the current bound,
			// shifting the selection when the position lies outside it: a selection of 1000 to
			// 1500 with position 2000 becomes 2000 to 2500. Other states only log a warning, and
			// the action passes a null selection.
			public void resetPlayback(Selection selection,
			        TransportSession session)
			{
			    long currentDelta;
			    if (selection == null)
			        currentDelta = 0;
			    else
			        currentDelta = selection.end - selection.start;
				
			    switch (audioEngine.state)
				{
				case 0:
				case 1:
				case 2:
				case 3:
					if (selection !=null)
					{
						selection.setBounds(session.start, session.start + currentDelta);
						selection.setSelection(session.start, session.start, true,
					                            0);
					}
					audioEngine.start(Wavelette.session.clock, Wavelette.session.start, Wavelette.session.end,
							true);
					break;
				case 4:
				case 5:
				case 6:
					// flush the engine buffers and restart from the current position
					audioEngine.flush();
					audioEngine.start(session.clock, audioEngine.position, audioEngine.boundsEnd,
							audioEngine.toEnd);
					if (selection !=null && (audioEngine.position > selection.end || audioEngine.position < selection.start))
					{
					    selection.setBounds(audioEngine.position, audioEngine.position + currentDelta);
				    }
				    break;
				default:
				    System.out.println("WARNING: unknown server state: " + audioEngine.state);
				}
			}
		};
	}

	/**
	 * Save is enabled for an open session that is a version or dump or has unsaved changes; the
	 * other actions follow sessionOpen alone.
	 */
	private static void updateActionStates()
	{
	    closeAction.setEnabled(sessionOpen);
	    saveAction.setEnabled(sessionOpen && (dumpedSession || !saved));
	    saveAsAction.setEnabled(sessionOpen);
	    saveVersionAction.setEnabled(sessionOpen);
	    
	    importMultipleAction.setEnabled(sessionOpen);
	    importItunesAction.setEnabled(sessionOpen);
	    importSingleAction.setEnabled(sessionOpen);
	}
	
    /**
     * The inner action classes need the singleton, so this works only after main has set instance.
     */
    public static Action createSessionSetupAction(Frame root, TransportSession session)
    {
        return (instance.new SessionSetupAction(root, session));
    }
	
	public static Action createPlaybackSettingsAction(Frame root,
			TransportSession session)
	{
	    return (instance.new PlaybackSettingsAction(root, session));
	}

	/**
	 * Opens a modal dialog holding the session clock's settings panel. It listens to the session,
	 * enabling itself when a clip is added and disabling itself when one is removed, and starts
	 * from the session-open state.
	 */
	public final class PlaybackSettingsAction extends AbstractAction2
	        	implements ClipListener
	{
	    public Frame frame;
	    public TransportSession session;
	    
	    public PlaybackSettingsAction(Frame root, TransportSession target)
	    {
	        super("Playback Settings");
	        frame = root;
	        session = target;
	        session.addListener(this);
	        setEnabled(Wavelette.isSessionOpen());
	    }
	    
	    public final void clipAdded(TransportSession target)
	    {
	        setEnabled(true);
	    }
	    
	    public final void clipMoved(TransportSession target, long oldLow)
	    {
	        
	    }
	    
	    public final void clipRemoved(TransportSession target)
	    {
	        setEnabled(false);
	    }
	    
	    public final void clipChanged(final TransportSession target)
	    {
	        
	    }
	    
	    public final void actionPerformed(ActionEvent evt)
	    {
	        final LookDialog d = new LookDialog(frame, "Playback Settings", true);
	        Container content = d.getContentPane();
	        
	        ColorButton cancel = new ColorButton("Cancel").init(d.getLook());
	        cancel.setFocusable(false);
	        final ColorButton ok = new ColorButton("Ok").init(d.getLook());
	        // Ok stays disabled until the ChangeNotifier handed to the clock panel runs its
	        // callback.
	        ok.setEnabled(false);
	        ok.setFocusable(false);
	        d.getRootPane().setDefaultButton(ok);
	        ChangeNotifier notifier = new ChangeNotifier(new Runnable()
	        	{
	        	    private final ColorButton button;
	        	    {
	        	        button = ok;
	        	    }
	        	    public final void run()
	        	    {
	        	        button.setEnabled(true);
	        	    }
	        	});

	        final UpdatableLookPanel lookPanel = session.clock.createPanel(
	                notifier, d.getLook());
	        content.add(lookPanel);
	        LookPanel buttons = new LookPanel();
	        buttons.add(cancel);
	        buttons.add(ok);
	        content.add(buttons, BorderLayout.SOUTH);
	        
	        cancel.addActionListener(new ActionListener()
	        	{
	        	    private final LookDialog dialog;
	        	    {
	        	        dialog = d;
	        	    }
	        	    
	        	    public final void actionPerformed(ActionEvent evt)
	        	    {
	        	        dialog.hide();
	        	        dialog.dispose();
	        	    }
	        	});
	        ok.addActionListener(new ActionListener()
	        	{
	        	    private final UpdatableLookPanel panel;
	        	    private final LookDialog dialog;
	        	    
	        	    {
	        	        panel = lookPanel;
	        	        dialog = d;
	                }
	        	    
	        	    public final void actionPerformed(ActionEvent evt)
	        	    {
	        	        // Ok applies the panel through updateLayout before closing; Cancel closes
	        	        // without applying it.
	        	        panel.updateLayout();
	        	        dialog.hide();
	        	        dialog.dispose();
	        	    }
	        	});
	        
	        Platform.styleDialog(d);
	        d.addWindowListener(new WindowCloseHandler(this, d));
	        d.pack();
	        d.setResizable(false);
	        d.setLocationRelativeTo(frame);
	        d.show();
	    }
	}
	
	/**
	 * Uses the same enabling rules as PlaybackSettingsAction and opens the session setup dialog
	 * outside wizard mode.
	 */
	final class SessionSetupAction extends AbstractAction2
			implements ClipListener
	{
	    public Frame frame;
	    
	    public TransportSession session;
	    
	    public SessionSetupAction(Frame root, TransportSession target)
	    {
	        super("Session Setup");
	        frame = root;
	        session = target;
	        session.addListener(this);
	        setEnabled(Wavelette.isSessionOpen());
	    }
	    
	    public final void clipAdded(TransportSession target)
	    {
	        setEnabled(true);
	    }
	    
	    public final void clipMoved(TransportSession target, long oldLow)
	    {
	        
	    }
	    
	    public final void clipRemoved(TransportSession target)
	    {
	        setEnabled(false);
	    }
	    
	    public final void clipChanged(final TransportSession target)
	    {
	        
	    }
	    
	    public final void actionPerformed(ActionEvent evt)
	    {
	        showMixer(frame, session, false);
	    }
	}

	public static Action getOpenAction()
	{
		return openAction;
	}

	public static Action getNewAction()
	{
		return newSessionAction;
	}

	public static Action getNewPodcastAction()
	{
	    return newPodcastAction;
	}
	
	public static AbstractAction2 getSaveAction()
	{
		return saveAction;
	}
	
	public static Action getSaveAsAction()
	{
		return saveAsAction;
	}

	public static Action getSaveVersionAction()
	{
		return saveVersionAction;
	}
	
	public static Action getCloseAction()
	{
		return closeAction;
	}
	
	public static Action getQuitAction()
	{	
		return quitAction;
	}
	
	public static Action getImportMultipleAction()
	{
		return importMultipleAction;
	}

	public static Action getImportItunesAction()
	{
		return importItunesAction;
	}
	
	public static Action getImportSingleAction()
	{
		return importSingleAction;
	}
	
	/**
	 * Builds a new SessionSetupDialog on each call and brings it to the front; wizard is true only
	 * when called from session creation.
	 */
	public static void showMixer(Frame parent, TransportSession session, boolean wizard)
	{
	    SessionSetupDialog shell = new SessionSetupDialog(parent, session, wizard);
	    shell.show();
	    shell.toFront();
	}
	
	/**
	 * Null once the last startup step has posted the queued tasks.
	 */
	public static Vector getStartupTasks()
	{
		return startupTasks;
	}
	
	public static TransportWindow getTransportFrame()
	{
		return transportWindow;
	}
	
	/**
	 * A Singleton external accessor.
	 */
	public static Wavelette getInstance()
	{
		return instance;
	}

	public static Wavelette setInstance(Wavelette _instance)
	{
		instance = _instance;
		return instance;
	}

	/**
	 * Called by SessionLoadTask on each step; returns the new value.
	 */
	public static File setSessionFile(File file)
	{
		sessionFile = file;
		return sessionFile;
	}

	/**
	 * Entry to parseSession for SessionLoadTask; it throws MissingDirectoryException when the
	 * session folder cannot be found.
	 */
	public static BaseWindow[] loadSession(File file, boolean allowMissing)
	throws UserError, MissingDirectoryException
	{
		return parseSession(file, allowMissing);
	}

	public static boolean setSessionOpen(boolean on)
	{
		sessionOpen = on;
		return sessionOpen;
	}

	public static boolean setSaved(boolean on)
	{
		saved = on;
		return saved;
	}

	public static void refreshActions()
	{
		updateActionStates();
	}
	
	/**
	 * A missing class becomes a NoClassDefFoundError with the lookup failure as its cause, so
	 * callers have no checked exception to handle.
	 */
	public static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException err)
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(err);
		}
	}

    /**
     * True for sessions opened from a version or dump file until they are saved under a new name.
     */
    public static boolean isVersionSession()
    {
        return dumpedSession;
    }
    
    public static void saveSessionAs(Component parent)
	    throws UserError
	{
		saveSessionAs2(parent);
	}
}
