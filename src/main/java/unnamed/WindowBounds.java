package unnamed;

import java.awt.Rectangle;

import org.jdom.Element;

/**
 * Window bounds saved in a session as a Rectangle element, kept on screen when restored.
 */
public final class WindowBounds extends Rectangle {
  public WindowBounds(Rectangle bounds) {
    super(bounds);
  }

  /**
   * Reads the x, y, width and height attributes of a Rectangle element; an attribute that is
   * missing or not a number keeps the value of current. The result is moved onto the screen.
   */
  public WindowBounds(Element rectangle, Rectangle current, Rectangle screen) {
    super(current);
    x = read(rectangle, "x", x);
    y = read(rectangle, "y", y);
    width = read(rectangle, "width", width);
    height = read(rectangle, "height", height);
    setScreenBounds(screen);
  }

  private static int read(Element rectangle, String name, int fallback) {
    try {
      return Integer.parseInt(rectangle.getAttributeValue(name));
    } catch (NumberFormatException e) {
      return fallback;
    } catch (NullPointerException e) {
      return fallback;
    }
  }

  /**
   * Shrinks the bounds to fit the screen and moves them inside it.
   */
  public final void setScreenBounds(Rectangle screen) {
    width = Math.min(width, screen.width);
    height = Math.min(height, screen.height);
    x = Math.max(screen.x, Math.min(x, screen.x + screen.width - width));
    y = Math.max(screen.y, Math.min(y, screen.y + screen.height - height));
  }

  public final Element toElement() {
    Element result = new Element("Rectangle");
    result.setAttribute("x", String.valueOf(x));
    result.setAttribute("y", String.valueOf(y));
    result.setAttribute("width", String.valueOf(width));
    result.setAttribute("height", String.valueOf(height));
    return result;
  }
}
