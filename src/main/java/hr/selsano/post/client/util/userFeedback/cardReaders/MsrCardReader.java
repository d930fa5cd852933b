/*
 * Drives a magnetic-stripe read through an InfoMsrHandler. showDialog opens a cancellable prompt,
 * attaches the handler to the shared CallbackMsrMessageHandler and starts the device search; the
 * registered callback then delivers the track data, disconnects and closes the prompt. The
 * handlers and preferences arrive by setter injection after construction, so they are still null
 * inside the constructor. prepareCardRead only opens this dialog, and readCard does nothing.
 */
package hr.selsano.post.client.util.userFeedback.cardReaders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputType;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.selsano.post.client.R;
import hr.selsano.post.client.util.Callback;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.PosPreferences;
import hr.selsano.post.client.util.print.msr.CallbackMsrMessageHandler;
import hr.selsano.post.client.util.print.msr.InfoMsrHandler;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.CardReadEvent;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MsrCardReader extends AbstractCardReader {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Shared with msrHandler through setMsrMessageHandler. Each showDialog replaces its callback,
	 * so only the latest dialog's predicate receives reads.
	 */
	private CallbackMsrMessageHandler callbackMsrMessageHandler;
	private InfoMsrHandler msrHandler;
	private PosPreferences posPreferences;

	private final LocaleStringFactory localeStringFactory;

	@Inject
	public MsrCardReader(Context context,
			LocaleStringFactory localeStringFactory) {
		super(context);
		this.localeStringFactory = localeStringFactory;
	}
	
	@Inject
	public void setMsrHandler(InfoMsrHandler msrHandler) {
		this.msrHandler = msrHandler;
	}
	
	@Inject
	public void setPosPreferences(PosPreferences posPreferences) {
		this.posPreferences = posPreferences;
	}

	@Inject
	public void setCallbackMsrMessageHandler(CallbackMsrMessageHandler callbackMsrMessageHandler) {
		this.callbackMsrMessageHandler = callbackMsrMessageHandler;
	}
	
	@Override
	public void showDialog(final Predicate<TrackDataStringWrapper> function, Activity activity, Integer titleKey, Integer messageKey) {
		String cancel = localeStringFactory.fetchResource(android.R.string.cancel);
		String title = localeStringFactory.fetchResource(titleKey);
		String message = localeStringFactory.fetchResource(messageKey);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		// The field is disabled, unfocusable and has no raw input type, so it never accepts
		// keystrokes and serves only as the dialog's body view.
		final EditText hiddenInput = new EditText(activity);
		hiddenInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		hiddenInput.setRawInputType(InputType.TYPE_NULL);
		hiddenInput.setFocusable(false);
		hiddenInput.setEnabled(false);
		builder.setView(hiddenInput);
		// Both this button and the cancel listener below disconnect the reader, so cancelling with
		// back or an outside tap releases the reader just as the Cancel button does.
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				msrHandler.discomnect();
				dialog.dismiss();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				msrHandler.discomnect();
			}
		});

        final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		// This must follow show(), because the dialog's buttons exist only once it is shown.
		// Making Cancel unfocusable keeps focus away from it.
		alertDialog.getButton(Dialog.BUTTON_NEGATIVE).setFocusable(false);
		
		
		msrHandler.setMsrMessageHandler(callbackMsrMessageHandler);
		msrHandler.create();
		msrHandler.findBluetoothPrinters();
		callbackMsrMessageHandler.setCallback(new Callback<TrackDataStringWrapper>() {
			
			@Override
			public void call(TrackDataStringWrapper paycardId) {
				logger.info("Paycard read");
				// The caller's predicate runs before disconnect and dismiss, so it receives the
				// data while the dialog is still open.
				function.apply(paycardId);
				msrHandler.discomnect();
				alertDialog.dismiss();
			}
		});
		changeDividerColor(alertDialog);
	}
	
	/**
	 * Tints the platform's alertTitle text and titleDivider view, looking their ids up by name in
	 * the "android" package. If a name is absent, getIdentifier returns 0 and findViewById returns
	 * null. The resulting NullPointerException is caught and printed, so the dialog keeps its
	 * default colours and stays usable.
	 */
	private AlertDialog changeDividerColor(AlertDialog alertDialog){
		int dividerId = 0;
		try{
			int dividerColor = 0;
			Context context = alertDialog.getContext();
			Resources resources = context.getResources();
			dividerColor = resources.getColor(R.color.SelsaNoHead); 	
			String packageName = "android";
			String titleString = "alertTitle";
			int alertTitleId = resources.getIdentifier(titleString,"id",packageName);
	        Window window = alertDialog.getWindow();
			TextView title = (TextView)window.getDecorView().findViewById(alertTitleId);
			title.setTextColor(dividerColor);
	    	String dividerString = "titleDivider";
	        dividerId = resources.getIdentifier(dividerString, "id", packageName);
	        window.getDecorView().findViewById(dividerId).setBackgroundColor(dividerColor); 
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return alertDialog;
	}
	
	@Override
	public void prepareCardRead(final Predicate<TrackDataStringWrapper> function, Activity activity, Integer titleKey, Integer messageKey, CardReadEvent error) {
		// The CardReadEvent is ignored; every read goes through the dialog.
		showDialog(function, activity, titleKey, messageKey);
	}

	@Override
	public void readCard(Predicate<TrackDataStringWrapper> closure, TextView paycardInput, Button confirmPaycard) {
	}

}
