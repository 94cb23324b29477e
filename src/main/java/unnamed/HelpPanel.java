/*
 * Listens to a ComponentHelp and shows the name and description it reports for a component.
 * setExpanded hides or shows both texts, which also sets the panel's preferred size, and then
 * calls each registered decorator with this panel.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

/**
 * A side panel showing the help of the component under the mouse: its name above its
 * description. Collapsed, it shows nothing and takes no room; its decorators are told when it
 * expands or collapses.
 */
public final class HelpPanel extends LookPanel implements HelpListener {
  public boolean expanded;
  private final StyledLabel title = new StyledLabel(" ");
  private final JTextArea description = new JTextArea(6, 16);
  private final ListenerList decorators = new ListenerList();

  public HelpPanel(ComponentHelp help, boolean expanded) {
    super(new BorderLayout(0, 4));
    setLook(4);
    setBorderPadding(4);
    title.setLook(4);
    add(title, BorderLayout.NORTH);
    description.setEditable(false);
    description.setLineWrap(true);
    description.setWrapStyleWord(true);
    description.setOpaque(false);
    description.setFocusable(false);
    description.setBorder(BorderFactory.createEmptyBorder());
    add(description);
    help.addListener(this);
    setExpanded(expanded);
  }

  public final void setExpanded(boolean expanded) {
    this.expanded = expanded;
    title.setVisible(expanded);
    description.setVisible(expanded);
    revalidate();
    for (Iterator i = decorators.iterator(); i.hasNext();)
      ((ComponentDecorator) i.next()).decorate(this);
  }

  public final Dimension getPreferredSize() {
    // Collapsed, the preferred size is 0 by 0 so the layout gives it no room; expanded, it is 180
    // wide and as tall as its contents ask.
    if (!expanded) return new Dimension(0, 0);
    return new Dimension(180, super.getPreferredSize().height);
  }

  public final void addListener(ComponentDecorator decorator) {
    decorators.add(decorator);
  }

  public final void onHelpChanged(KeyDescription kd) {
    // A null description clears both texts, the same as a refresh.
    if (kd == null) {
      onHelpRefresh();
      return;
    }
    // A null or empty name falls back to the one-line description; the description area prefers
    // the multi-line text and falls back to the one-line text when that is null or empty.
    title.setText(kd.name == null || kd.name.length() == 0 ? kd.oneLineDescription : kd.name);
    description.setText(kd.multiLineDescription != null && kd.multiLineDescription.length() > 0
                        ? kd.multiLineDescription : kd.oneLineDescription);
    // The caret goes back to the start of each new text.
    description.setCaretPosition(0);
  }

  public final void onHelpRefresh() {
    title.setText(" ");
    description.setText("");
  }
}
