package unnamed;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * The selection of an edit window and the commands that change it. The window is null for
 * windows that are not edit windows; their selection changes only here.
 */
public final class SelectionActions extends JComponent {
  public final AutomationFrame window;
  public Selection selection = new Selection();
  /**
   * Whether several tracks are displayed.
   */
  public final DoubleParameter displayAction = new DoubleParameter(true);

  public final ActionListener selectAllAction = new SelectAllAction(this);
  public final ActionListener selectToEndAction = new SelectToEndAction(this);
  public final ActionListener selectFromFirstEventAction = new SelectFromFirstEventAction(this);
  public final ActionListener extendToLastEndAction = new ExtendToLastEndAction(this);
  public final ActionListener selectRegionsAction = new SelectRegionsAction(this);
  public final ActionListener snapSelectionAction = new SnapSelectionAction(this);
  public final ActionListener showPanelAction = new ShowPanelAction(this);
  public final ActionListener newTrackAction = new NewTrackAction(this, this);

  public SelectionActions(AutomationFrame window) {
    this.window = window;
  }

  /**
   * Makes a copy of the given selection the current one and shows it in the edit window.
   */
  public final void setSelection(Selection newSelection) {
    selection = new Selection(newSelection, true);
    if (window != null) window.applySelection(selection, true);
  }

  /**
   * Selects from start to end on the tracks already selected. origin tells where the change
   * came from, 0 for a menu command; it is not used here.
   */
  public final void setRange(long start, long end, boolean permanent, int origin) {
    Selection changed = new Selection(selection, permanent);
    changed.setRange(start, end, selection.getTracks(), permanent);
    setSelection(changed);
  }
}
