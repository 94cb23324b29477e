package unnamed;

import java.awt.Component;
import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.RootPaneContainer;

import ralbedor.util.OSXAdapter;
import ralbedor.util.OSXApp;

/**
 * Answers for the platform the program runs on: 1 is Mac OS, 2 is Windows and 3 any other system
 * (Linux, Unix). init must run before the look and feel is chosen.
 */
public final class Platform {
  public static final int MAC = 1;
  public static final int WINDOWS = 2;
  public static final int OTHER = 3;

  /**
   * -1 until init runs.
   */
  private static int osType = -1;
  private static boolean metal = false;
  private static boolean debugLogging = false;
  private static boolean loggingEnabled = true;
  private static String executable = null;

  public static void init() {
    init(false);
  }

  /**
   * Detects the platform from the os.name property. useMetal returns the given flag.
   */
  public static void init(boolean forceMetal) {
    String os = System.getProperty("os.name", "").toLowerCase();
    if (os.startsWith("mac")) osType = MAC;
    else if (os.startsWith("windows")) osType = WINDOWS;
    else osType = OTHER;
    metal = forceMetal;
    log("Platform: " + getEnvironmentName());
  }

  private static void log(String message) {
    if (debugLogging && loggingEnabled) System.out.println(message);
  }

  public static void setDebugLogging(boolean debug) {
    debugLogging = debug;
  }

  public static void disableLogging() {
    loggingEnabled = false;
  }

  public static int getOsType() {
    return osType;
  }

  public static int getPlatformType() {
    return osType;
  }

  public static boolean isMac() {
    return osType == MAC;
  }

  public static boolean isMacOs() {
    return isMac();
  }

  public static boolean useMetal() {
    return metal;
  }

  public static String getEnvironmentName() {
    String name;
    switch (osType) {
      case MAC: name = "Mac OS"; break;
      case WINDOWS: name = "Windows"; break;
      case OTHER: name = "Unix"; break;
      default: name = "Unknown"; break;
    }
    return name + " (" + System.getProperty("os.name") + " " + System.getProperty("os.version")
        + ", " + System.getProperty("os.arch") + ")";
  }

  /**
   * Sets the engine executable given with -s on the command line.
   */
  public static void setExecutable(String path) {
    executable = path;
  }

  /**
   * The -s path if one was given; otherwise the engine inside the application bundle on Mac OS,
   * or the bare name XOmux, found on the search path, elsewhere.
   */
  public static String getExecutablePath() {
    if (executable != null) return executable;
    if (isMac()) return defaultXOenginePath() + "XOmux";
    return "XOmux";
  }

  /**
   * The folder of the engines inside the application bundle, relative to the working folder.
   */
  public static String defaultXOenginePath() {
    return new File(System.getProperty("user.dir"), "Contents/Resources/").getPath() + "/";
  }

  /**
   * The engine runs outside this program's control only when no local engine process is
   * started, which ServerControl reports.
   */
  public static boolean isEngineExternal() {
    return !ServerControl.isRunning();
  }

  public static void setupMisc() {
    if (isMac()) System.setProperty("apple.awt.showGrowBox", "false");
  }

  public static void exit() {
    System.out.flush();
    System.err.flush();
  }

  public static boolean supportsShutdownHook() {
    return true;
  }

  /**
   * Registers the application's menu handlers with the Mac OS application menu; other systems
   * have no such menu.
   */
  public static void registerApp(OSXApp app) throws UserError {
    if (!isMac()) return;
    try {
      new OSXAdapter(app);
    } catch (Throwable t) {
      throw new UserError(44, t.toString());
    }
  }

  private static boolean quickTime() {
    try {
      Class.forName("quicktime.QTSession");
      return true;
    } catch (Throwable t) {
      return false;
    }
  }

  public static boolean isQuickTime() {
    return quickTime();
  }

  public static boolean isQuickTimeSupported() {
    return quickTime();
  }

  public static boolean isQuickTimeAvailable() {
    return quickTime();
  }

  public static boolean isAvailable() {
    return quickTime();
  }

  /**
   * The modifier of menu shortcuts in KeyStroke text form.
   */
  public static String getShortcutModifier() {
    return isMac() ? "meta" : "ctrl";
  }

  public static String getMenuShortcutModifier() {
    return getShortcutModifier();
  }

  public static String getModifierName() {
    return getShortcutModifier();
  }

  public static String getMetaKeyName() {
    return isMac() ? "Cmd" : (osType == WINDOWS ? "Win" : "Meta");
  }

  public static String getAltKeyName() {
    return isMac() ? "Option" : "Alt";
  }

  /**
   * 1 when the iTunes playlist import is offered.
   */
  public static int getItunesSupport() {
    return 1;
  }

  public static boolean usesNumberedItems() {
    return !isMac();
  }

  public static boolean useGenericImportLabel() {
    return isQuickTime();
  }

  /**
   * Mac OS keeps the quit and preferences items in the application menu.
   */
  public static boolean hasQuitItem() {
    return !isMac();
  }

  public static boolean needsPreferencesMenuItem() {
    return !isMac();
  }

  /**
   * Closing the last window quits the program where no application menu keeps it running.
   */
  public static boolean isQuitAllowed() {
    return !isMac();
  }

  /**
   * With the screen menu bar every window needs the menu bar of its own.
   */
  public static boolean needsWindowMenuBar() {
    return isMac();
  }

  /**
   * The native file dialog asks before overwriting on Mac OS, so the program asks elsewhere.
   */
  public static boolean shouldConfirmOverwrite() {
    return !isMac();
  }

  public static boolean useNativeFileDialog() {
    return isMac();
  }

  public static void configure(JFrame frame) {
    configureWindow(frame);
  }

  public static void configure(JDialog dialog) {
    configureWindow(dialog);
  }

  public static void configureFrame(JFrame frame) {
    configureWindow(frame);
  }

  public static void configureDialog(JDialog dialog) {
    configureWindow(dialog);
  }

  public static void styleDialog(JDialog dialog) {
    configureWindow(dialog);
  }

  public static void configureWindow(Window window) {
    configureWindow(window, null);
  }

  /**
   * Under the Mac look the window gets the brushed metal style; the given component, if any, is
   * made transparent so the window background shows through.
   */
  public static void configureWindow(Window window, Component content) {
    if (!isMac() || PlafManager.isMetal()) return;
    if (window instanceof RootPaneContainer)
      ((RootPaneContainer) window).getRootPane().putClientProperty(
          "apple.awt.brushMetalLook", Boolean.TRUE);
    if (content instanceof javax.swing.JComponent)
      ((javax.swing.JComponent) content).setOpaque(false);
  }
}
