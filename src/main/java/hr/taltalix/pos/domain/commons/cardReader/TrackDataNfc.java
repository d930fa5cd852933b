/*
 * Holds NFC-read track strings and a guest code exactly as passed in, and returns them unchanged,
 * null included.
 */
package hr.taltalix.pos.domain.commons.cardReader;

public class TrackDataNfc implements CardReaderInterface {

	private String msrTrack1;
	private String msrTrack2;
	private String msrTrack3;
	private String msrGuestCode;

	public TrackDataNfc(String msrTrack1, String msrTrack2, String msrTrack3, String msrGuestCode) {
		this.msrTrack1 = msrTrack1;
		this.msrTrack2 = msrTrack2;
		this.msrTrack3 = msrTrack3;
		this.msrGuestCode = msrGuestCode;
	}

	@Override
	public String getMsrTrack1() {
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
