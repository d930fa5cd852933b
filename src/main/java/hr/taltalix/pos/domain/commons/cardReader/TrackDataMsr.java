/*
 * Holds raw magnetic stripe track bytes and turns them into trimmed strings on each read, decoding
 * with the platform default charset. The guest code is always the empty string, because the
 * constructor takes none.
 */
package hr.taltalix.pos.domain.commons.cardReader;

public class TrackDataMsr implements CardReaderInterface  {

	private final byte msrTrack1[];
	private final byte msrTrack2[];
	private final byte msrTrack3[];
	private final String msrGuestCode;


	public TrackDataMsr(byte[] msrTrack1, byte[] msrTrack2, byte[] msrTrack3) {
		this.msrTrack1 = msrTrack1;
		this.msrTrack2 = msrTrack2;
		this.msrTrack3 = msrTrack3;
		this.msrGuestCode = "";
	}

	@Override
	public String getMsrTrack1() {
		// A null or zero-length array yields "" rather than null, so callers always get a non-null
		// string.
		return msrTrack1 != null && msrTrack1.length > 0 ? new String(msrTrack1).trim() : "";
	}

	@Override
	public String getMsrTrack2() {
		return msrTrack2 != null && msrTrack2.length > 0 ? new String(msrTrack2).trim() : "";
	}

	@Override
	public String getMsrTrack3() {
		return msrTrack3 != null && msrTrack3.length > 0 ? new String(msrTrack3).trim() : "";
	}

	@Override
	public String getMsrGuestCode() {
		return msrGuestCode;
	}
}
