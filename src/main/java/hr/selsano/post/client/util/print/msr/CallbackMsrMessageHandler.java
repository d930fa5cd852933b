/*
 * Turns a magnetic-stripe read message into track data for a caller-supplied callback. The three
 * track arrays are read from the message bundle, wrapped and logged, and are delivered only if
 * setCallback was called beforehand; otherwise they are dropped.
 */
package hr.selsano.post.client.util.print.msr;

import android.os.Bundle;
import android.os.Message;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataMsr;
import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.selsano.post.client.util.Callback;
import hr.selsano.post.client.util.userFeedback.UserFeedback;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallbackMsrMessageHandler implements MsrMessageHandler {

	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	private final UserFeedback userFeedback;
	private Callback<TrackDataStringWrapper> callback;

	@Inject
	public CallbackMsrMessageHandler(UserFeedback userFeedback) { 
		this.userFeedback = userFeedback;
	}
	
	/**
	 * Replaces any earlier callback; passing null stops delivery.
	 */
	public void setCallback(Callback<TrackDataStringWrapper> callback) {
		this.callback = callback;
	}

	@Override
	public void showMsrData(Message msg) {

		// A missing track key gives a null array, which is passed on as-is.
		final Bundle bundle = msg.getData();
		final byte[] t1 = bundle.getByteArray("msr_track1");
		final byte[] t2 = bundle.getByteArray("msr_track2");
		final byte[] t3 = bundle.getByteArray("msr_track3");

		final TrackDataStringWrapper wrapper = new TrackDataStringWrapper(new TrackDataMsr(t1, t2, t3));
		logger.info("CallbackMsrMessage showMsrData ---> track data received");
		if(callback != null){
			callback.call(wrapper);
		}
	}

}
