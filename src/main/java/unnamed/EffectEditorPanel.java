/*
 * Builds an editor panel that stacks the effects panel inside an EffectEditorPanel2 toggle, adds a
 * preview panel and fade editor to that toggle only for an AutomationFrame, and puts a HelpPanel
 * sidebar on the west. It listens to both the toggle and the sidebar. Toggle changes add or remove
 * the sidebar and are then relayed to this panel's own ComponentDecorator listeners; sidebar
 * changes only cause a relayout.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Iterator;

import javax.swing.JComponent;

import ralbedor.plugins.EffectsPanel;

public final class EffectEditorPanel extends LookPanel implements ComponentDecorator {
  public final EffectEditorPanel2 showHideToggle;
  public final EffectsPanel effectsPanel;
  public final PreviewPanel previewPanel;
  public final FadeEditor previewControl;
  private final HelpPanel sidebar;

  public EffectEditorPanel(Frame frame, TransportSession session, ComponentHelp help) {
    super(new BorderLayout());
    setLook(4);
    // The frame type decides both the toggle's help key and whether previewPanel and
    // previewControl exist; for other frames they stay null, so callers must check them before
    // use.
    boolean isAutomation = frame instanceof AutomationFrame;
    showHideToggle = new EffectEditorPanel2(help,
        isAutomation 
        ? "ShowHideEffectAndPreview"
        : "ShowHideEffectEditor"
        );

    effectsPanel = new EffectsPanel(frame, session, showHideToggle, help);

    if (isAutomation) {
      AutomationFrame f = (AutomationFrame)frame;
      // Panels go into the toggle in this order: preview panel, fade editor, then the effects
      // panel.
      showHideToggle.addPanel(previewPanel = new PreviewPanel(showHideToggle, f));
      showHideToggle.addPanel(previewControl = new FadeEditor(f, session, showHideToggle, help));
    } else {
      previewPanel = null;
      previewControl = null;
    }
    showHideToggle.addPanel(effectsPanel);

    add(showHideToggle);
    add(sidebar = new HelpPanel(help, true), BorderLayout.WEST);
    showHideToggle.addListener(this);
    sidebar.addListener(this);
  }

  // Sidebar methods
  public final void setExpanded(boolean expanded) {
    sidebar.setExpanded(expanded);
  }

  public final boolean isExpanded() {
    return sidebar.expanded;
  }

  // Component Decorator methods
  public final void decorate(JComponent sender) {
    // Sidebar changes need only a relayout and, unlike toggle changes, are not passed on to
    // listeners.
    if (sender == sidebar) {
      revalidate();
      repaint();
      return;
    }

    // The sidebar is shown only while the toggle is expanded.
    if (showHideToggle.expanded) {
      add(sidebar, BorderLayout.WEST);
    } else {
      remove(sidebar);
    }
    revalidate();
    notifyListeners();
    repaint();
  }

  // ListenerList methods
  private ListenerList listeners = new ListenerList();

  private void notifyListeners() {
    Iterator i = listeners.iterator();
    while (i.hasNext()) {
      ((ComponentDecorator)i.next()).decorate(this);
    }
  }

  public final void addListener(ComponentDecorator o) {
    listeners.add(o);
  }
  
  public final void removeListener(ComponentDecorator o) {
    listeners.remove(o);
  }
}
