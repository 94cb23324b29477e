/*
 * Stand-in for quicktime.io.OpenMovieFile of QuickTime for Java (not served, Mac/Windows only): a
 * movie file opened for reading.
 */
package quicktime.io;

import java.io.File;

import quicktime.QTException;

public class OpenMovieFile {

    private final File file;

    private OpenMovieFile(File file) {
        this.file = file;
    }

    public static OpenMovieFile asRead(QTFile file) throws QTException {
        if (!file.isFile() || !file.canRead()) throw new QTException("Cannot read " + file);
        return new OpenMovieFile(file);
    }

    public File getFile() {
        return file;
    }

    public void close() {
    }
}
