/*
 * Builds a multipart/form-data body in memory with one text field and one file, and compares it
 * exactly with the expected layout. Each part opens with two dashes and the boundary, its headers
 * end with a blank line and its content ends with CRLF. The closing boundary gains two trailing
 * dashes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class MultipartRequestTest {
    @Test
    public void crashReportBodyHoldsFieldsAndFilesBetweenBoundaries() throws Exception {
        File log = File.createTempFile("crash", ".log");
        log.deleteOnExit();
        FileOutputStream out = new FileOutputStream(log);
        // The log's LF line endings must appear unchanged in the file part, just before the CRLF
        // that closes it.
        out.write("line 1\nline 2\n".getBytes("UTF-8"));
        out.close();

        String boundary = MultipartRequest.createBoundary();
        assertEquals("multipart/form-data; boundary=" + boundary, MultipartRequest.getContentType(boundary));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        MultipartRequest request = new MultipartRequest(body, boundary);
        request.addField("ralbedor_version", "1.0");
        request.addFile("crash_log", "text/plain", log);
        request.finish();

        assertEquals("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"ralbedor_version\"\r\n\r\n"
                + "1.0\r\n"
                + "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"crash_log\"; filename=\"" + log.getName() + "\"\r\n"
                + "Content-Type: text/plain\r\n\r\n"
                + "line 1\nline 2\n\r\n"
                + "--" + boundary + "--\r\n", body.toString("UTF-8"));
        // A second call gives a different boundary, so the boundary is made anew on each call
        // rather than fixed.
        assertTrue(!boundary.equals(MultipartRequest.createBoundary()));
    }
}
