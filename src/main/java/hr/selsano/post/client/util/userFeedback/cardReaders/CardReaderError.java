/*
 * Fallback reader that shows no UI. Requesting a read calls the callback at once, on the calling
 * thread, with a wrapper whose three pass-through track fields are all null. readCard does
 * nothing.
 */
package hr.selsano.post.client.util.userFeedback.cardReaders;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataPassThrough;
import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.CardReadEvent;

public class CardReaderError extends AbstractCardReader {

	public CardReaderError(Context context) {
		super(context);
	}

	@Override
	public void showDialog(final Predicate<TrackDataStringWrapper> function,
			Activity activity, Integer titleKey, Integer messageKey) {
		// Callers must handle null track parts here, unlike PassThroughCardReader, which puts
		// empty strings around the read data.
		function.apply(new TrackDataStringWrapper(new TrackDataPassThrough(null, null, null)));
	}

	@Override
	public void prepareCardRead(Predicate<TrackDataStringWrapper> closure, Activity activity, Integer titleKey, Integer messageKey, CardReadEvent error) {
		// Delegates so that both entry points yield the same empty read; the CardReadEvent is
		// ignored.
		showDialog(closure, activity, titleKey, messageKey);
	}

	@Override
	public void readCard(Predicate<TrackDataStringWrapper> closure, TextView paycardInput, Button confirmPaycard) {
		
	}
	
}
