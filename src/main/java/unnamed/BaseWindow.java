package unnamed;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.JFrame;

import org.jdom.Element;

/**
 * The session windows: edit windows (AutomationFrame) and mix windows (MixWindow). Each keeps
 * the help registry, effect editor bar and selection commands that its panels share; the class
 * keeps the list of open windows, which a session saves and loads.
 */
public abstract class BaseWindow extends BaseFrame implements WindowListener {
  /**
   * The windows open now, oldest first.
   */
  public static final Vector openWindows = new Vector();

  public final TransportSession session;
  public final ComponentHelp help = new ComponentHelp();
  public final EffectEditorPanel bottomBar;
  public final SelectionActions actions;
  /**
   * The tracks whose channels the window's strips show.
   */
  public final TrackList channelFactory;

  public BaseWindow(String title, TransportSession session) {
    super(title, 4);
    this.session = session;
    channelFactory = TransportSession.getTracks();
    actions = new SelectionActions(this instanceof AutomationFrame ? (AutomationFrame) this : null);
    bottomBar = new EffectEditorPanel(this, session, help);
    setIconImage(ralbedor.Wavelette.loadIcon("xo/WindowIcon.png", "XO").getImage());
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    KeyBindings.install(this);
    addWindowListener(this);
  }

  /**
   * A window counts as open from its first show until it is disposed.
   */
  public void show() {
    if (!openWindows.contains(this)) openWindows.add(this);
    super.show();
  }

  public final void windowActivated(WindowEvent e) {
    WindowStack.push(this);
  }

  public final void windowClosed(WindowEvent e) {
    close();
  }

  public final void windowOpened(WindowEvent e) {
  }

  public final void windowClosing(WindowEvent e) {
  }

  public final void windowIconified(WindowEvent e) {
  }

  public final void windowDeiconified(WindowEvent e) {
  }

  public final void windowDeactivated(WindowEvent e) {
  }

  /**
   * Releases the window's listeners and panels.
   */
  public abstract void disposeWindow();

  /**
   * The window's state for the session file: an EditWindow element with its bounds and frame
   * state, and Hidden when it is not shown.
   */
  public Element toElement() {
    Element result = new Element("EditWindow");
    if (!isVisible()) result.addContent(new Element("Hidden"));
    result.addContent(new WindowBounds(getBounds()).toElement());
    saveWindowState(result);
    return result;
  }

  /**
   * The shown/collapsed state of each track's view, keyed weakly by track.
   */
  public abstract WeakHashMap getMiniStates();

  public abstract void setMiniStates(WeakHashMap states);

  /**
   * The track of the selection when it covers exactly one, otherwise null.
   */
  public final Track2 getSelectedTrack() {
    Vector tracks = actions.selection.getTracks();
    return tracks.size() == 1 ? (Track2) tracks.get(0) : null;
  }

  /**
   * Selects the same range on the given track alone; null leaves the selection.
   */
  public final void setSelectedTrack(Track2 track) {
    if (track == null) return;
    actions.setSelection(new Selection(actions.selection.start, actions.selection.end, track));
  }

  private void restore(Element element) {
    Element rectangle = element.getChild("Rectangle");
    if (rectangle != null)
      setBounds(new WindowBounds(rectangle, getBounds(), getGraphicsConfiguration().getBounds()));
    loadWindowState(element);
  }

  private void close() {
    if (!openWindows.remove(this)) return;
    WindowStack.remove(this);
    disposeWindow();
  }

  public final void dispose() {
    super.dispose();
    close();
  }

  /**
   * Saves the frame state (normal, maximized or iconified) into the window's element.
   */
  public final void saveWindowState(Element element) {
    element.addContent(new Element("FrameState").setText(String.valueOf(getExtendedState())));
  }

  public final void loadWindowState(Element element) {
    String state = element.getChildText("FrameState");
    if (state == null) return;
    try {
      setExtendedState(Integer.parseInt(state));
    } catch (NumberFormatException e) {
      setExtendedState(Frame.NORMAL);
    }
  }

  public static Set getAllWindows() {
    return new LinkedHashSet(openWindows);
  }

  public static void closeAll() {
    Object[] windows = openWindows.toArray();
    for (int i = 0; i < windows.length; i++) {
      ((BaseWindow) windows[i]).hide();
      ((BaseWindow) windows[i]).dispose();
    }
  }

  public static Element getOpenWindowsElement() {
    Element result = new Element("Windows");
    for (int i = 0; i < openWindows.size(); i++)
      result.addContent(((BaseWindow) openWindows.get(i)).toElement());
    return result;
  }

  /**
   * Rebuilds the windows of a session's Windows element; SessionLoadTask shows them once the
   * session has loaded.
   */
  public static BaseWindow[] loadWindows(Element windows, TransportSession session) throws UserError {
    List children = windows.getChildren();
    BaseWindow[] result = new BaseWindow[children.size()];
    for (int i = 0; i < result.length; i++) {
      Element child = (Element) children.get(i);
      if (child.getName().equals("MixWindow")) result[i] = new MixWindow(child, session);
      else {
        result[i] = create(true, session);
        result[i].restore(child);
        ((AutomationFrame) result[i]).loadTrackViews(child);
      }
    }
    return result;
  }

  /**
   * A new edit window, or a new mix window; not yet shown.
   */
  public static BaseWindow create(boolean edit, TransportSession session) {
    if (edit) return new AutomationFrame(true, session);
    return new MixWindow(true, session);
  }

  public static BaseWindow createDefault(TransportSession session) {
    return create(true, session);
  }

  /**
   * The first open edit window, or mix window, of the session; null if there is none.
   */
  public static BaseWindow findFrame(boolean edit, TransportSession session) {
    for (Iterator i = openWindows.iterator(); i.hasNext();) {
      BaseWindow window = (BaseWindow) i.next();
      if (window.session == session && (window instanceof AutomationFrame) == edit) return window;
    }
    return null;
  }

  /**
   * Brings the window of the kind to the front, opening one if none is open.
   */
  public static void showWindow(boolean edit, TransportSession session) {
    BaseWindow window = findFrame(edit, session);
    if (window == null) window = create(edit, session);
    window.show();
    window.toFront();
  }
}
