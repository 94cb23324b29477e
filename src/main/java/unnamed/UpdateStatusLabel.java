/*
 * Registers with UpdateChecker and sets its text right away, so the label is correct even when the
 * status was decided before construction. The text and the hand cursor appear together, and only
 * while the status is outdated.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows "Update Available" while UpdateChecker reports a newer version; a click opens the update
 * page.
 */
public final class UpdateStatusLabel extends StyledLabel implements UpdateStatusListener {
  public UpdateStatusLabel(ComponentHelp registry) {
    super("");
    setForeground(Color.RED);
    registry.addHelpText(this, "A newer version is available.",
                         "Click to open the download page of the newer version.", null);
    addMouseListener(new MouseAdapter() {
      public final void mouseClicked(MouseEvent e) {
        // The label stays clickable when empty, so a click counts only while the status is
        // outdated.
        if (UpdateChecker.getUpdateStatus() != UpdateChecker.VERSION_STATUS_OUTDATED) return;
        try {
          UpdateChecker.openUpdatePage();
        } catch (UserError err) {
          err.reportDefault();
        }
      }
    });
    UpdateChecker.addListener(this);
    refreshStatus();
  }

  public final void refreshStatus() {
    boolean outdated = UpdateChecker.getUpdateStatus() == UpdateChecker.VERSION_STATUS_OUTDATED;
    setText(outdated ? "Update Available" : "");
    setCursor(Cursor.getPredefinedCursor(outdated ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
  }

  /**
   * Registration changes do not alter this label.
   */
  public final void onChecking() {
  }
}
