/*
 * Reader for reads that already happened elsewhere. prepareCardRead shows nothing and passes the
 * card id carried by the CardReadEvent straight to the callback, on the calling thread. showDialog
 * and readCard are empty, so the event is this reader's only input.
 */
package hr.selsano.post.client.util.userFeedback.cardReaders;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.CardReadEvent;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonriPassThroughCardReader extends AbstractCardReader {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	@Inject
	public MonriPassThroughCardReader(Context context) {
		super(context);
	}
	
	@Override
	public void showDialog(final Predicate<TrackDataStringWrapper> function, Activity activity, Integer titleKey, Integer messageKey) {
		
	}

	@Override
	public void prepareCardRead(final Predicate<TrackDataStringWrapper> function, Activity activity, Integer titleKey, Integer messageKey, CardReadEvent error) {
		// The event must be non-null, because it is dereferenced without a check. Whatever
		// getCardId returns reaches the callback as is.
		function.apply(error.getCardId());
	}

	@Override
	public void readCard(Predicate<TrackDataStringWrapper> closure, TextView paycardInput, Button confirmPaycard) {
	}

}
