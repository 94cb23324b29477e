/*
 * Holds one session's transport state: start and end positions, the time map and playback
 * settings, a MovieFile picked by platform, an auto-saver, a lazily built meter effect and the
 * time of the last beginSession. Changes to start or end reach ClipListeners through clipMoved,
 * and close, open and stop reach them as clipRemoved, clipAdded and clipChanged. Many static
 * members forward to the global Wavelette state, so they act on that state whichever instance they
 * are called through.
 */
package unnamed;

import java.io.File;
import java.util.Iterator;

import javax.swing.Action;

import ralbedor.Wavelette;
import ralbedor.plugins.Effect;

public final class TransportSession {
  public long start = 0L;
  /**
   * end is in samples, since the session end is computed from sample rate times seconds and from
   * event ends.
   */
  public long end = 0L;

  public TimeMap transport;
  private ListenerList listeners = new ListenerList();
  public PlaybackSettings clock;

  public MovieFile undoManager;
  public SessionMetadata sessionTracker = new SessionMetadata(this);

  private Effect effect;
  public int mode = 0;

  public final AutoSaver playback;

  /**
   * Long.MIN_VALUE marks no open stamp, so isOpenedSince returns false for every argument until
   * beginSession sets a time.
   */
  private long openedAt = Long.MIN_VALUE;

  public CopyPasteBuffers history = new CopyPasteBuffers();

  public TransportSession(TimeMap transport) {
    this.transport = transport;
    clock = new PlaybackSettings(transport);

    // Platform support decides which MovieFile implementation backs undoManager.
    if (Platform.isQuickTimeAvailable()) {
      undoManager = new QuickTimeImporter(this);
    } else {
      undoManager = new MovieFile(this);
    }

    playback = new AutoSaver(this);
  }

  public final void setMode(int newMode) {
    // Dropping the cached effect makes getMeterEffect build a new one on its next call.
    effect = null;
    mode = newMode;
  }

  // Getters/Convenience Functions
  public static Track2 getTrack(int i) {
    return (Track2)Wavelette.trackList.get(i);
  }

  public static TrackList getTracks() {
    return Wavelette.trackList;
  }
  
  public final long getDuration() {
    return end - start;
  }

  public final void setEnd(long a) {
    if (a != end) {
      long old = end;
      end = a;
      // Listeners get the previous end so they can tell how far it moved; setStart passes the
      // current end instead.
      Iterator it = listeners.iterator();
      while(it.hasNext()) {
        ((ClipListener)it.next()).clipMoved(this, old);
      }
    }
  }

  public final void setStart(long a) {
    if (a != start) {
      start = a;
      Iterator it = listeners.iterator();
      while (it.hasNext()) {
        ((ClipListener)it.next()).clipMoved(this, end);
      }
    }
  }

  /**
   * The new end is the larger of 30 seconds of samples and the end of each track's last event. At
   * 44100 Hz the floor is 1,323,000 samples. Returns null when the end would not change, which
   * postEditIfNotNull accepts.
   */
  public final MovieEdit computeSessionEndEdit() {
    long newEnd = 30 * transport.getSampleRate();
    for (int i=0; i<Wavelette.trackList.size(); i++) {
      PlayListEvent e = Wavelette.trackList.trackAt(i).getLastEvent();
      if (e == null) {
        continue;
      }
      long e2 = e.getEnd();
      if (e2 > newEnd) {
        newEnd = e2;
      }
    }

    if (newEnd != end) {
      final long newEnd2 = newEnd;
      // The edit applies itself in its initializer, so creating it already moves the end; posting
      // it only records it for undo.
      return new MovieEdit() {
        public long newEnd;
        public long oldEnd;

        { 
          newEnd = newEnd2;
          oldEnd = getEnd(TransportSession.this);
          applyEnd(oldEnd, newEnd2);
        }

        @Override
        public final void undo() {
          super.undo();
          applyEnd(newEnd, oldEnd);
        }

        @Override
        public final void redo() {
          super.redo();
          applyEnd(oldEnd, newEnd);
        }

        @Override
        public final String getPresentationName() {
          return "Change Session End (Embedded)";
        }

        private void applyEnd(long expected, long value) {
          // Undo and redo run only if the end still holds the expected value; otherwise they throw
          // instead of overwriting a later change.
          if (expected != getEnd(TransportSession.this)) {
            throw new RuntimeException("Session end mismatch");
          }
          setEnd(value);
        }

        public final void release() {
        }
      };
    } else {
      return null;
    }
  }

