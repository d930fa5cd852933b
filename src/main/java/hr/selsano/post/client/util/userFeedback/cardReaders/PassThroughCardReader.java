package hr.selsano.post.client.util.userFeedback.cardReaders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataPassThrough;
import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.CardReadEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads keyboard-emulating card readers: characters arrive as text in the field, and a trailing
 * newline marks the end of a read.
 */
public class PassThroughCardReader extends AbstractCardReader {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	private final LocaleStringFactory localeStringFactory;

	@Inject
	public PassThroughCardReader(Context context,
			LocaleStringFactory localeStringFactory) {
		super(context);
		this.localeStringFactory = localeStringFactory;
	}
	
	@Override
	public void showDialog(final Predicate<TrackDataStringWrapper> function, Activity activity, Integer titleKey, Integer messageKey) {
		
		String ok = localeStringFactory.fetchResource(android.R.string.ok);
		String cancel = localeStringFactory.fetchResource(android.R.string.cancel);
		String title = localeStringFactory.fetchResource(titleKey);
		String message = localeStringFactory.fetchResource(messageKey);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		
		final EditText cardData = new EditText(activity);
		// The password variation keeps track data masked, and the multi-line flag lets the ending
		// newline into the text.
		cardData.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
	    cardData.setOnTouchListener(new View.OnTouchListener() {
	           public boolean onTouch(View v, MotionEvent event) {
	                return true;      /* disabling the ability to type in the text manually */
	           }
	       });		
		
		builder.setView(cardData);
		
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Pressing OK delivers the data trimmed, as does a newline-terminated read from
				// the text watcher.
				final String enteredCardData = Optional.fromNullable(cardData.getText().toString()).or("");
				logger.info("CARD READER - ok");
				function.apply(new TrackDataStringWrapper(new TrackDataPassThrough("", enteredCardData.trim(), "")));
				dialog.dismiss();				
			}
		});
		
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
        final AlertDialog alertDialog = builder.create();
        // The keyboard is hidden before showing, since the field is meant only for reader input.
        RoboCustomActivity.hideKeyboardAlertDialog(alertDialog);
		alertDialog.show();
		// Buttons exist only after show(), so they are changed here and not on the builder.
		alertDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);	/* before card read, we have the OK button disabled */
		alertDialog.getButton(Dialog.BUTTON_POSITIVE).setText("");	/* OK button has no text until card data arrives */
		cardData.setOnLongClickListener(new View.OnLongClickListener() {	/* sets the long click on to reset the card data but only if there is something in the card data field */
			
			@Override
			public boolean onLongClick(View v) {
				if (cardData.getText().toString().equals("")) {
					return false;
				}
				cardData.setText("");
				alertDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);	/* after clearing the card data on long click, ok button is disabled */
				alertDialog.getButton(Dialog.BUTTON_POSITIVE).setText("");	/* OK button has no text until card data arrives */
				return true;
			}
		});
		
		cardData.addTextChangedListener(new TextWatcher() {	/* catches all the data from the external card reader */

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every change, so a trailing newline delivers the data and dismisses at
				// once, without waiting for OK.
				final String carData = s.toString();
				if (isPaycardIdValid(carData)) {	/* if the string ends with a new line character a regular expression can find */
					logger.info("CARD READER - new line");
					function.apply(new TrackDataStringWrapper(new TrackDataPassThrough("", carData.trim(), "")));
					alertDialog.dismiss();
				}
				// Seven or more characters count as a likely partial read, so OK becomes usable;
				// for example, 6 characters keep it disabled and 7 enable it.
				if (carData.length() >= 7) {
					alertDialog.getButton(Dialog.BUTTON_POSITIVE).setText(ok);
					alertDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(true);	/* show OK button a bit after the passthrough card reader recognizes a card */
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		changeDividerColor(alertDialog);
	}
	
	private boolean isPaycardIdValid(String paycardId) {
		// The regex is compiled on every call; "abc\n" matches and "abc" does not.
		Pattern p = Pattern.compile(".*?[\\n]$");    // the pattern (this means "ends with a new line")
		Matcher m = p.matcher(paycardId);
		return m.find();    // a trailing new line means the paycard has been read
	}
	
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
		showDialog(function, activity, titleKey, messageKey);
	}

	@Override
	public void readCard(Predicate<TrackDataStringWrapper> closure, TextView paycardInput, Button confirmPaycard) {
	}
	
}
