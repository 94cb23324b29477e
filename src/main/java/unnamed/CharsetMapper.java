package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Transliterates accented characters to ASCII and maps characters
 * through a Macintosh Roman to Unicode table.
 */
public final class CharsetMapper {
	/**
	 * Set once at class load: each char 0x20..0x7e and 0xa0..0xff followed by a space, 191 chars
	 * giving length 382.
	 */
	public static String printableChars;

	// collects the printable ISO-8859-1 characters and prints their codes
	static {
		// Loading this class prints one line per character to standard output.
		printableChars = "";
		for (int i = 0; i < 256; i++) {
			// Skips the C0 controls, DEL and the C1 controls 0x80..0x9f.
			if (i <= 31 || (i >= 127 && i <= 159))
				continue;
			byte[] bytes = new byte[1];
			bytes[0] = (byte) i;
			try {
				// ISO-8859-1 maps each byte to the char of the same value and back, so the printed
				// codes match, e.g. "e9: é : e9".
				String iso = new String(bytes, "ISO-8859-1");
				byte[] roundTrip = iso.getBytes("ISO-8859-1");
				System.out.println(Integer.toHexString(i) + ": " + iso + " : " 
								   + Integer.toHexString(iso.charAt(0)));
				if (roundTrip[0] != bytes[0]) {
					System.out.println("Mismatch: " + i);
					// Exits the whole JVM with status 0 from a static initializer, so the first
					// use of the class ends the program.
					System.exit(0);
				}
				printableChars += iso + " ";
			} catch (UnsupportedEncodingException ueex) {
				ueex.printStackTrace();
				System.exit(0);
			}
		}
	}

	/**
	 * folds accents with <code>foldAccents</code>, then maps each
	 * remaining character through <code>macRomanToUnicode</code>
	 */
	public static String transliterate(String text) {
		// Folding runs first, so characters it rewrites are ASCII before the table sees them: 0xc6
		// becomes "AE", never U+2206, and 0xa0 becomes a plain space.
		String folded = foldAccents(text);
		String result = "";
		// The table maps char to char, so length changes come only from folding, e.g. 0xdf gives
		// "ss".
		for (int charIndex = 0; charIndex < folded.length(); charIndex++) {
			result += macRomanToUnicode(folded.charAt(charIndex));
		}

		return result;
	}

