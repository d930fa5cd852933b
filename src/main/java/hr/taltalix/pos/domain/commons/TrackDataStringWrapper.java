/*
 * Wraps a TrackData and turns each of its three tracks into text once, at construction, keeping
 * the original object for later access. A null or empty track stays as the empty string, so the
 * getters never return null.
 */
package hr.taltalix.pos.domain.commons;

public class TrackDataStringWrapper {
	
	private final TrackData trackData;
	/**
	 * These defaults are kept when the matching track is null or has no bytes.
	 */
	private String msrTrack1 = "";
	private String msrTrack2 = "";
	private String msrTrack3 = "";
	
	public TrackDataStringWrapper(final TrackData trackData) {
		// A null trackData fails on the next line with a NullPointerException.
		this.trackData = trackData;
		byte[] msrTrack1 = trackData.getMsrTrack1();
		byte[] msrTrack2 = trackData.getMsrTrack2();
		byte[] msrTrack3 = trackData.getMsrTrack3();
		if (msrTrack1 != null && msrTrack1.length > 0) {
			// Decodes with the platform default charset, so the same bytes can read differently on
			// another machine.
			this.msrTrack1 = new String(msrTrack1);
		}
		if (msrTrack2 != null && msrTrack2.length > 0) {
			this.msrTrack2 = new String(msrTrack2);
		}
		if (msrTrack3 != null && msrTrack3.length > 0) {
			this.msrTrack3 = new String(msrTrack3);
		}
	}
	
	public TrackData getTrackData() {
		return trackData;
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

	@Override
	public String toString() {
		// For tracks "A", null and "C" this gives "(A, , C)".
		return String.format("(%s, %s, %s)", msrTrack1, msrTrack2, msrTrack3);
	}
}
