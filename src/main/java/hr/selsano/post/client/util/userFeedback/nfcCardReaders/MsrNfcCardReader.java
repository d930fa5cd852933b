/*
 * Hands card data from an MSR handler to the caller's predicate. readCard locks the text view
 * against input and hides the OK button. It then attaches the injected CallbackMsrMessageHandler
 * to the injected InfoMsrHandler, starts the handler and its Bluetooth printer search, and
 * installs a callback that applies the predicate and then disconnects. Both handlers arrive by
 * setter injection after construction, so readCard may run only once both setters have been
 * called. prepareCardRead passes the event to the superclass nfcCardRead, and showDialog does
 * nothing.
 */
package hr.selsano.post.client.util.userFeedback.nfcCardReaders;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.selsano.post.client.util.Callback;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.print.msr.CallbackMsrMessageHandler;
import hr.selsano.post.client.util.print.msr.InfoMsrHandler;
import hr.selsano.post.client.util.userFeedback.cardReaders.AbstractCardReader;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.CardReadEvent;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MsrNfcCardReader  extends AbstractCardReader {
    // logger
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
    // msr handler
    private InfoMsrHandler msrHandler;
    // callback msr message handler 
    private CallbackMsrMessageHandler callbackMsrMessageHandler; 
    // locale string factory
    private final LocaleStringFactory localeStringFactory;

    
    /**
     * MSR paycard reader constructor
     * @param localeStringFactory 
     * @param context
     */
    @Inject
    public MsrNfcCardReader(LocaleStringFactory localeStringFactory, Context context) {
	super(context);
	this.localeStringFactory = localeStringFactory;
    }
    
    @Inject
    public void setMsrHandler(InfoMsrHandler msrHandler) {
	// Null until this injection runs; readCard dereferences it straight away.
	this.msrHandler = msrHandler;
    }

    @Inject
    public void setCallbackMsrMessageHandler(CallbackMsrMessageHandler callbackMsrMessageHandler) {
	// readCard replaces this handler's callback on every call, so only the most recent predicate
	// is notified.
	this.callbackMsrMessageHandler = callbackMsrMessageHandler;
    }

    /**
     * Read card
     * @param callback
     * @param cardData
     * @param okButton
     */
    @Override
    public void readCard(final Predicate<TrackDataStringWrapper> callback, TextView cardData, Button okButton) {
	
	// Adding the flags matches OR-ing them, because these Android constants use separate bits; the
	// password variation masks whatever the view shows.
	cardData.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD+InputType.TYPE_CLASS_TEXT); // password (hidden)
	// Sets the raw type without undoing the password transformation above, so text stays masked
	// while no soft keyboard input type is offered.
	cardData.setRawInputType(InputType.TYPE_NULL); // hides on screen keyboard
	cardData.setFocusable(false); //Disable focusability for view
	// With the view unfocusable and disabled, card data can only come through the MSR callback,
	// not by typing.
	cardData.setEnabled(false); // Disable view for ongoing events
	
	// There is no manual confirmation; the read completes only when the callback fires.
	okButton.setVisibility(View.GONE);
	// print setup
	msrHandler.setMsrMessageHandler(callbackMsrMessageHandler);
	msrHandler.create();
  	msrHandler.findBluetoothPrinters();
  	
  	
  	// Each read applies the caller's predicate, ignoring its boolean result, and then disconnects
  	// the handler; the next readCard call sets it up again.
  	callbackMsrMessageHandler.setCallback(new Callback<TrackDataStringWrapper>() {
	    @Override
	    public void call(TrackDataStringWrapper event) {
		logger.info("Paycard read --> "+event);
		// apply
		callback.apply(event);
		// Runs only after apply returns, so if the predicate throws, the handler is not
		// disconnected.
		msrHandler.discomnect();

	    }
	});
    }

    @Override
    public void prepareCardRead(Predicate<TrackDataStringWrapper> predicate,
	    Activity sourceActivity, final Integer canceled, final Integer error, CardReadEvent cardEvent) {
	// Only the event is passed on; the predicate, activity and result codes are not used here.
	nfcCardRead(cardEvent);
	
    }

    /**
     * Empty, so this reader shows no dialog.
     */
    @Override
    public void showDialog(Predicate<TrackDataStringWrapper> predicate,
	    Activity sourceActivity, final Integer canceled, final Integer error) {
	
    }
}
