/*
 * Stand-in for quicktime.std.movies.media.DataRef of QuickTime for Java (not served, Mac/Windows
 * only): where a media's sample data is kept: a block of bytes in memory, or a file.
 */
package quicktime.std.movies.media;

import java.io.File;

import quicktime.QTException;
import quicktime.util.QTHandle;

public class DataRef {

    final QTHandle handle;
    final File file;

    public DataRef(QTHandle handle) throws QTException {
        this.handle = handle;
        file = null;
    }

    public DataRef(File file) throws QTException {
        handle = null;
        this.file = file;
    }
}
