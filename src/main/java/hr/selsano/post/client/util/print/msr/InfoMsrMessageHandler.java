/*
 * Pulls the three MSR track arrays from a printer message and shows the wrapped track data to the
 * user as a success notice, using the wrapper's toString text.
 */
package hr.selsano.post.client.util.print.msr;

import android.os.Bundle;
import android.os.Message;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataMsr;
import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.selsano.post.client.util.userFeedback.UserFeedback;

import javax.inject.Inject;

public class InfoMsrMessageHandler implements MsrMessageHandler {

	private final UserFeedback userFeedback;

	@Inject
	public InfoMsrMessageHandler(UserFeedback userFeedback) {
		this.userFeedback = userFeedback;
	}

	@Override
	public void showMsrData(Message msg) {

		final Bundle bundle = msg.getData();
		final byte[] t1 = bundle.getByteArray("msr_track1");
		final byte[] t2 = bundle.getByteArray("msr_track2");
		final byte[] t3 = bundle.getByteArray("msr_track3");

		final TrackDataStringWrapper wrapper = new TrackDataStringWrapper(new TrackDataMsr(t1, t2, t3));
		
		// Nothing is handed back to calling code; the track text only reaches the user feedback.
		userFeedback.success(wrapper.toString());
	}

}
