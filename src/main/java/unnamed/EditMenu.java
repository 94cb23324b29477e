/*
 * Builds an Edit menu holding the session's shared undo and redo actions, with shortcuts made from
 * the platform's menu modifier, and turns the whole menu on or off as the session reports clips
 * added or removed.
 */
package unnamed;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * The Edit menu of windows other than edit windows: undo and redo of the session's edits.
 */
public final class EditMenu extends JMenu implements ClipListener {
  public final JFrame frame;

  public EditMenu(JFrame frame, TransportSession session) {
    super("Edit");
    this.frame = frame;
    // The modifier text is joined into KeyStroke strings, so undo is that modifier plus Z and redo
    // is Shift plus that modifier plus Z.
    String ctrl = Platform.getMenuShortcutModifier();
    JMenuItem item = new JMenuItem(TransportSession.getUndoAction());
    item.setAccelerator(KeyStroke.getKeyStroke(ctrl + " Z"));
    add(item);
    item = new JMenuItem(TransportSession.getRedoAction());
    item.setAccelerator(KeyStroke.getKeyStroke("shift " + ctrl + " Z"));
    add(item);
    setMnemonic('E');
    session.addListener(this);
    // The starting state follows whether a session is open; after that every clipAdded enables the
    // menu and every clipRemoved disables it.
    setEnabled(TransportSession.isOpened());
  }

  public final void clipAdded(TransportSession session) {
    setEnabled(true);
  }

  public final void clipRemoved(TransportSession session) {
    setEnabled(false);
  }

  /**
   * Changes and moves of clips leave the enabled state as it is.
   */
  public final void clipChanged(TransportSession session) {
  }

  public final void clipMoved(TransportSession session, long oldStart) {
  }
}
