/*
 * Builds the Help menu from plain text items that all report to this one listener, which
 * dispatches on the item text to help, update check, problem report, about box and menu tree
 * printing. The about item is added only when the platform is not a Mac, and the menu tree item
 * only in debug mode.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import ralbedor.Wavelette;

/**
 * The Help menu: help pages, the update page, a problem report and, where the application menu
 * does not hold it, the about box. In debug mode it can print the window's menu tree.
 */
public final class HelpMenu extends JMenu implements ActionListener {
  public final JFrame frame;
  private final AppMenuBar menuBar;

  public HelpMenu(JFrame frame, AppMenuBar menuBar) {
    super("Help");
    this.frame = frame;
    this.menuBar = menuBar;
    addItem("XO Wave Help");
    addItem("Check for Updates");
    addItem("Report a Problem...");
    if (!Platform.isMac()) addItem("About XO Wave");
    if (Wavelette.isDebugMode()) addItem("Print Menu Tree");
    setMnemonic('H');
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
    // The item texts double as the commands, so a text changed in the constructor must be changed
    // in these comparisons as well.
    String command = e.getActionCommand();
    if (command.equals("XO Wave Help")) {
      HelpLauncher.openHelpTopic("Index");
    } else if (command.equals("Check for Updates")) {
      try {
        // The status is read once for the outdated case and again for the error case; any other
        // status reports that no newer version is known.
        if (UpdateChecker.getUpdateStatus() == UpdateChecker.VERSION_STATUS_OUTDATED)
          UpdateChecker.openUpdatePage();
        else if (UpdateChecker.getUpdateStatus() == UpdateChecker.VERSION_STATUS_ERROR)
          OptionPane.showIndexedDialog(frame, "The check for updates failed: the update server could not be reached.",
                                       "Check for Updates", 2);
        else
          OptionPane.showIndexedDialog(frame, "No newer version of XO Wave is known.",
                                       "Check for Updates", 1);
      } catch (UserError err) {
        // A UserError from the update check is reported against the frame rather than thrown out
        // of the listener.
        err.report(frame);
      }
    } else if (command.equals("Report a Problem...")) {
      // The current key bindings dump from KeyBindings.getDump is passed along with the problem
      // report.
      UserError.createReport(frame, true, null, KeyBindings.getDump(), false, null, null);
    } else if (command.equals("About XO Wave")) {
      SplashDialog.showAbout(frame);
    } else if (command.equals("Print Menu Tree")) {
      menuBar.printMenuTree();
    }
  }
}
