package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

/**
 * Writes a multipart/form-data request body (RFC 7578): text fields and files, each part
 * headed by the boundary, the whole closed by finish.
 */
public final class MultipartRequest {
  private static final String CRLF = "\r\n";
  private static final Random random = new Random();

  private final OutputStream out;
  private final String boundary;

  public MultipartRequest(OutputStream out, String boundary) {
    this.out = out;
    this.boundary = boundary;
  }

  /**
   * A boundary of dashes and random hex digits, which no text of a report is likely to hold.
   */
  public static String createBoundary() {
    return "---------------------------" + Long.toHexString(random.nextLong())
        + Long.toHexString(random.nextLong());
  }

  /**
   * A connection that sends a body and reads the reply, without caches.
   */
  public static URLConnection openConnection(URL url) throws IOException {
    URLConnection connection = url.openConnection();
    connection.setDoOutput(true);
    connection.setDoInput(true);
    connection.setUseCaches(false);
    return connection;
  }

  public static String getContentType(String boundary) {
    return "multipart/form-data; boundary=" + boundary;
  }

  private void write(String text) throws IOException {
    out.write(text.getBytes("UTF-8"));
  }

  private void beginPart(String disposition, String contentType) throws IOException {
    write("--" + boundary + CRLF);
    write("Content-Disposition: form-data; " + disposition + CRLF);
    if (contentType != null) write("Content-Type: " + contentType + CRLF);
    write(CRLF);
  }

  public final void addField(String name, String value) throws IOException {
    beginPart("name=\"" + name + "\"", null);
    write(value + CRLF);
    out.flush();
  }

  public final void addFile(String name, String contentType, File file) throws IOException {
    beginPart("name=\"" + name + "\"; filename=\"" + file.getName() + "\"", contentType);
    InputStream in = new FileInputStream(file);
    try {
      byte[] buffer = new byte[4096];
      int count;
      while ((count = in.read(buffer)) > 0)
        out.write(buffer, 0, count);
    } finally {
      in.close();
    }
    write(CRLF);
    out.flush();
  }

  /**
   * Writes the closing boundary and closes the stream.
   */
  public final void finish() throws IOException {
    write("--" + boundary + "--" + CRLF);
    out.flush();
    out.close();
  }
}
