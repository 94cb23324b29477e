package unnamed;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.Icon;

/**
 * A panel that can be shown in the lower panel of an editor.
 */
public abstract class SectionPanel extends LookPanel {
  /**
   * May be null. Every method then does nothing, and isExpanded reports true.
   */
  private final EffectEditorPanel2 lowerPanel;

  /**
   * Creates a section panel with a flow layout.
   * @param lowerPanel the panel which shows this panel.
   */
  public SectionPanel(EffectEditorPanel2 lowerPanel, ComponentHelp h) {
    // Defaults to a FlowLayout.
    this(lowerPanel, new FlowLayout(), h);
  }

  public SectionPanel(EffectEditorPanel2 lowerPanel, LayoutManager layout, ComponentHelp h) {
    super(layout);
    setLook(3);
    this.lowerPanel = lowerPanel;
    helpComponentRegistry = h;
  }

  /**
   * @return unique key which represents this panel in the lower panel.
   */
  public abstract String getKey();
  public abstract String getLabelText();
  public abstract Icon getLabelIcon();

  /**
   * @return List of components which should be shown along the top of the lower
   * panel when this panel is selected.
   */
  public abstract Component[] getTopPanelObjects();
  public abstract StyledLabel getLabel();

  public final ComponentHelp helpComponentRegistry;

  /** Informs the lower panel that the layout has changed.*/
  public void fireLayoutChangedEvent() {
    if (lowerPanel != null) lowerPanel.notifyListeners();
  }
  /**
   * @return true if the lower panel is expanded, or if no lower panel exists.
   */
  public boolean isExpanded() {
    if (lowerPanel != null) {
      return lowerPanel.expanded;
    } else {
      return true;
    }
  }
  /** @param expanded Whether the lower panel should be expanded. */
  public void setExpanded(boolean expanded) {
    if (lowerPanel != null) lowerPanel.setExpanded(expanded);
  }
  /** Informs the lower panel that this panel should be viewed. */
  public void requestView() {
    // Selection is by getKey(), so keys must differ among the panels of one lower panel.
    if (lowerPanel != null) lowerPanel.selectPanel(getKey());
  }
  /** Rebuilds the top bar of the lower panel if this panel is the one shown. */
  public void refreshTopPanelObjects() {
    if (lowerPanel != null) {
      // Identity check: only the panel currently shown rebuilds the top bar.
      if (lowerPanel.currentPanel == this) {
        lowerPanel.rebuildTopBar();
      }
    }
  }
  /**
   * @return the lower panel that shows this panel.
   */
  public EffectEditorPanel2 getLowerPanel() {return lowerPanel;}
}
