package unnamed;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * A dialog that steps through BoundControl panels, one shown at a time. The panel shown sets
 * which of the Next (primary), Back (secondary) and Finish (tertiary) buttons work; Cancel always
 * does.
 */
public abstract class PanelOwner extends LookDialog implements ActionListener {
  public final ColorButton primaryButton;
  public final ColorButton secondaryButton;
  public final ColorButton tertiaryButton;
  private final Vector controls = new Vector();
  private final LookPanel cards = new LookPanel(new CardLayout());
  private int current = -1;

  public PanelOwner(Frame owner, String title) {
    super(owner, title, false);
    setLook(3);
    getContentPane().add(cards);
    LookPanel buttons = new LookPanel().setLook(3);
    ColorButton cancel = createButton(buttons, "Cancel");
    secondaryButton = createButton(buttons, "Back");
    primaryButton = createButton(buttons, "Next");
    tertiaryButton = createButton(buttons, "Finish");
    getContentPane().add(buttons, BorderLayout.SOUTH);
  }

  private ColorButton createButton(LookPanel buttons, String name) {
    ColorButton button = new ColorButton(name).setLook(getLook());
    button.addActionListener(this);
    buttons.add(button);
    return button;
  }

  /**
   * Adds a panel after the others; the first one added is shown first.
   */
  public final void addControl(BoundControl control) {
    controls.add(control);
    cards.add(control, String.valueOf(controls.size() - 1));
    if (current < 0) showControl(0);
  }

  public final void showControl(int index) {
    current = index;
    ((CardLayout) cards.getLayout()).show(cards, String.valueOf(index));
    getActiveControl().applyValue(false);
    refreshControls();
  }

  public final BoundControl getActiveControl() {
    return current < 0 ? null : (BoundControl) controls.get(current);
  }

  public final BoundControl getCurrent() {
    return getActiveControl();
  }

  /**
   * Makes Next, or else Finish, the default button while it works.
   */
  public final void refreshControls() {
    if (primaryButton.isEnabled()) getRootPane().setDefaultButton(primaryButton);
    else if (tertiaryButton.isEnabled()) getRootPane().setDefaultButton(tertiaryButton);
    else getRootPane().setDefaultButton(null);
  }

  /**
   * Called by Finish, with the dialog still open.
   */
  protected abstract void finish();

  /**
   * Dispatches on the button text.
   */
  public final void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();
    if (command.equals("Next") && current + 1 < controls.size()) showControl(current + 1);
    else if (command.equals("Back") && current > 0) showControl(current - 1);
    else if (command.equals("Finish")) finish();
    else if (command.equals("Cancel")) {
      hide();
      dispose();
    }
  }
}
