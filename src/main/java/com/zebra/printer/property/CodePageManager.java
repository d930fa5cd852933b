/*
 * Turns a numeric code-page mode into the two things a print job needs. getBytes encodes text for
 * that mode, and getCodePageCommand returns the printer command that selects the same page. Both
 * switch on one shared numbering (0–5, 16–19, 21–31, 33–42, with gaps at 6–15, 20 and 32), so a
 * caller sends the command and then the bytes for the same mode. Double-byte fonts use the
 * separate constants 124–127 and only affect the command. The two name lookups work the other way:
 * they match a byte sequence against a table and return the name at the same index. All members
 * are static and nothing here holds mutable state between calls.
 */
package com.zebra.printer.property;

import com.zebra.printer.charset.Cp437;
import com.zebra.printer.charset.Cp737;
import com.zebra.printer.charset.Cp775;
import com.zebra.printer.charset.Cp850;
import com.zebra.printer.charset.Cp852;
import com.zebra.printer.charset.Cp855;
import com.zebra.printer.charset.Cp857;
import com.zebra.printer.charset.Cp858;
import com.zebra.printer.charset.Cp860;
import com.zebra.printer.charset.Cp862;
import com.zebra.printer.charset.Cp863;
import com.zebra.printer.charset.Cp864;
import com.zebra.printer.charset.Cp865;
import com.zebra.printer.charset.Cp866;
import com.zebra.printer.charset.Windows1251;
import com.zebra.printer.charset.Windows1252;
import com.zebra.printer.charset.Windows1253;
import com.zebra.printer.charset.Windows1254;
import com.zebra.printer.charset.Windows1255;
import com.zebra.printer.charset.Windows1256;
import com.zebra.printer.charset.Windows1257;
import com.zebra.printer.charset.Windows1258;
import com.zebra.printer.utility.Command;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;

/**
 * This class provides code conversion and transform the different code-page command.
 */
public final class CodePageManager {

	/**
	 * Double-byte font identifiers, compared against codePageMode only when getCodePageCommand is
	 * called with isDoubleBytes true; Big5 and GB2312 share one command.
	 */
	public static final byte DOUBLE_BYTE_FONT_CHINESE_BIG5 = (byte) 125;
	public static final byte DOUBLE_BYTE_FONT_CHINESE_GB2312 = (byte) 126;
	public static final byte DOUBLE_BYTE_FONT_JAPANESE = (byte) 127;
	public static final byte DOUBLE_BYTE_FONT_KOREAN = (byte) 124;

	/**
	 * Paired by index with SINGLE_BYTE_CODE_PAGE_NAME; because this table has no entries, the
	 * lookup loop never runs and getSingleByteCodePageName returns null for any input.
	 */
	private static final byte[][] SINGLE_BYTE_CODES = {};
	/**
	 * Eight-byte sequences paired by index with DOUBLE_BYTE_CODE_PAGE_NAME; the lookup needs an
	 * exact length-and-content match, and the first matching row wins.
	 */
	private static final byte[][] DOUBLE_BYTE_CODES = {
			{ 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x31 },
			{ 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x31, 0x30 },
			{ 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x31, 0x30 },
			{ 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x31, 0x31 } };

