/*
 * Normalizes card data from any CardReaderInterface into four non-null strings with carriage
 * returns and newlines removed. Gson uses the SerializedName keys, and the Column annotations give
 * persistence column names. convertToUpper and reverse change the fields in place and return this,
 * so they can be chained. Use the copy constructor first to keep an unchanged instance.
 */
package hr.taltalix.pos.domain.commons.cardReader;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import javax.persistence.Basic;
import javax.persistence.Column;

public class TrackDataStringWrapper {

	private final static String MSR_GUEST_CODE = "MSR_GUEST_CODE";
	private final static String MSR_GUEST_CODE_NAME = "guestCode";

	private final static String MSR_TRACK3 = "MSR_TRACK3";
	private final static String MSR_TRACK3_NAME = "msrTrack3";

	private final static String MSR_TRACK1 = "MSR_TRACK1";
	private final static String MSR_TRACK1_NAME = "msrTrack1";

	private final static String MSR_TRACK2 = "MSR_TRACK2";
	private final static String MSR_TRACK2_NAME = "msrTrack2";


	@SerializedName(MSR_TRACK1_NAME)
	@Basic
	@Column(name = MSR_TRACK1, nullable = true)
	private String msrTrack1;

	@SerializedName(MSR_TRACK2_NAME)
	@Basic
	@Column(name = MSR_TRACK2, nullable = true)
	private String msrTrack2;

	@SerializedName(MSR_TRACK3_NAME)
	@Basic
	@Column(name = MSR_TRACK3, nullable = true)
	private String msrTrack3;

	@SerializedName(MSR_GUEST_CODE_NAME)
	@Basic
	@Column(name = MSR_GUEST_CODE, nullable = true)
	private String msrGuestCode;


	/**
	 * A null value from the source is stored as an empty string.
	 */
	public TrackDataStringWrapper(CardReaderInterface wrapper) {
		this.msrTrack1 = parseCardData(wrapper.getMsrTrack1());
		this.msrTrack2 = parseCardData(wrapper.getMsrTrack2());
		this.msrTrack3 = parseCardData(wrapper.getMsrTrack3());
		this.msrGuestCode = parseCardData(wrapper.getMsrGuestCode());
	}

	/**
	 * Strings are immutable, so later in-place changes to either wrapper leave the other
	 * untouched.
	 */
	public TrackDataStringWrapper(TrackDataStringWrapper other) {
		this.msrTrack1 = other.getMsrTrack1();
		this.msrTrack2 = other.getMsrTrack2();
		this.msrTrack3 = other.getMsrTrack3();
		this.msrGuestCode = other.getMsrGuestCode();
	}

	public String getMsrTrack1() {
		return msrTrack1;
	}

	public String getMsrTrack2() {
		return msrTrack2;
	}

	public String getMsrTrack3() {
		return msrTrack3;
	}

	public String getMsrGuestCode() {
		return msrGuestCode;
	}

	/**
	 * True if any of the four fields is non-empty: all four "" gives false, and only guest code
	 * "X" gives true.
	 */
	public Boolean isCardReadSuccessfully() {
		return !Strings.isNullOrEmpty(this.msrTrack1) ||
				!Strings.isNullOrEmpty(this.msrTrack2) ||
				!Strings.isNullOrEmpty(this.msrTrack3) ||
				!Strings.isNullOrEmpty(this.msrGuestCode);
	}

	/**
	 *
	 * Converts all track data to upper case.
	 *
	 */
	public TrackDataStringWrapper convertToUpper() {
		this.msrTrack1 = toUpperHandler(msrTrack1);
		this.msrTrack2 = toUpperHandler(msrTrack2);
		this.msrTrack3 = toUpperHandler(msrTrack3);
		this.msrGuestCode = toUpperHandler(msrGuestCode);
		return this;
	}

	/**
	 *
	 * Reverses the order of fixed-size chunks in all track data.
	 *
	 * @param substrNum
	 */
	public TrackDataStringWrapper reverse(Integer substrNum) {
		// Unboxes substrNum, so null throws NullPointerException, and zero throws
		// ArithmeticException for any non-empty field.
		this.msrTrack1 = reverseData(msrTrack1, substrNum);
		this.msrTrack2 = reverseData(msrTrack2, substrNum);
		this.msrTrack3 = reverseData(msrTrack3, substrNum);
		this.msrGuestCode = reverseData(msrGuestCode, substrNum);
		return this;
	}

	/**
	 *
	 * Reverse data inverse step logic for example
	 * ABCD EFGH
	 * EFGH ABCD
	 *
	 * @param substrNum
	 */
	private String reverseData(String data, int substrNum) {
		if (Strings.isNullOrEmpty(data)) {
			return "";
		} else if (data.length() % substrNum == 0) {
		// If data is correct apply the reverse logic
			StringBuilder tmp = new StringBuilder();
			String[] splittedStrings = roboguice.util.Strings.chunk(data, substrNum);
			for (int i = 0; i < splittedStrings.length; i++) {
				// Index length - i - 1 walks the chunks from last to first, keeping each chunk's
				// internal order.
				tmp.append(splittedStrings[splittedStrings.length - i - 1]);
			}
			return tmp.toString();
		} else {
			// A length that is not a multiple of substrNum discards the field; e.g. "ABC" with 2
			// becomes "".
			return "";
		}
	}


	private String toUpperHandler(String data) {
		if (Strings.isNullOrEmpty(data)) {
			return "";
		}
		// toUpperCase without an argument uses the default locale.
		return data.toUpperCase();
	}

	/**
	 * Remove return and newline full track data
	 */
	private String parseCardData(String installDAta) {
		// Removes every run of CR or LF characters anywhere in the value, e.g. "AB\r\nCD" becomes
		// "ABCD"; null becomes "".
		return Strings.nullToEmpty(installDAta).replaceAll("[\\r\\n]+", "");
	}

	@Override
	public String toString() {
		// Serializes the fields as JSON under the keys msrTrack1, msrTrack2, msrTrack3 and
		// guestCode.
		return new Gson().toJson(this);
	}

}
