package unnamed;

import java.awt.Color;

/**
 * Colour arithmetic for the looks: mixing two colours, setting alpha, and the shared constants.
 */
public final class ColorUtil {
  /**
   * Fully transparent black.
   */
  public static final Color transparent = new Color(0, 0, 0, 0);

  /**
   * Button and combo box background under the Metal look.
   */
  public static final Color background = new Color(.93f, .93f, .93f);

  /**
   * Weighted mix of two colours, alpha included: a weight of 1 gives the first colour, 0 the
   * second.
   */
  public static Color mix(Color first, Color second, float weight) {
    float rest = 1f - weight;
    return new Color(
      clamp(first.getRed() * weight + second.getRed() * rest),
      clamp(first.getGreen() * weight + second.getGreen() * rest),
      clamp(first.getBlue() * weight + second.getBlue() * rest),
      clamp(first.getAlpha() * weight + second.getAlpha() * rest));
  }

  public static Color blend(Color first, Color second, float weight) {
    return mix(first, second, weight);
  }

  /**
   * The same colour with the given alpha, from 0 (clear) to 1 (opaque).
   */
  public static Color withAlpha(Color color, float alpha) {
    return new Color(color.getRed(), color.getGreen(), color.getBlue(), clamp(alpha * 255f));
  }

  private static int clamp(float value) {
    return Math.max(0, Math.min(255, Math.round(value)));
  }
}