	/**
	 * Input is a Mac Roman code held in a char. Values with no case, that is below 160, 162, 163,
	 * 169 and above 255, are returned unchanged.
	 */
	private static final char macRomanToUnicode(char c) {
		// Unicode text in 160..255 is remapped as well, e.g. char 233 becomes U+00C8, so the
		// argument must hold codes, not decoded text.
		switch(c) {
		// 0x21..0x7e are identical with ASCII
		case 160: c = '\u2020';   //                                                              dagger
			break;
		case 161: c = '\u00b0';   //                                                              degree sign
			break;
		case 164: c = '\u00a7';   //                                                              section sign
			break;
		case 165: c = '\u2022';   //                                                              bullet
			break;
		case 166: c = '\u00b6';   //                                                              pilcrow sign
			break;
		case 167: c = '\u00df';   //                                                              small sharp s
			break;
		case 168: c = '\u00ae';   //                                                              registered mark
			break;
		case 170: c = '\u2122';   //                                                              trademark
			break;
		case 171: c = '\u00b4';   //                                                              acute accent
			break;
		case 172: c = '\u00a8';   //                                                              umlaut (=diaeresis as combining instead of spacing char)
			break;
		case 173: c = '\u2260';   //                                                              not equal to
			break;
		case 174: c = '\u00c6';   //                                                              capital AE
			break;
		case 175: c = '\u00d8';   //                                                              capital O diagonal
			break;
		case 176: c = '\u221e';   //                                                              infinity
			break;
		case 177: c = '\u00b1';   //                                                              plus-minus sign
			break;
		case 178: c = '\u2264';   //                                                              less than or equal to
			break;
		case 179: c = '\u2265';   //                                                              greater than or equal to
			break;
		case 180: c = '\u00a5';   //                                                              yen sign
			break;
		case 181: c = '\u00b5';   //                                                              micro sign
			break;
		case 182: c = '\u2202';   //                                                              partial differential
			break;
		case 183: c = '\u2211';   //                                                              n-ary sumation
			break;
		case 184: c = '\u220f';   //                                                              n-ary product
			break;
		case 185: c = '\u03c0';   //                                                              lowercase pi
			break;
		case 186: c = '\u222b';   //                                                              integral
			break;
		case 187: c = '\u00aa';   //                                                              feminine ordinal indicator
			break;
		case 188: c = '\u00ba';   //                                                              masculine ordinal indicator
			break;
		case 189: c = '\u03a9';   //                                                              uppercase omega
			break;
		case 190: c = '\u00e6';   //                                                              lowercase ae
			break;
		case 191: c = '\u00f8';   //                                                              small o diagonal
			break;
		case 192: c = '\u00bf';   //                                                              inverted question mark
			break;
		case 193: c = '\u00a1';   //                                                              inv exclamation mark
			break;
		case 194: c = '\u00ac';   //                                                              not sign
			break;
		case 195: c = '\u221a';   //                                                              square root
			break;
		case 196: c = '\u0192';   //                                                              lowercase f with hook
			break;
		case 197: c = '\u2248';   //                                                              almost equal to
			break;
		case 198: c = '\u2206';   //                                                              triangle (usually delta)
			break;
		case 199: c = '\u00ab';   //                                                              left guillemet
			break;
		case 200: c = '\u00bb';   //                                                              right guillemet
			break;
		case 201: c = '\u2026';   //                                                              horizontal ellipsis
			break;
		case 202: c = '\u00a0';   //                                                              no break space
			break;
		case 203: c = '\u00c0';   //                                                              uppercase A with grave
			break;
		case 204: c = '\u00c3';   //                                                              uppercase A with tilde
			break;
		case 205: c = '\u00d5';   //                                                              uppercase O with tilde
			break;
		case 206: c = '\u0152';   //                                                              uppercase O.e. ligature
			break;
		case 207: c = '\u0153';   //                                                              lowercase O.e. ligature
			break;
		case 208: c = '\u2013';   //                                                              en dash
			break;
		case 209: c = '\u2014';   //                                                              em dash
			break;
		case 210: c = '\u201c';   //                                                              curved opening  quote
			break;
		case 211: c = '\u201d';   //                                                              curved closing quote
			break;
		case 212: c = '\u2018';   //                                                              curved apostrophe, also opening single quotation mark
			break;
		case 213: c = '\u2019';   //                                                              curved apostrophe, also closing single quotation mark
			break;
		case 214: c = '\u00f7';   //                                                              division symbol
			break;
		case 215: c = '\u25ca';   //                                                              lozenge
			break;
		case 216: c = '\u00ff';   //                                                              lowercase y umlaut
			break;
		case 217: c = '\u0178';   //                                                              uppercase Y umlaut
			break;
		case 218: c = '\u2044';   //                                                              fraction slash
			break;
		case 219: c = '\u20ac';   //                                                              euro symbol
			break;
		case 220: c = '\u2039';   //                                                              left pinpoint
			break;
		case 221: c = '\u203a';   //                                                              right pinpoint
			break;
		case 222: c = '\ufb01';   //                                                              small fi ligature
			break;
		case 223: c = '\ufb02';   //                                                              small fl ligature
			break;
		case 224: c = '\u2021';   //                                                              double dagger
			break;
		case 225: c = '\u00b7';   //                                                              middle dot
			break;
		case 226: c = '\u201a';   //                                                              low opening single quote
			break;
		case 227: c = '\u201e';   //                                                              low opening double quote
			break;
		case 228: c = '\u2030';   //                                                              per mille sign
			break;
		case 229: c = '\u00c2';   //                                                              uppercase A with circumflex
			break;
		case 230: c = '\u00ca';   //                                                              uppercase E with circumflex
			break;
		case 231: c = '\u00c1';   //                                                              uppercase A with acute
			break;
		case 232: c = '\u00cb';   //                                                              uppercase E with diaeresis
			break;
		case 233: c = '\u00c8';   //                                                              uppercase E with grave
			break;
		case 234: c = '\u00cd';   //                                                              uppercase I with acute
			break;
		case 235: c = '\u00ce';   //                                                              uppercase I with circumflex
			break;
		case 236: c = '\u00cf';   //                                                              uppercase I with diaeresis
			break;
		case 237: c = '\u00cc';   //                                                              uppercase I with grave accent
			break;
		case 238: c = '\u00d3';   //                                                              uppercase O with acute
			break;
		case 239: c = '\u00d4';   //                                                              uppercase O with circumflex
			break;
		case 240: c = '\uf8ff';   //                                                              private use character
			break;
		case 241: c = '\u00d2';   //                                                              uppercase O with grave accent
			break;
		case 242: c = '\u00da';   //                                                              uppercase U with acute
			break;
		case 243: c = '\u00db';   //                                                              uppercase U with circumflex
			break;
		case 244: c = '\u00d9';   //                                                              uppercase U with grave symbol
			break;
		case 245: c = '\u0131';   //                                                              lowercase dotless i
			break;
		case 246: c = '\u02c6';   //                                                              Modifier Letter Circumflex
			break;
		case 247: c = '\u02dc';   //                                                              small tilde
			break;
		case 248: c = '\u00af';   //                                                              macron
			break;
		case 249: c = '\u02d8';   //                                                              Modifier Letter Breve
			break;
		case 250: c = '\u02d9';   //                                                              Modifier Letter Dot Above
			break;
		case 251: c = '\u02da';   //                                                              ring above
			break;
		case 252: c = '\u00b8';   //                                                              cedilla
			break;
		case 253: c = '\u02dd';   //                                                              Modifier Letter Double Acute Accent
			break;
		case 254: c = '\u02db';   //                                                              Modifier Letter Ogonek
			break;
		case 255: c = '\u02c7';   //                                                              Modifier Letter Caron
			break;
		}
		return c;

	}

