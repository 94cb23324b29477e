/*
 * A static stack of windows where push moves a window to the top, and topVisible scans downward
 * for the highest visible window, discarding null and hidden entries it passes.
 */
package unnamed;

import java.awt.Window;
import java.util.Stack;

public final class WindowStack {
  public static Stack windows = new Stack();

  public static void push(Window window) {
    windows.remove(window);
    windows.push(window);
  }

  public static void remove(Window window) {
    windows.remove(window);
  }

  public static Window topVisible() {
    for (int i = windows.size()-1; i >= 0; i--) {
      Window window = (Window)windows.get(i);
      if ((window != null) && window.isVisible())
        return window;
      windows.remove(i);
    }
    return null;
  }
}
