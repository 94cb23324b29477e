package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import ralbedor.Wavelette;

/**
 * Reads and writes properties files in the user data directory.
 */
public final class SettingsStore {
  /**
   * The stored properties of the named file, empty when there is no such file.
   */
  public final Properties load(String name) throws UserError {
    Properties result = new Properties();
    File file = new File(Wavelette.getUserDataDirectory(), name);
    if (!file.exists()) return result;
    InputStream in = null;
    try {
      in = new FileInputStream(file);
      result.load(in);
    } catch (IOException e) {
      throw new UserError(11, e);
    } finally {
      close(in, null);
    }
    return result;
  }

  public final void save(String name, Properties properties, String header) throws UserError {
    OutputStream out = null;
    try {
      out = new FileOutputStream(new File(Wavelette.getUserDataDirectory(), name));
      properties.store(out, header);
    } catch (IOException e) {
      throw new UserError(52, e);
    } finally {
      close(null, out);
    }
  }

  /**
   * The name shown for an input channel of the audio engine, counted from 1.
   */
  public final String getInputLabel(int index) {
    return "Input " + (index + 1);
  }

  private static void close(InputStream in, OutputStream out) {
    try {
      if (in != null) in.close();
      if (out != null) out.close();
    } catch (IOException e) {
      System.out.println("WARNING: could not close settings file: " + e);
    }
  }
}