	/**
	 * replaces some accented letters and symbols with ASCII text;
	 * all other characters are kept
	 */
	public static String foldAccents(String text) {
		// Empty input gives "", and null throws NullPointerException. Only listed code points
		// change, e.g. "Ñandú" becomes "Nandu", while 0xe9 and 0xc0 are kept.
		String buf = "";
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String a = "" + c;
			// Cases mix hex and decimal; 201, 160, 183, 182 and 176 are 0xc9, 0xa0, 0xb7, 0xb6 and
			// 0xb0.
			switch (c) {
			case 0xc3:
			case 0xc4:
			case 0xc5: a = "A";
				break;
			// One of two cases, with 0xdf, where the output grows by a char.
			case 0xc6: a = "AE";
				break;
			case 201: a =  "E";
				break;
			case 0xcd:
			case 0xce:
			case 0xcf: a =  "I";
				break;
			case 0xd1: a =  "N";
				break;
			case 0xd2:
			case 0xd3:
			case 0xd4:
			case 0xd5: a =  "O";
				break;
			case 0xd9:
			case 0xda:
			case 0xdb:
			case 0xdc: a =  "U";
				break;
			case 0xdf: a =  "ss";
				break;
			case 0xe1:
			case 0xe2:
			case 0xe0:
			case 0xe3:
			case 0xe4: a =  "a";
				break;
			case 0xf9:
			case 0xfa:
			case 0xfb:
			case 0xfc: a =  "u";
				break;
			case 0xf7: a =  "/";
				break;
			case 0xf5:
			case 0xf6: a =  "o";
				break;
			case 0xff: a =  "y";
				break;
			case 160: a =  " ";
				break;
			// These symbols are replaced by "?", keeping the length but losing the original
			// character.
			case 0xba: a =  "?";
				break;
			case 0xaa: a =  "?";
				break;
			case 0xa5: a =  "?";
				break;
			case 183: a =  "?";
				break;
			case 182: a =  "?";
				break;
			case 176: a =  "?";
				break;
			case 0xb8: a =  "?";
				break;
			}
			buf += a;
		}
		return buf;
	}

}
