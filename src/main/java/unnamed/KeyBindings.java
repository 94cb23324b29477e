package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

/**
 * The program-wide key bindings. Each key stroke runs one action in every window whose root pane
 * was installed; a binding that is not global is left out of dialogs.
 */
public final class KeyBindings {
  /**
   * Told of the key stroke chosen in a KeyStrokeChooser, null for none.
   */
  public interface KeyStrokeListener {
    public void strokeChanged(KeyStroke stroke);
  }

  private static final class Binding extends AbstractAction {
    final String name;
    final Action action;
    final boolean global;
    final boolean plainTyped;

    Binding(KeyStroke key, String name, Action action, boolean global) {
      this.name = name;
      this.action = action;
      this.global = global;
      plainTyped = key.getKeyEventType() == KeyEvent.KEY_TYPED && key.getModifiers() == 0;
    }

    /**
     * Runs the action with the binding's name as its command, e.g. "Play" for the space bar.
     * Swing matches a typed character whatever the modifiers, so a typed binding without
     * modifiers ignores a key that comes with Shift, Alt, Ctrl or Meta.
     */
    public void actionPerformed(ActionEvent e) {
      if (plainTyped && (e.getModifiers() & (ActionEvent.SHIFT_MASK | ActionEvent.ALT_MASK
                                             | ActionEvent.CTRL_MASK | ActionEvent.META_MASK)) != 0)
        return;
      action.actionPerformed(new ActionEvent(e.getSource(), e.getID(), name, e.getModifiers()));
    }

    public boolean isEnabled() {
      return action.isEnabled();
    }
  }

  /**
   * KeyStroke to Binding; a key stroke holds one binding, the last one registered.
   */
  private static final Hashtable bindings = new Hashtable();

  /**
   * Installed root panes, held weakly so closed windows can go.
   */
  private static final ListenerList rootPanes = new ListenerList();

  public static void bind(KeyStroke key, String name, Action action, boolean global) {
    register(key, name, action, global);
  }

  public static synchronized void register(KeyStroke key, String name, Action action, boolean global) {
    unregister(key);
    Binding binding = new Binding(key, name, action, global);
    bindings.put(key, binding);
    for (Iterator i = rootPanes.iterator(); i.hasNext();)
      put((JRootPane) i.next(), key, binding);
  }

  public static synchronized void unregister(KeyStroke key) {
    if (key == null) return;
    Binding old = (Binding) bindings.remove(key);
    if (old == null) return;
    for (Iterator i = rootPanes.iterator(); i.hasNext();) {
      JRootPane pane = (JRootPane) i.next();
      pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(key);
      pane.getActionMap().remove(old);
    }
  }

  /**
   * Puts every binding into the window's root pane; later bindings reach it as well.
   */
  public static synchronized void install(RootPaneContainer window) {
    JRootPane pane = window.getRootPane();
    rootPanes.add(pane);
    for (Enumeration keys = bindings.keys(); keys.hasMoreElements();) {
      KeyStroke key = (KeyStroke) keys.nextElement();
      put(pane, key, (Binding) bindings.get(key));
    }
  }

  private static void put(JRootPane pane, KeyStroke key, Binding binding) {
    if (!binding.global && pane.getParent() instanceof JDialog) return;
    pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, binding);
    pane.getActionMap().put(binding, binding);
  }

  /**
   * One line per binding, "key stroke = name", sorted.
   */
  public static synchronized String getDump() {
    TreeSet lines = new TreeSet();
    for (Enumeration keys = bindings.keys(); keys.hasMoreElements();) {
      KeyStroke key = (KeyStroke) keys.nextElement();
      Binding binding = (Binding) bindings.get(key);
      lines.add(key + " = " + binding.name + (binding.global ? "" : " (windows only)"));
    }
    StringBuffer result = new StringBuffer("Key Bindings:\n");
    for (Iterator i = lines.iterator(); i.hasNext();)
      result.append(i.next()).append('\n');
    return result.toString();
  }
}