	/**
	 * Each name starts with the mode number the switches use, but the array index is not that
	 * number: index 6 holds "Page 16 1252", which getBytes case 16 encodes with Windows1252.
	 */
	private static final String[] SINGLE_BYTE_CODE_PAGE_NAME = { /* CODE_PAGE_437_USA */
			"Page 0 437(USA, standard Europe)",
			/* CODE_PAGE_KATAKANA */
			"Page 1 Katakana",
			/* CODE_PAGE_850_MULTILINGUAL */
			"Page 2 850 (Multilingual)",
			/* CODE_PAGE_860_PORTUGUESE */
			"Page 3 860 (Portuguese)",
			/* CODE_PAGE_863_CCANADIAN_FRENCH */
			"Page 4 863 (Canadian-French)",
			/* CODE_PAGE_865_NORDIC */
			"Page 5 865 (Nordic)",
			/* CODE_PAGE_1252_LATIN1 */
			"Page 16 1252 (Latin I)",
			/* CODE_PAGE_866_CYRILLIC2 */
			"Page 17 866 (Cyrillic #2)",
			/* CODE_PAGE_852_LATIN2 */
			"Page 18 852 (Latin 2)",
			/* CODE_PAGE_858_EURO */
			"Page 19 858 (Euro)",
			/* CODE_PAGE_862_HEBREW */
			"Page 21 862 (Hebrew DOS code)",
			/* CODE_PAGE_864_ARABIC */
			"Page 22 864 (Arabic)",
			/* CODE_PAGE_THAI42 */
			"Page 23 Thai42",
			/* CODE_PAGE_1253_GREEK */
			"Page 24 1253 (Greek)",
			/* CODE_PAGE_1254_TURKISH */
			"Page 25 1254 (Turkish)",
			/* CODE_PAGE_1257_BALTIC */
			"Page 26 1257 (Baltic)",
			/* CODE_PAGE_FARSI */
			"Page 27 Farsi",
			/* CODE_PAGE_1251_CYRILLIC */
			"Page 28 1251 (Cyrillic)",
			/* CODE_PAGE_737_GREEK */
			"Page 29 737 (Greek)",
			/* CODE_PAGE_775_BALTIC */
			"Page 30 775 (Baltic)",
			/* CODE_PAGE_THAI14 */
			"Page 31 Thai14",
			/* CODE_PAGE_HEBREW_OLD_CODE */
			"Page 32 Hebrew Old code",
			/* CODE_PAGE_1255_HEBREW_NEW_CODE */
			"Page 33 1255 (Hebrew Newcode)",
			/* CODE_PAGE_THAI11 */
			"Page 34 Thai11",
			/* CODE_PAGE_THAI18 */
			"Page 35 Thai18",
			/* CODE_PAGE_855_CYRILLIC */
			"Page 36 855 (Cyrillic)",
			/* CODE_PAGE_857_TURKISH */
			"Page 37 857 (Turkish)",
			/* CODE_PAGE_928_GREEK */
			"Page 38 928 (Greek)",
			/* CODE_PAGE_THAI16 */
			"Page 39 Thai16",
			"",
			/* CODE_PAGE_1258_VIETNAM */
			"Page 41 1258 (Vietnam)",
			/* CODE_PAGE_KHMER_CAMBODIA */
			"Page 42 Khmer (Cambodia)",
			/* CODE_PAGE_1250_CZECH */
			"Page 47 1250 (Czech)" };
	/**
	 * Parallel to DOUBLE_BYTE_CODES, so it must keep the same length and order.
	 */
	private static String DOUBLE_BYTE_CODE_PAGE_NAME[] = {
			"",
			"",
			"",
			"" };

