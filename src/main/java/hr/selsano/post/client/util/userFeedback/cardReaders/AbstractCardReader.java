/*
 * Base for the card-reader strategies. Subclasses implement showDialog, prepareCardRead and
 * readCard, while this class keeps the Context, checks NFC availability and hands read events to
 * the mobile payment screen. CardReader obtains a subclass, calls setIntentFactory and then calls
 * prepareCardRead.
 */
package hr.selsano.post.client.util.userFeedback.cardReaders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.selsano.post.client.ui.payments.MobilePaymentActivity;
import hr.selsano.post.client.util.IntentFactory;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.CardReadEvent;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractCardReader {

	/**
	 * This field is set only through setIntentFactory, not the constructor. nfcCardRead
	 * dereferences it, so the factory must be set before that method runs.
	 */
	private IntentFactory intentFactory;
	protected Context context;
	
	@Inject
	public AbstractCardReader(Context context) {
		this.context = context;
	}
	
	public void setIntentFactory(IntentFactory intentFactory) {
		this.intentFactory = intentFactory;
	}
	
	public abstract void showDialog(final Predicate<TrackDataStringWrapper> callback, Activity activity, Integer titleKey, Integer messageKey);
	public abstract void prepareCardRead(Predicate<TrackDataStringWrapper> callback, Activity activity, Integer titleKey, Integer messageKey, CardReadEvent error);
	public abstract void readCard(Predicate<TrackDataStringWrapper> callback, TextView paycardInput, Button confirmPaycard);
	
	/**
	 * Packs the event under the "event" extra and starts MobilePaymentActivity through the intent
	 * factory.
	 */
	protected void nfcCardRead(CardReadEvent event) {
		Map<String, Object> extras = new HashMap<>();
		extras.put("event", event);
		Intent intent = intentFactory.createIntentParametrized(MobilePaymentActivity.class, extras);
		intentFactory.startActivityFromIntent(intent);
	}
	
	public Boolean isNfcAvailable() {
		NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
	    NfcAdapter adapter = manager.getDefaultAdapter();
		// The condition short-circuits: on a device without NFC the static lookup returns null, so
		// isEnabled is never reached. The result is true only when an adapter exists and is
		// switched on.
		return NfcAdapter.getDefaultAdapter(context) != null && adapter.isEnabled();
	}	
	
}
