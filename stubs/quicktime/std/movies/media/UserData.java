/*
 * Stand-in for quicktime.std.movies.media.UserData of QuickTime for Java (not served, Mac/Windows
 * only): a movie's tagged items (metadata), each type holding numbered entries from 1. The
 * stand-in reads no tags from files, so a movie's user data starts empty.
 */
package quicktime.std.movies.media;

import java.util.Hashtable;
import java.util.Vector;

import quicktime.QTException;
import quicktime.std.StdQTException;
import quicktime.util.QTHandle;

public class UserData {

    private final Hashtable items = new Hashtable();

    public QTHandle getData(int type, int index) throws QTException {
        Vector entries = (Vector) items.get(Integer.valueOf(type));
        if (entries == null || index < 1 || index > entries.size())
            throw new StdQTException(-1);
        return (QTHandle) entries.get(index - 1);
    }

    public String getTextAsString(int type, int index, int regionTag) throws QTException {
        try {
            return new String(getData(type, index).getBytes(), "ISO-8859-1");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new QTException(e.toString());
        }
    }
}
