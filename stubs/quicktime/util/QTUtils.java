/*
 * Stand-in for quicktime.util.QTUtils of QuickTime for Java (not served, Mac/Windows only):
 * four-character codes to and from their int form, first character in the high byte.
 */
package quicktime.util;

public final class QTUtils {

    public static int toOSType(String code) {
        int type = 0;
        for (int i = 0; i < 4; i++)
            type = (type << 8) | (i < code.length() ? code.charAt(i) & 0xff : ' ');
        return type;
    }

    public static String fromOSType(int type) {
        char[] code = new char[4];
        for (int i = 0; i < 4; i++)
            code[i] = (char) ((type >>> (24 - 8 * i)) & 0xff);
        return new String(code);
    }
}
