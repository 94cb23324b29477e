/*
 * Builds the Audio Engine menu and handles its three items by their text. Reconnect asks Wavelette
 * to reconnect with the given engine callback; restart first requires idle background operations,
 * then stops the engine and the server control, starts the server again with the engine's
 * connection properties and reconnects; the last item opens the connection settings dialog on
 * those same properties.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import ralbedor.Wavelette;

/**
 * The Audio Engine menu: reconnecting to the engine, restarting the local engine and the
 * connection settings.
 */
public final class AudioEngineMenu extends JMenu implements ActionListener {
  public final Callback engine;
  public final JFrame frame;

  public AudioEngineMenu(Callback engine, JFrame frame) {
    super("Audio Engine");
    this.engine = engine;
    this.frame = frame;
    // The item text doubles as the action command, which actionPerformed compares against.
    addItem("Reconnect to Audio Engine");
    addItem("Restart Local Audio Engine");
    addSeparator();
    addItem("Advanced Audio Engine Settings...");
  }

  private void addItem(String name) {
    JMenuItem item = new JMenuItem(name);
    item.addActionListener(this);
    add(item);
  }

  /**
   * Dispatches on the item text.
   */
  public final void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();
    if (command.equals("Reconnect to Audio Engine")) {
      Wavelette.reconnectEngine(true, engine);
    } else if (command.equals("Restart Local Audio Engine")) {
      // Like a changed connection setting, a restart waits for background operations.
      if (!Wavelette.backgroundOperations.isIdle()) {
        new UserError(119).report(frame);
        return;
      }
      // The engine stops before the server, and a failed start reports and returns without
      // reconnecting.
      engine.stop();
      ServerControl.stop();
      try {
        ServerControl.start2(engine.connectionProperties);
      } catch (UserError err) {
        err.report(frame);
        return;
      }
      Wavelette.reconnectEngine(true, engine);
    } else if (command.equals("Advanced Audio Engine Settings...")) {
      new ConnectionSettingsDialog(frame, engine.connectionProperties).show();
    }
  }
}