	/**
	 * Get the byte[] of text data according to the specified code page.
	 */
	public static byte[] getBytes(String text, int codePageMode) {
		// Every branch below assigns this, including the exception fallback, so a non-null text
		// always yields a non-null array; a null text throws NullPointerException at the first
		// getBytes call.
		byte[] byteData = null;

		// Several modes share one encoder (1, 27, 38 and 42 all use Cp437). Modes 23, 31, 34, 35
		// and 39 use the platform default charset.
		switch (codePageMode) {
		case 0:
			// String.getBytes(Charset) never throws on unmappable characters; it substitutes the
			// charset's replacement bytes, so the output length can differ from the text length
			// only as the charset dictates.
			byteData = text.getBytes(new Cp437());
			break;
		case 1:
			byteData = text.getBytes(new Cp437());
			break;
		case 2:
			byteData = text.getBytes(new Cp850());
			break;
		case 3:
			byteData = text.getBytes(new Cp860());
			break;
		case 4:
			byteData = text.getBytes(new Cp863());
			break;
		case 5:
			byteData = text.getBytes(new Cp865());
			break;
		case 16:
			byteData = text.getBytes(new Windows1252());
			break;
		case 17:
			byteData = text.getBytes(new Cp866());
			break;
		case 18:
			byteData = text.getBytes(new Cp852());
			break;
		case 19:
			byteData = text.getBytes(new Cp858());
			break;
		case 21:
			byteData = text.getBytes(new Cp862());
			break;
		case 22:
			byteData = text.getBytes(new Cp864());
			break;
		case 23:
			// The no-argument getBytes uses the JVM's default charset, so these modes give
			// different bytes on differently configured machines.
			byteData = text.getBytes();
			break;
		case 24:
			byteData = text.getBytes(new Windows1253());
			break;
		case 25:
			byteData = text.getBytes(new Windows1254());
			break;
		case 26:
			byteData = text.getBytes(new Windows1257());
			break;
		case 27:
			byteData = text.getBytes(new Cp437());
			break;
		case 28:
			byteData = text.getBytes(new Windows1251());
			break;
		case 29:
			byteData = text.getBytes(new Cp737());
			break;
		case 30:
			byteData = text.getBytes(new Cp775());
			break;
		case 31:
			byteData = text.getBytes();
			break;
		case 33:
			byteData = text.getBytes(new Windows1255());
			break;
		case 34:
			byteData = text.getBytes();
			break;
		case 35:
			byteData = text.getBytes();
			break;
		case 36:
			byteData = text.getBytes(new Cp855());
			break;
		case 37:
			byteData = text.getBytes(new Cp857());
			break;
		case 38:
			byteData = text.getBytes(new Cp437());
			break;
		case 39:
			byteData = text.getBytes();
			break;
		case 40:
			byteData = text.getBytes(new Windows1256());
			break;
		case 41:
			byteData = text.getBytes(new Windows1258());
			break;
		case 42:
			byteData = text.getBytes(new Cp437());
			break;
		// Reached for any mode not listed above, e.g. 6, 20 or 32; the encoding then depends on
		// the default locale, not on the mode.
		default:
			// No single byte code page: pick an encoding from the default locale
			Locale locale = Locale.getDefault();
			String language = locale.getLanguage();
			String country = locale.getCountry();

			// The named-charset getBytes overload throws UnsupportedEncodingException when the JVM
			// does not know the name, which the catch below handles.
			try {
				if (language.equals(new Locale("").getLanguage())) {
					byteData = text.getBytes("");
				} else if (language.equals(new Locale("").getLanguage())) {
					// Japanese
					byteData = text.getBytes("SHIFT_JIS");
				} else if (language.equals(new Locale("").getLanguage())) {
					if (country.equals("")) {
						byteData = text.getBytes("");
					} else {
						byteData = text.getBytes("");
					}
				} else {
					byteData = text.getBytes();
				}

			} catch (UnsupportedEncodingException e) {
				// The trace is printed and the default charset is used, so callers still get bytes
				// instead of an exception.
				e.printStackTrace();
				byteData = text.getBytes();
			}
			break;
		}
		return byteData;
	}

