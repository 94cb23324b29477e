package unnamed;

import javax.swing.JRadioButton;

/**
 * A radio button drawn in a look, transparent over its panel.
 */
public final class RadioButton extends JRadioButton {
  public RadioButton(String label) {
    super(label);
    setOpaque(false);
  }

  public RadioButton(String label, boolean selected) {
    super(label, selected);
    setOpaque(false);
  }

  public final RadioButton setLook(int look) {
    PlafManager.applyPanelStyle(this, look);
    return this;
  }
}
