/*
 * Button that flips a DoubleParameter on each click and mirrors its state, read at position 0.
 * Without icon or text it only changes colour: full foreground when positive, a 0.25 blend of
 * foreground and background otherwise. With icons it shows icon when positive and selectedIcon
 * otherwise; with text set it shows text or selectedText. Each constructor registers with the
 * parameter and calls parameterChanged(null) to set the first look.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.border.Border;

public final class ToggleButton extends ColorButton
    implements ParameterListener, ActionListener {
  /**
   * The colour index given at construction, reused for foreground and background lookups.
   */
  public final int index;
  public DoubleParameter parameter;
  /**
   * The label constructor passes its string to super, so this stays null until assigned.
   */
  public String text;
  public String selectedText;
  public Icon icon;
  public Icon selectedIcon;

  public ToggleButton(String label, DoubleParameter parameter, int colorIndex) {
    super(label);
    this.setColorIndex(colorIndex);
    this.setFocusable(false);
    this.index = colorIndex;
    this.parameter = parameter;
    this.addActionListener(this);
    parameter.addListener(this);
    this.parameterChanged(null);
  }

  public ToggleButton(Icon icon,
                      Icon selectedIcon,
                      DoubleParameter parameter,
                      boolean bordered,
                      int colorIndex) {
    this.setColorIndex(colorIndex);
    this.setFocusable(false);
    this.index = colorIndex;
    this.icon = icon;
    this.selectedIcon = selectedIcon;
    this.parameter = parameter;
    this.addActionListener(this);
    parameter.addListener(this);
    this.parameterChanged(null);
    if (!bordered) {
      // Set after the first parameterChanged; the icon branch later keeps this empty border by
      // saving and restoring the border around setIcon.
      this.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    }

  }

  /**
   * Each click inverts the current state inside a startOverride/endOverride pair.
   */
  public final void actionPerformed(ActionEvent event) {
    this.parameter.startOverride();
    this.parameter.setValue(!this.parameter.isPositive(0L));
    this.parameter.endOverride();
  }

  public final void parameterChanged(ParameterChangeEvent event) {
    if (this.icon == null && this.text == null) {
      if (this.parameter.isPositive(0L)) {
        this.setForeground(PlafManager.foregroundColor(this.index));
        this.setBorder(null);
      } else {
        this.setForeground(ColorUtil.blend(PlafManager.foregroundColor(this.index),
                                           PlafManager.backgroundColor(this.index), 0.25F));
        this.setBorder(null);
      }
    } else if (this.text == null) {
      Border border;
      if (this.parameter.isPositive(0L)) {
        border = this.getBorder();
        this.setIcon(this.icon);
        this.setBorder(border);
      } else {
        border = this.getBorder();
        this.setIcon(this.selectedIcon);
        this.setBorder(border);
      }
    } else if (this.parameter.isPositive(0L)) {
      this.setText(this.text);
    } else {
      this.setText(this.selectedText);
    }

  }

  public final void setSelected(boolean selected) {
    // Writes only when the state differs, so selecting the current state makes no override or
    // setValue call.
    if (this.parameter.isPositive(0L) != selected) {
      this.parameter.startOverride();
      this.parameter.setValue(selected);
      this.parameter.endOverride();
    }
  }
}