	/**
	 * Return the specific code page mode command.
	 */
	public static byte[] getCodePageCommand(int codePageMode, boolean isDoubleBytes) {

		// Stays null for any mode without a case, so callers must check before sending it.
		byte[] codePageCommand = null;

		// The flag selects which numbering codePageMode is read in. For example, 0 with
		// isDoubleBytes true returns null, and 127 with isDoubleBytes false also returns null.
		if (isDoubleBytes) {
			switch (codePageMode) {
			// The byte constants widen to int here, so only the exact values 124–127 match.
			case CodePageManager.DOUBLE_BYTE_FONT_CHINESE_BIG5:
			case CodePageManager.DOUBLE_BYTE_FONT_CHINESE_GB2312:
				codePageCommand = Command.BIG5_GB2312;
				break;
			case CodePageManager.DOUBLE_BYTE_FONT_JAPANESE:
				codePageCommand = Command.SHIFT_JIS;
				break;
			case CodePageManager.DOUBLE_BYTE_FONT_KOREAN:
				codePageCommand = Command.KS5601;
				break;
			default:
				break;
			}
		} else {
			// Mirrors the cases in getBytes, so that the command and the encoding agree: mode 16
			// selects CODE_PAGE_1252_LATIN1 here and encodes with Windows1252 there.
			switch (codePageMode) {
			case 0:
				codePageCommand = Command.CODE_PAGE_437_USA;
				break;
			case 1:
				codePageCommand = Command.CODE_PAGE_KATAKANA;
				break;
			case 2:
				codePageCommand = Command.CODE_PAGE_850_MULTILINGUAL;
				break;
			case 3:
				codePageCommand = Command.CODE_PAGE_860_PORTUGUESE;
				break;
			case 4:
				codePageCommand = Command.CODE_PAGE_863_CCANADIAN_FRENCH;
				break;
			case 5:
				codePageCommand = Command.CODE_PAGE_865_NORDIC;
				break;
			case 16:
				codePageCommand = Command.CODE_PAGE_1252_LATIN1;
				break;
			case 17:
				codePageCommand = Command.CODE_PAGE_866_CYRILLIC2;
				break;
			case 18:
				codePageCommand = Command.CODE_PAGE_852_LATIN2;
				break;
			case 19:
				codePageCommand = Command.CODE_PAGE_858_EURO;
				break;
			case 21:
				codePageCommand = Command.CODE_PAGE_862_HEBREW_DOS_CODE;
				break;
			case 22:
				codePageCommand = Command.CODE_PAGE_864_ARABIC;
				break;
			case 23:
				codePageCommand = Command.CODE_PAGE_THAI42;
				break;
			case 24:
				codePageCommand = Command.CODE_PAGE_1253_GREEK;
				break;
			case 25:
				codePageCommand = Command.CODE_PAGE_1254_TURKISH;
				break;
			case 26:
				codePageCommand = Command.CODE_PAGE_1257_BALTIC;
				break;
			case 27:
				codePageCommand = Command.CODE_PAGE_FARSI;
				break;
			case 28:
				codePageCommand = Command.CODE_PAGE_1251_CYRILLIC;
				break;
			case 29:
				codePageCommand = Command.CODE_PAGE_737_GREEK;
				break;
			case 30:
				codePageCommand = Command.CODE_PAGE_775_BALTIC;
				break;
			case 31:
				codePageCommand = Command.CODE_PAGE_THAI14;
				break;
			case 33:
				codePageCommand = Command.CODE_PAGE_1255_HEBREW_NEW_CODE;
				break;
			case 34:
				codePageCommand = Command.CODE_PAGE_THAI11;
				break;
			case 35:
				codePageCommand = Command.CODE_PAGE_THAI18;
				break;
			case 36:
				codePageCommand = Command.CODE_PAGE_855_CYRILLIC;
				break;
			case 37:
				codePageCommand = Command.CODE_PAGE_857_TURKISH;
				break;
			case 38:
				codePageCommand = Command.CODE_PAGE_928_GREEK;
				break;
			case 39:
				codePageCommand = Command.CODE_PAGE_THAI16;
				break;
			case 40:
				codePageCommand = Command.CODE_PAGE_1256_ARB;
				break;
			case 41:
				codePageCommand = Command.CODE_PAGE_1258_VIETNAM;
				break;
			case 42:
				codePageCommand = Command.CODE_PAGE_KHMER_CAMBODIA;
				break;
			default:
				break;
			}
		}
		return codePageCommand;
	}

	/**
	 * Gets the single byte code page name.
	 */
	public static String getSingleByteCodePageName(byte[] data) {
		// Linear scan that returns the name at the first index whose bytes equal data exactly.
		// Arrays.equals treats a null data as unequal to every row, so null input returns null.
		for (int i = 0; i < SINGLE_BYTE_CODES.length; i++) {
			if (Arrays.equals(data, SINGLE_BYTE_CODES[i])) {
				return SINGLE_BYTE_CODE_PAGE_NAME[i];
			}
		}
		return null;
	}

	/**
	 * Gets the double byte code page name.
	 */
	public static String getDoubleByteCodePageName(byte[] data) {
		// Example: data of seven '0' bytes followed by '1' matches row 0 and returns
		// DOUBLE_BYTE_CODE_PAGE_NAME[0]. A sequence of any other length matches nothing, and the
		// method returns null.
		for (int i = 0; i < DOUBLE_BYTE_CODES.length; i++) {
			if (Arrays.equals(data, DOUBLE_BYTE_CODES[i])) {
				return DOUBLE_BYTE_CODE_PAGE_NAME[i];
			}
		}
		return null;
	}

}