  // Actions
  public final void updateSessionEnd() {
    // Same computation as computeSessionEndEdit, but sets the end directly and records nothing for
    // undo.
    long newEnd = 30 * transport.getSampleRate();
    for (int i=0; i<Wavelette.trackList.size(); i++) {
      PlayListEvent e = Wavelette.trackList.trackAt(i).getLastEvent();
      if (e == null) {
        continue;
      }
      long e2 = e.getEnd();
      if (e2 > newEnd) {
        newEnd = e2;
      }
    }
    setEnd(newEnd);
  }

  // Listener Commands
  public final void addListener(ClipListener l) {
    listeners.add(l);
  }

  public final void removeListener(ClipListener l) {
    listeners.remove(l);
  }

  // Forwarders
  public static boolean isOpened() {
    return Wavelette.isSessionOpen();
  }

  public static String getSessionName() {
    return Wavelette.getSessionName();
  }

  public static File getFile() {
    return Wavelette.getSessionFile();
  }

  public static Callback getStateBus() {
    return Wavelette.audioEngine;
  }

  public static ColorConfig getPreferences() {
    return Wavelette.settings;
  }

  public static UndoSupport getUndoSupport() {
    return Wavelette.history;
  }

  public static void postEdit(MovieEdit u) {
    Wavelette.history.addEdit(u);
  }

  public static void postEditIfNotNull(MovieEdit u) {
    if (u == null) {
      return;
    }
    postEdit(u);
  }

  public final void closeSession() {
    effect = null;
    history.clear();

    if (isOpened()) {
      System.out.println("WARNING: Firing session closed event but opened = true");
    }
    // Listeners are copied to an array before firing, so a handler may add or remove listeners
    // without disturbing the loop.
    Object listeners[] = this.listeners.toArray2();
    openedAt = Long.MIN_VALUE;
    for (int i=0; i< listeners.length ; i++) {
      ((ClipListener)listeners[i]).clipRemoved(this);
    }
  }

  public final void notifyOpened() {
    if (!isOpened()) {
      System.out.println("WARNING: Firing session closed event but opened = false");
    }
    openedAt = Long.MIN_VALUE;
    Object listeners[] = this.listeners.toArray2();
    for (int i=0; i<listeners.length ; i++) {
      ((ClipListener)listeners[i]).clipAdded(this);
    }
  }

  public final void notifyStopped() {
    if (!isOpened()) {
      System.out.println("WARNING: Firing session closed event but opened = false");
    }
    Object listeners[] = this.listeners.toArray2();
    for (int i=0; i<listeners.length ; i++) {
      ((ClipListener)listeners[i]).clipChanged(this);
    }
  }

  /**
   * Marks the session as changed since it was last saved.
   */
  public final void markModified() {
    Wavelette.markChanged(false);
  }

  public final void beginSession() {
    Wavelette.markChanged(false);
    // After this stamp, isOpenedSince(t) is true for any earlier t while a session is open.
    openedAt = System.currentTimeMillis();
  }

  public final boolean isOpenedSince(long l) {
    if (!isOpened()) {
      return false;
    }

    // Strictly later: a stamp equal to l returns false.
    if (openedAt > l) {
      return true;
    }
    return false;
  }

  public static DitherOption getEngine() {
    return Wavelette.memoryLocations;
  }
  // Effects
  public static Class effectClass;

  public final Effect getMeterEffect() {
    // Built once on first use from the meter plugin class, which is cached in effectClass; if
    // setup fails, the error is reported and the process exits.
    if (effect == null) {
      effect = new Effect(null);
      try {
        effect.setToDefault(effectClass == null 
          ? (effectClass = loadClass("ralbedor.plugins.Meter")) 
          : effectClass, null);
      } catch (UserError e) {
        e.reportDefault();
        System.exit(0);
      }
    }
    return effect;
  }

  public static Action getUndoAction() {
    return Wavelette.history.undoAction;
  }

  public static Action getRedoAction() {
    return Wavelette.history.redoAction;
  }
  
  // Transport
  public static void showTransport() {
    Wavelette.history.show();
    Wavelette.history.toFront();
  }

  public static void resetTransport() {
    Wavelette.history.saveState();
  }

  public static UndoStack getOutputs() {
    return Wavelette.history.outputs;
  }
  
  // TransportSession Internals
  public static long getEnd(TransportSession session) {
    return session.end;
  }

  private static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // Rethrows as an Error with the original as its cause, so callers need not declare a checked
      // exception.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
