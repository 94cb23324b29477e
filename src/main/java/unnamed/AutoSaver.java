/*
 * Saves the open session on a repeating Swing timer into the autosave directory, then deletes the
 * oldest timestamp-named autosaves beyond the keep count. On request it also writes dated,
 * numbered copies into the versions directory. The constructor and each later preferences change
 * call visit, which sets the timer delay and the keep count. The inner timer listener starts and
 * stops the timer as clips are added to or removed from the host session, resetting
 * lastAutosaveTime each time. saveCopy and deleteAllAutosaves refresh every registered FileMenu
 * afterwards.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Timer;

import ralbedor.Wavelette;

public final class AutoSaver implements Configurable {
  /**
   * Shared result buffer: listAutosaveFiles clears and refills it, so a vector returned earlier is
   * overwritten by the next call.
   */
  private Vector files = new Vector();
  private ListenerList listeners = new ListenerList();
  private final TransportSession host;
  private final AutoSaveTimerListener timerListener;
  /**
   * A timer tick saves only if the host reports being opened since this time.
   */
  private long lastAutosaveTime = System.currentTimeMillis();
  /**
   * Zero turns pruning off in runAutosave; visit sets it from Autosave_Keep.
   */
  private long keepCount = 0L;

  public AutoSaver(TransportSession host) {
    this.host = host;
    // Built before visit runs below, because visit reconfigures this listener's timer.
    this.timerListener = new AutoSaveTimerListener();
    TransportSession.getPreferences().addListener(this);
    this.visit(TransportSession.getPreferences());
  }

  public final void addSaveListener(FileMenu menu) {
    this.listeners.add(menu);
  }

  /**
   * Collects readable, non-hidden regular files whose names end in ".xo" in any letter case;
   * returns the empty vector when there is no autosave directory.
   */
  private Vector listAutosaveFiles() throws UserError {
    this.files.clear();
    File directory;

    if ((directory = Wavelette.getAutosaveDirectory()) == null) {
      return this.files;
    }
    File entries[];
    // listFiles gives null when the directory cannot be listed, which also leaves the vector
    // empty.
    if ((entries = directory.listFiles()) != null) {
      for (int i = 0; i < entries.length; i++) {
        if (entries[i].getName().toLowerCase().endsWith(".xo") &&
            entries[i].canRead() &&
            !entries[i].isHidden() &&
            entries[i].isFile()) {
          this.files.add(entries[i]);
        }
      }
    }

    return this.files;
  }

  /**
   * Tries every file even after one fails, refreshes the menus, and only then throws UserError 79
   * if any deletion failed.
   */
  public final void deleteAllAutosaves() throws UserError {
    boolean deleteFailed = false;
    Vector autoSaveFiles = this.listAutosaveFiles();
    for (int i = 0; i < autoSaveFiles.size(); i++) {
      if (!((File)autoSaveFiles.get(i)).delete()) {
        deleteFailed = true;
      }
    }
    this.notifySaveListeners();
    if (deleteFailed) {
      throw new UserError(79);
    }
  }

  /**
   * Does nothing when no session is open; otherwise the name comes from the session file, or from
   * the working directory's name when useWorkingDirName is set.
   */
  public final void saveCopy(boolean useWorkingDirName) throws UserError {
    if (!TransportSession.isOpened()) {
      return;
    }
    String name = TransportSession.getFile().getName();
    if (useWorkingDirName) {
      name = new File(System.getProperty("user.dir")).getName();
    }
    String baseName;
    if ((baseName = name.toLowerCase()).endsWith(".xo")) {
      // Cuts the three-character ".xo"; the lower-cased copy has the same length as name, so
      // "Song.XO" becomes "song" and copies always get lower-case base names.
      baseName = baseName.substring(0, name.length() - 3);
    }

    File versionsDir;
    File[] existingFiles = (versionsDir = Wavelette.getVersionsDirectory()).listFiles();
    if (existingFiles == null) {
      // A null listing means the versions directory could not be read.
      throw new UserError(11, "File name: Versions");
    }
    HashSet existingNames = new HashSet(1 + existingFiles.length);
    Calendar calendar;
    (calendar = Calendar.getInstance()).setTime(new Date());
    // +1 for the zero-based month; March gives "03".
    String date = calendar.get(Calendar.YEAR) + "-" + formatTwoDigits(calendar.get(Calendar.MONTH) + 1) + "-" + formatTwoDigits(calendar.get(Calendar.DAY_OF_MONTH));

    int for_index;
    for (for_index = 0; for_index < existingFiles.length; for_index++) {
      // Lower-casing the existing names makes the free-number search below ignore letter case.
      existingNames.add(existingFiles[for_index].getName().toLowerCase());
    }

    // find the first free sequence number for today
    int i;
    // If copies numbered 1 and 2 already exist for today, the loop stops at i = 3.
    for (i = 1; existingNames.contains(baseName + "-" + date + "-" + i + ".xo"); i++) {}

    Wavelette.saveSession(
      new File(versionsDir, baseName + "-" + date + "-" + i + ".xo"),
      false, true, false, false);
    this.onSaved();
  }

  private void onSaved() {
    this.notifySaveListeners();
  }

  private void notifySaveListeners() {
    Iterator iterator = this.listeners.iterator();

    while (iterator.hasNext()) {
      ((FileMenu)iterator.next()).refreshItems();
    }

  }

  /**
   * Pads 0–9 with a leading zero, so 7 gives "07" and 12 stays "12".
   */
  private static String formatTwoDigits(int i) {
    if (i < 10) {
      return "0" + i;
    } else {
      return "" + i;
    }
  }

  /**
   * Skips entirely, without touching lastAutosaveTime, when the host reports no opening since the
   * last autosave.
   */
  private void runAutosave() {
    if (!this.host.isOpenedSince(this.lastAutosaveTime)) {
      return;
    }
    try {
      File autosaveDir = Wavelette.getAutosaveDirectory();
      File newAutosaveFile = new File(autosaveDir,
          timestampName() + ".xo");
      System.out.println("Autosaving to: " + newAutosaveFile);
      Wavelette.saveSession(newAutosaveFile, false, true, false, false);
      System.out.println("Autosave complete.");
      // Only names in the timestampName layout are counted, so other .xo files in the directory
      // are never pruned.
      String[] filenames = autosaveDir.list(new FilenameFilter() {
        public final boolean accept(File dir, String name) {
          return name.matches("\\d\\d\\d\\d-\\d\\d-\\d\\d \\d\\d-\\d\\d\\-\\d\\d.xo");
        }
      });
      // The timestamp names sort chronologically as strings; with keepCount 5 and 8 matches, the
      // loop deletes the 3 oldest, and the new save counts among the 8.
      if (keepCount > 0L && filenames.length > keepCount) {
        Arrays.sort(filenames);
        System.out.println("Deleting some old autosaves...");
        for (int i = 0; i < filenames.length - keepCount; i++) {
          new File(autosaveDir, filenames[i]).delete();
          System.out.println("deleted: " + filenames[i]);
        }
      }
    } catch (UserError error) {
      error.reportDefault();
    }
    // Reached after both a successful save and a reported failure, so a failed save is not retried
    // before the next interval.
    this.lastAutosaveTime = System.currentTimeMillis();
  }

  /**
   * Gives "yyyy-MM-dd HH-mm-ss".
   */
  private static String timestampName() {
    Calendar now = Calendar.getInstance();
    return "" + now.get(Calendar.YEAR) + "-" + formatTwoDigits(now.get(Calendar.MONTH) + 1) + "-" +
        formatTwoDigits(now.get(Calendar.DAY_OF_MONTH)) + " " +
        formatTwoDigits(now.get(Calendar.HOUR_OF_DAY)) + "-" + formatTwoDigits(now.get(Calendar.MINUTE)) +
        "-" +
        formatTwoDigits(now.get(Calendar.SECOND));
  }

  /**
   * Accepts an interval of 0–60 minutes and a keep count of 0–1000, returning null; a missing
   * property makes parseInt throw and yields the integers message.
   */
  public final String describe(Properties properties) {
    try {
      int interval;
      if ((interval = Integer.parseInt(properties.getProperty("Autosave_Interval"))) < 0 ||
          interval > 60) {
        return "Auto-save interval is invalid.";
      } else {
        int keep;
        if ((keep = Integer.parseInt(properties.getProperty("Autosave_Keep"))) < 0 ||
            keep > 1000) {
          return "Invalid number of auto-saved files to keep.";
        } else {
          return null;
        }
      }
    } catch (NumberFormatException e) {
      return "Auto-save interval and files to keep must be integers.";
    }
  }

  public final void visit(ColorConfig config) {
    // The interval is read from the global preferences, while the keep count below comes from the
    // config argument.
    int delay = this.getIntervalMillis();
    this.timerListener.timer.setDelay(delay);
    this.timerListener.timer.setInitialDelay(delay);
    // An interval of 0 disables autosaving; a nonzero interval starts the timer only while a
    // session is open.
    if (delay == 0) {
      this.timerListener.timer.stop();
    } else if (TransportSession.isOpened()) {
      this.timerListener.timer.start();
    }
    this.keepCount = Integer.parseInt(config.getProperty("Autosave_Keep"));
  }

  /**
   * Converts minutes to milliseconds: 5 gives 300000.
   */
  private int getIntervalMillis() {
    return Integer.parseInt(TransportSession.getPreferences().getProperty(
        "Autosave_Interval")) * 60 * 1000;
  }

  final class AutoSaveTimerListener implements ActionListener, ClipListener {
    public Timer timer;
    private final AutoSaver owner;

    public AutoSaveTimerListener() {
      this.owner = AutoSaver.this;
      // Repeats at the configured interval, and coalescing folds ticks that pile up into one
      // event.
      this.timer = new Timer(this.owner.getIntervalMillis(), this);
      this.timer.setCoalesce(true);
      this.timer.setRepeats(true);
      if (TransportSession.isOpened()) {
        this.timer.start();
      }

      this.owner.host.addListener(this);
    }

    public final void actionPerformed(ActionEvent event) {
      this.owner.runAutosave();
    }

    public final void clipMoved(TransportSession session, long position) {
    }

    public final void clipRemoved(TransportSession session) {
      this.owner.lastAutosaveTime = System.currentTimeMillis();
      this.timer.stop();
    }

    public final void clipChanged(TransportSession session) {
    }

    public final void clipAdded(TransportSession session) {
      this.owner.lastAutosaveTime = System.currentTimeMillis();
      // A zero delay means autosave is off, so the timer stays stopped.
      if (this.timer.getDelay() > 0) {
        this.timer.start();
      }
    }
  }
}
