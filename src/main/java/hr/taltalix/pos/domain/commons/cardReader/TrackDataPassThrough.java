/*
 * Returns the supplied track strings unchanged, with no trimming or null handling. The guest code
 * is always empty because the constructor takes none.
 */
package hr.taltalix.pos.domain.commons.cardReader;

public class TrackDataPassThrough implements CardReaderInterface {

	private final String msrTrack1;
	private final String msrTrack2;
	private final String msrTrack3;
	private final String msrGuestCode;

	public TrackDataPassThrough(String msrTrack1, String msrTrack2, String msrTrack3) {
		this.msrTrack1 = msrTrack1;
		this.msrTrack2 = msrTrack2;
		this.msrTrack3 = msrTrack3;
		this.msrGuestCode = "";
	}

	@Override
	public String getMsrTrack1() {
		// May return null; TrackDataStringWrapper stores it as an empty string.
		return msrTrack1;
	}

	@Override
	public String getMsrTrack2() {
		return msrTrack2;
	}

	@Override
	public String getMsrTrack3() {
		return msrTrack3;
	}

	@Override
	public String getMsrGuestCode() {
		return msrGuestCode;
	}

}
