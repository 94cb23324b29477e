package unnamed;

import java.awt.FontMetrics;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class and its methods are used to establish abbreviations for text to fit in constrained 
 * areas. The basic rules are...
 * 
 *  - no truncation
 *  - drop vowels unless first one immediately follows whitespace
 *  - remove whitespace
 *  - if nothing else, take start followed by digits at end, trying to get as much as possible
 *  
 */
public final class TextAbbreviator {
	public static Pattern trailingDigits = Pattern.compile("\\d+$");
	/**
	 * One grapheme is a base character followed by any combining marks.
	 */
	public static Pattern graphemePattern = Pattern.compile("\\P{M}\\p{M}*");

	/**
	 * Guarantees a String of no more than maxLength concatenated characters (see graphemePattern)
	 */
	public static String abbreviate(String text, int maxLength) {
		// This compares chars, not graphemes.
		if (text.length() <= maxLength)
			return text;
		text = text.trim();
		// split into output characters and whitespace
		Vector groups = new Vector();
		Matcher m = graphemePattern.matcher(text);
		while (m.find())
			groups.add(m.group().toCharArray());
		if (groups.size()==0)
			return text;
		String withoutVowels = new String((char[])groups.get(0));
		// drop vowels and whitespace as necessary
		int dropTheseVowels = groups.size() - maxLength;
		int dropped = 0;
		for (int i = 1; i < groups.size(); i++) {
			// The first grapheme is always kept. A vowel right after whitespace is kept, so
			// word-initial vowels survive. Only the first char of each later grapheme is appended.
			if ((dropped < dropTheseVowels)
						&& !Character.isWhitespace(((char[])groups.get(i-1))[0])
						&& (isVowel(((char[])groups.get(i))[0]))) {
				dropped++;
			} else
				withoutVowels += ((char[])groups.get(i))[0];
		}
		if (withoutVowels.length() <= maxLength)
			return withoutVowels;
		// doesn't fit vowel less, try removing spaces
		String cased = "";
		boolean nextUpper = true;
		int dropTheseSpaces = withoutVowels.length() - maxLength;
		dropped = 0;
		for (int i = 0; i < withoutVowels.length(); i++) {
			if (Character.isWhitespace(withoutVowels.charAt(i)) && (dropped < dropTheseSpaces))
				dropped ++;
			else
				cased += nextUpper ? Character.toUpperCase(withoutVowels.charAt(i)) : Character.toLowerCase(withoutVowels.charAt(i));
			// Any char after whitespace is upper-cased, whether or not the space was dropped. For
			// example, "big red" becomes "BigRed".
			nextUpper = Character.isWhitespace(withoutVowels.charAt(i));
		}
		if (cased.length() <= maxLength)
			return cased;
		// spaces dropped, but still too long, try just front followed by trailing digits...
		String trail="";
		String numbers;
		if ((m = trailingDigits.matcher(cased)).find())
			numbers = cased.substring(m.start());
		else
			numbers = "";
		if (numbers.length() > maxLength)
			// if even that combo is too long, return just the trailing digits
			return numbers.substring(numbers.length()-maxLength);
		// Leading chars are added until the total reaches maxLength. For example, "TrckNmbr12"
		// with a maximum of 6 gives "Trck12".
		for (int i = 0; (trail.length()+numbers.length()) < maxLength; i++)
			trail += cased.charAt(i);
		return trail+numbers;
	}
	/**
	 * Maximizes number of chars while fitting into w pixels with f font 
	 */
	public static String fitToWidth(String s, int w, FontMetrics f) {
		// Tries lengths from longest to shortest. The first result strictly narrower than w wins,
		// and "" is returned if none fits.
		for (int i = s.length(); i > 0; i--) {
			String sub = abbreviate(s,i);
			if (f.stringWidth(sub) < w)
				return sub;
		}
		return "";
	}
	private static boolean isVowel(char c) {
		String vowels = "AEIOUYaeiou"
    	+ "ÀÁÂÃÄÅĀĄĂÆ"
    	+ "ÈÉÊËĒĘĚĔĖ"
    	+ "ÌÍÎÏĪĨĬĮİ"
    	+ "ÒÓÔÕÖØŌŐŎŒ"
    	+ "ÙÚÛÜŪŮŰŬŨŲ"
    	+ "ÝŶŸà"
    	+ "áâãäåāąăæ"
    	+ "èéêëēęěĕė"
    	+ "ìíîïīĩĭįı"
    	+ "òóôõöøōŏœ"
    	+ "ùúûüūůűŭũų"
    	+ "ýÿŷ";
		for (int i = 0; i < vowels.length(); i++) {
			if (c == vowels.charAt(i)) return true;
		}
		return false;
	}
}
