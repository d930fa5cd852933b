/*
 * Entry point for a card read. Each call takes a fresh reader from the injected Provider, gives it
 * the IntentFactory and starts prepareCardRead with the MSR title and message keys. The caller's
 * predicate is wrapped so the track data can be reversed in chunks, per the stored preference,
 * before the caller receives it.
 */
package hr.selsano.post.client.util.userFeedback.cardReaders;

import android.app.Activity;

import com.google.common.base.Predicate;
import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.selsano.post.client.R;
import hr.selsano.post.client.util.IntentFactory;
import hr.selsano.post.client.util.PosPreferences;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.CardReadEvent;

import javax.inject.Provider;

public class CardReader {

	@Inject
	public CardReader(Provider<AbstractCardReader> cardReaderFactoryProvider, IntentFactory intentFactory, PosPreferences posPreferences) {
		this.cardReaderFactoryProvider = cardReaderFactoryProvider;
		this.intentFactory = intentFactory;
		this.posPreferences = posPreferences;
	}

	private IntentFactory intentFactory;
	private PosPreferences posPreferences;
	protected Provider<AbstractCardReader> cardReaderFactoryProvider;

	/**
	 * error is forwarded unchanged to the reader. MonriPassThroughCardReader reads it; the
	 * dialog-based and error readers ignore it.
	 */
	public void readCard(final Predicate<TrackDataStringWrapper> function, Activity activity, CardReadEvent error) {
		AbstractCardReader abstractCardReader = cardReaderFactoryProvider.get();
		abstractCardReader.setIntentFactory(intentFactory);
		
		abstractCardReader.prepareCardRead(new Predicate<TrackDataStringWrapper>() {
			
			@Override
			public boolean apply(TrackDataStringWrapper trackDataStringWrapper) {
				final Integer reverseCardPartsNumber = posPreferences.getCardReaderReverseChunkSize();
				// A chunk size of 0 passes the data through as read. Any other value, for example
				// 4, hands the caller trackDataStringWrapper.reverse(4) instead.
				if (reverseCardPartsNumber.compareTo(0) == 0) {
					function.apply(trackDataStringWrapper);
				} else {
					function.apply(trackDataStringWrapper.reverse(reverseCardPartsNumber));
				}
				// The wrapper returns true whatever the caller's predicate returns.
				return true;
			}
		}, activity, R.string.msr_dialog_title, R.string.msr_dialog_message, error);
	}
}
