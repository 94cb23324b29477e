/*
 * Reads an int length and then exactly that many bytes from the wrapped stream, either as raw
 * bytes or decoded into a string with a named encoding.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * {@link DataInputStream} that reads length-prefixed data: an int length followed by that many bytes, returned raw or decoded as a string.
 */
public final class LengthPrefixedInputStream extends DataInputStream {

    public LengthPrefixedInputStream(InputStream in) { super(in); }
    public final String readString(String encoding) throws IOException {
        return new String(readFully(readInt()), encoding);
    }

    public final byte[] readBytes() throws IOException { return readFully(readInt()); }

    /**
     * A negative length throws IOException and zero returns an empty array. End of stream before
     * all bytes arrive also throws.
     */
    private byte[] readFully(int length) throws IOException {
        byte[] bytes; int amtRead;
        if(length < 0) throw new IOException("Invalid length: " + length);
        if(length==0) return new byte[0];
        bytes = new byte[Math.min(length, 8192)]; amtRead = 0;
        while(amtRead < length) {
            int read;
            // The buffer starts at most 8192 bytes and doubles when full, capped at length. For
            // example, length 20000 grows 8192, then 16384, then 20000, so memory is not claimed
            // before data arrives.
            if(amtRead == bytes.length) bytes = Arrays.copyOf(bytes, (int)Math.min(length, 2L * bytes.length));
            if((read = in.read(bytes, amtRead, bytes.length-amtRead))==-1) throw new IOException("Socket Closed.");
            amtRead += read;
        }
        return bytes;
    }
}
