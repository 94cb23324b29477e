package unnamed;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Borders for the panels drawn in a look.
 */
public final class PanelBorders {
  /**
   * A titled line border in the look's accent colour, its title in the look's text colour.
   */
  public static Border createTrackBorder(String title, int look) {
    TitledBorder border = BorderFactory.createTitledBorder(
        BorderFactory.createLineBorder(ColorUtil.blend(PlafManager.accentColor(look), Color.GRAY, .5f)),
        title);
    Color text = PlafManager.foregroundColor(look);
    if (text != null) border.setTitleColor(text);
    return border;
  }
}
