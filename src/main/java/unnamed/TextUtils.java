package unnamed;

import java.util.StringTokenizer;

/**
 * String helpers: splitting at any of a set of delimiter characters and escaping text for HTML.
 */
public final class TextUtils {
  /**
   * The tokens between the delimiter characters, empty ones left out; at most limit of them, or
   * all when limit is 0.
   */
  public static String[] split(String text, int limit, String delimiters) {
    StringTokenizer tokens = new StringTokenizer(text, delimiters);
    int count = tokens.countTokens();
    if (limit > 0 && count > limit) count = limit;
    String[] result = new String[count];
    for (int i = 0; i < count; i++)
      result[i] = tokens.nextToken();
    return result;
  }

  public static String escapeHtml(String text) {
    StringBuffer result = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': result.append("&amp;"); break;
        case '<': result.append("&lt;"); break;
        case '>': result.append("&gt;"); break;
        case '"': result.append("&quot;"); break;
        default: result.append(c);
      }
    }
    return result.toString();
  }
}
