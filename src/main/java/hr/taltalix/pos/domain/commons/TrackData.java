/*
 * Carries three raw track byte arrays exactly as given, and each may be null; nothing is copied,
 * so the caller and every reader share the same arrays.
 */
package hr.taltalix.pos.domain.commons;

public class TrackData {
	
	private final byte[] msrTrack1;
	private final byte[] msrTrack2;
	private final byte[] msrTrack3;
	
	public TrackData(byte[] msrTrack1, byte[] msrTrack2, byte[] msrTrack3) {
		this.msrTrack1 = msrTrack1;
		this.msrTrack2 = msrTrack2;
		this.msrTrack3 = msrTrack3;
	}
	
	public byte[] getMsrTrack1() {
		return msrTrack1;
	}

	public byte[] getMsrTrack2() {
		return msrTrack2;
	}

	public byte[] getMsrTrack3() {
		return msrTrack3;
	}
}
