/*
 * Checks TrackDataStringWrapper built from the NFC, MSR and pass-through types. Wrapping removes
 * line breaks. reverse(n) returns a new wrapper with the track reversed in n-character chunks and
 * leaves the source unchanged. convertToUpper turns null or empty tracks into "". A read counts as
 * successful when any track, the guest code included, holds data.
 */
package hr.taltalix.pos.domain.commons.cardReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrackDataStringWrapperTest {

    @Test
    public void readDataLosesLineBreaksAndReversesInWholeChunks() {
        TrackDataStringWrapper data = new TrackDataStringWrapper(new TrackDataNfc("ABCD\r\nEFGH", "123456", "", "0A0B"));
        assertEquals("ABCDEFGH", data.getMsrTrack1());

        // Example: "ABCDEFGH" with size 4 splits into ABCD and EFGH, giving "EFGHABCD"; the empty
        // tracks and the guest code are unchanged.
        TrackDataStringWrapper reversed = new TrackDataStringWrapper(data).reverse(4);
        assertEquals("EFGHABCD", reversed.getMsrTrack1());
        assertEquals("", reversed.getMsrTrack2());
        assertEquals("", reversed.getMsrTrack3());
        assertEquals("0A0B", reversed.getMsrGuestCode());
        assertEquals("ABCDEFGH", data.getMsrTrack1());
    }

    @Test
    public void upperCasingTurnsEmptyTracksIntoEmptyStrings() {
        TrackDataStringWrapper data = new TrackDataStringWrapper(new TrackDataMsr("ab;1".getBytes(), null, new byte[0]));
        data.convertToUpper();
        assertEquals("AB;1", data.getMsrTrack1());
        assertEquals("", data.getMsrTrack2());
        assertEquals("", data.getMsrTrack3());
    }

    @Test
    public void aReadSucceedsWhenAnyTrackHoldsDataAndAnErrorReadHoldsNone() {
        assertFalse(new TrackDataStringWrapper(new TrackDataPassThrough(null, null, null)).isCardReadSuccessfully());
        assertTrue(new TrackDataStringWrapper(new TrackDataNfc("", "", "", "77")).isCardReadSuccessfully());
    }
}
