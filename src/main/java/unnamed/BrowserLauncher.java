package unnamed;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a web address in the system browser: through the desktop where Java supports it,
 * otherwise through the platform's opener command.
 */
public final class BrowserLauncher {
  public static void open(String url) throws IOException {
    try {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(new URI(url));
        return;
      }
    } catch (URISyntaxException e) {
      throw new IOException("Bad address: " + url);
    }
    String opener;
    switch (Platform.getPlatformType()) {
      case Platform.MAC: opener = "open"; break;
      case Platform.WINDOWS: opener = "explorer"; break;
      default: opener = "xdg-open"; break;
    }
    Runtime.getRuntime().exec(new String[] {opener, url});
  }

  public static void openUrl(String url) throws IOException {
    open(url);
  }
}
