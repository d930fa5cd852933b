/*
 * Shows the user-facing messages and input prompts for one Android activity: alerts, yes/no
 * choices, item lists, a date picker, toasts, and dialogs for entering numbers, text or
 * card-reader data. The UserFeedback message methods check that the activity is not finishing
 * before they delegate to the public show* builders; the show* methods themselves build and show
 * without that check. Labels come from the injected LocaleStringFactory, and most dialogs are
 * shown first and then passed to changeDividerColor, which recolours the title and divider once
 * the dialog's views exist. Input dialogs report their result through a Guava Predicate whose
 * return value is ignored, and they return the AlertDialog so callers can dismiss it.
 */
package hr.selsano.post.client.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.Displayable;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.inject.ContextSingleton;
import roboguice.util.Strings;

/**
 * The default implementation of the UI (user interface) interaction.
 */
@ContextSingleton
public class DefaultUserFeedback implements UserFeedback {

	@Inject
	public DefaultUserFeedback(Context context,
			LocaleStringFactory localeStringFactory) {
		this.context = context;
		this.localeStringFactory = localeStringFactory;
	}
	
	/**
	 * getClass() gives the runtime class, so a subclass logs under its own name.
	 */
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Must be an Activity, because getActivity casts it and every guarded method calls
	 * getActivity.
	 */
	private final Context context;
	
	/**
	 * The cast throws ClassCastException if the injected context is not an Activity, for example
	 * an application context.
	 */
	private Activity getActivity(){
		return (Activity)context;
	}

	private final LocaleStringFactory localeStringFactory;

	@Override
	public void alert(String message) {
		// Showing a dialog on a finishing activity can fail because its window is going away, so
		// the request is silently dropped instead.
		if (getActivity().isFinishing() == false){
			// Uses the same error label as error(), so alert and error produce identical dialogs.
			showPopup(context, message, localeStringFactory
					.fetchResource(R.string.error_label));
		}
	}

	@Override
	public void success(String message) {
		if (getActivity().isFinishing() == false){
			showPopup(context, message, localeStringFactory
					.fetchResource(R.string.success_label));
		}
	}

	@Override
	public void error(String message) {
		if (getActivity().isFinishing() == false){
			showPopup(context, message, localeStringFactory
					.fetchResource(R.string.error_label));
		}
	}

	@Override
	public void info(String message) {
		if (getActivity().isFinishing() == false){
			showPopup(context, message, localeStringFactory
					.fetchResource(R.string.info_label));
		}
	}

	@Override
	public void dialog(String message, DialogInterface.OnClickListener onClickListener) {
		if (getActivity().isFinishing() == false){
			// Only the Yes button runs the listener; No just closes the dialog.
			showDialogChoice(context, message, onClickListener);
		}
	}

	@Override
	public <T extends Displayable> void listDialog(List<T> data, DialogInterface.OnClickListener onClickListener) {
		if (getActivity().isFinishing() == false){
			showDialogList(context, data, onClickListener);
		}
	}
	
	@Override
	public <T extends Collection<E>,E> void listUnrestrictedDialog(T data, DialogInterface.OnClickListener onClickListener) {
		if (getActivity().isFinishing() == false){
			showUnrestrictedDialogList(context, data, onClickListener);
		}
	}
	
	@Override
	public void calendar(Calendar calendar, DatePickerDialog.OnDateSetListener callBack) {
		if (getActivity().isFinishing() == false){
			// Throws NullPointerException before any dialog is created if no callback is given.
			Preconditions.checkNotNull(callBack, "Calendar callback is NULL!");
			Preconditions.checkNotNull(calendar.get(Calendar.YEAR), "Calendar YEAR callback is NULL!");
			Preconditions.checkNotNull(calendar.get(Calendar.MONTH), "Calendar MONTH callback is NULL!");
			Preconditions.checkNotNull(calendar.get(Calendar.DAY_OF_MONTH), "Calendar DAY callback is NULL!");
			// Calendar.MONTH is zero-based, as DatePickerDialog expects, so 5 March passes year,
			// 2, 5 without adjustment.
			DatePickerDialog datePickerDialog = new DatePickerDialog(context, callBack, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.show();
		}
	}

	@Override
	public void longToast(String message) {
		if (getActivity().isFinishing() == false){
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void shortToast(String message) {
		if (getActivity().isFinishing() == false){
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Has an empty body, so the message is discarded and nothing is shown.
	 */
	@Override
	public void successNotification(String message) {
	}

	/**
	 * Recolours the title text and title divider using framework ids looked up by name; it must
	 * run after show(), because before that the decor view has no such children. If either id is
	 * absent, findViewById returns null, the resulting exception is caught and printed, and the
	 * dialog is returned with whatever was already recoloured.
	 */
	private AlertDialog changeDividerColor(AlertDialog dialog) {
		try {
			Resources r = dialog.getContext().getResources();
			int IstraScarletMain =  r.getColor(R.color.SelsaNoHead);
			// Font color
			int alertTitleId = r.getIdentifier("alertTitle", "id", "android");
		    TextView alertTitle = (TextView) dialog.getWindow().getDecorView().findViewById(alertTitleId);
		    alertTitle.setTextColor(IstraScarletMain); // change title text color

		    // divider color
		    int titleDividerId = r.getIdentifier("titleDivider",  "id", "android");
		    View titleDivider = dialog.getWindow().getDecorView().findViewById(titleDividerId);
		    titleDivider.setBackgroundColor(IstraScarletMain); 
		}
		catch (Exception ex) { ex.printStackTrace(); }
		
		return dialog;
	}
	
	/**
	 * Unlike changeDividerColor, this only recolours the divider, leaves the title text alone and
	 * skips the change when the divider view is not found, instead of relying on a caught
	 * exception.
	 */
	public static void brandAlertDialog(AlertDialog dialog) {
		Resources r = dialog.getContext().getResources();
	    int titleDividerId = r.getIdentifier("titleDivider",  "id", "android");
	    View titleDivider = dialog.findViewById(titleDividerId);
	    if(titleDivider != null){
		    titleDivider.setBackgroundColor(r.getColor(R.color.SelsaNoHead)); 
	    }
	}

	public void showPopup(Context context, String alertText, String title) {

		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(alertText).create();
		String button = localeStringFactory.fetchResource(android.R.string.ok);
		// The listener does nothing; the button press alone dismisses the dialog.
		alertDialog.setButton(button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		// Shown before recolouring, because changeDividerColor needs the dialog's views to exist.
		alertDialog.show();
		// set alert dialog divider color
		changeDividerColor(alertDialog);

	}

	public AlertDialog showDialogChoice(Context context, String message, DialogInterface.OnClickListener onClickListener) {
		String positiveButton = localeStringFactory.fetchResource(android.R.string.yes);
		String negativeButton = localeStringFactory.fetchResource(android.R.string.no);
		// Not cancelable, so Back or a tap outside does not close it; the user must choose Yes or
		// No.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
				.setPositiveButton(positiveButton, onClickListener)
				.setNegativeButton(negativeButton, null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		return changeDividerColor(alertDialog);
	}

	public <T extends Displayable> AlertDialog showDialogList(Context context, List<T> data, DialogInterface.OnClickListener onClickListener) {
		String title = localeStringFactory.fetchResource(R.string.select_item);
		String cancel = localeStringFactory.fetchResource(android.R.string.cancel);
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
		builderSingle.setTitle(title);
		// ArrayAdapter shows each item's toString() in a single-choice row layout.
		final ArrayAdapter<T> arrayAdapter = new ArrayAdapter<T>(context, android.R.layout.select_dialog_singlechoice);
		for (T t : data) {
			arrayAdapter.add(t);
		}
		builderSingle.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The listener's which argument is the item's position in data, so callers can index back
		// into the same list.
		builderSingle.setAdapter(arrayAdapter, onClickListener);
		
		AlertDialog alertDialog = builderSingle.create();
		alertDialog.show();
		return changeDividerColor(alertDialog);
	}

	public <T> AlertDialog showUnrestrictedDialogList(Context context, Collection<T> data, DialogInterface.OnClickListener onClickListener) {
		String title = localeStringFactory.fetchResource(R.string.select_item);
		String cancel = localeStringFactory.fetchResource(android.R.string.cancel);
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
		builderSingle.setTitle(title);
		// Accepts any element type and uses plain item rows; positions follow the collection's
		// iteration order, so callers need a stable order to map which back to an element.
		final ArrayAdapter<T> arrayAdapter = new ArrayAdapter<T>(context, android.R.layout.select_dialog_item);
		for (T t : data) {
			arrayAdapter.add(t);
		}
		builderSingle.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builderSingle.setAdapter(arrayAdapter, onClickListener);
		AlertDialog alertDialog = builderSingle.create();
		alertDialog.show();
		return changeDividerColor(alertDialog);
	}

	@Override
	public AlertDialog showQuantitySelectorDialog(final Predicate<Double> callback) {
		String okLabel = localeStringFactory.fetchResource(android.R.string.ok);
		String cancelLabel = localeStringFactory.fetchResource(android.R.string.cancel);
		String alertTitle = localeStringFactory.fetchResource(R.string.quantity_dialog_title);
		String alertMessage = localeStringFactory.fetchResource(R.string.quantity_dialog_message);

		AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
		builderSingle.setTitle(alertTitle);
		builderSingle.setMessage(alertMessage);

		final EditText input = new EditText(context);

		// signed decimal number input
		input.setInputType(12290);
		// Caps the entry at 10 characters.
		input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		
		input.setFocusable(true);
		input.setEnabled(true);
		input.setText("");
		
		// The cursor is hidden, so the user sees only the typed value.
		input.setCursorVisible(false);
		
		// Set after the input type, this listener restricts keys to digits and a decimal point
		// without a sign.
		input.setKeyListener(new DigitsKeyListener(false, true));
		builderSingle.setView(input);

		builderSingle.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				RoboCustomActivity.hideKeyboard(context, input);
				// toString() on the field's text gives an empty string rather than null, so an
				// empty field is caught by the isEmpty check below. For example, "2.5" reports 2.5
				// and "" reports 1.0.
				String inputValue = Optional.fromNullable(input.getText().toString()).or("1");
				if (Strings.isEmpty(inputValue)){
					callback.apply(1.0);
				} else {
					// Input such as a lone "." cannot be parsed and is treated
					// like an empty field, which reports 1.0.
					Double quantity;
					try {
						quantity = Double.parseDouble(inputValue);
					} catch (NumberFormatException e) {
						quantity = 1.0;
					}
					callback.apply(quantity);
				}
			}
		});
		
		builderSingle.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				RoboCustomActivity.hideKeyboard(context, input);
				dialog.dismiss();
			}
		});

		
		AlertDialog alertDialog = builderSingle.create();
		// Called on the created dialog before show().
		RoboCustomActivity.showKeyboardAlertDialog(alertDialog);
		alertDialog.show();
		
		return changeDividerColor(alertDialog);
	}


	@Override
	public AlertDialog showTableSelectorDialog(final Predicate<Integer> callback) {
		String okLabel = localeStringFactory.fetchResource(android.R.string.ok);
		String cancelLabel = localeStringFactory.fetchResource(android.R.string.cancel);
		String alertTitle = localeStringFactory.fetchResource(R.string.table_dialog_title);
		String alertMessage = localeStringFactory.fetchResource(R.string.table_dialog_message);

		AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
		builderSingle.setTitle(alertTitle);
		builderSingle.setMessage(alertMessage);

		final EditText input = new EditText(context);

		// plain number input
		input.setInputType(2);
		
		input.setFocusable(true);
		input.setEnabled(true);
		input.setText("");
		
		// Six characters at most keeps any digit string within int range, at most 999999, for
		// parseInt below.
		input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		builderSingle.setView(input);

		builderSingle.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				RoboCustomActivity.hideKeyboard(context, input);

				// An empty field reports table 0; "12" reports 12.
				String inputValue = Optional.fromNullable(input.getText().toString()).or("0");
				if (Strings.isEmpty(inputValue)){
					callback.apply(0);
				} else {
					Integer tableNumber = Integer.parseInt(inputValue);
					callback.apply(tableNumber);
				}
			}
		});
		
		builderSingle.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Unlike the quantity dialog, Cancel here dismisses without hiding the keyboard.
				dialog.dismiss();
			}
		});

		
		AlertDialog alertDialog = builderSingle.create();
		RoboCustomActivity.showKeyboardAlertDialog(alertDialog);
		alertDialog.show();
		
		return changeDividerColor(alertDialog);
	}


	@Override
	public AlertDialog showBluetoothDeviceDialog( Set<BluetoothDevice> pairedDevices , 
										final Predicate<String> macAddressCallback ) {
		
		// Addresses are copied in the set's iteration order, so a row's position maps straight to
		// its address.
		final String items[] = new String[pairedDevices.size()];
		int i = 0;
        for (BluetoothDevice device : pairedDevices) {
        	items[i++] = device.getAddress();
        };
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		// The title is a fixed English string, not a localized resource.
		builder.setTitle("Paired Bluetooth printers");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			/** passes the MAC address of the selected device to the callback */
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row's position in items; this dialog has no cancel button,
				// so it closes by tap or Back.
				String macAddress = items[which];
				Log.i("Printer MAC", macAddress);
				macAddressCallback.apply(macAddress);
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

		return changeDividerColor(alertDialog);
	}


	@Override
	public AlertDialog showCardReaderDialog(final Predicate<String> callback, Integer titleKey, Integer messageKey) {
		String okLabel = localeStringFactory.fetchResource(android.R.string.ok);
		String cancelLabel = localeStringFactory.fetchResource(android.R.string.cancel);
		String alertTitle = localeStringFactory.fetchResource(titleKey);
		String alertMessage = localeStringFactory.fetchResource(messageKey);

		AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
		builderSingle.setTitle(alertTitle);
		builderSingle.setMessage(alertMessage);

		final EditText cardData = new EditText(context);

		// The password variation masks the reader's output in the field.
		cardData.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		// setRawInputType changes only the content type, so the masking set just above stays in
		// place while no input type is requested from the keyboard.
		cardData.setRawInputType(InputType.TYPE_NULL);
		
		builderSingle.setView(cardData);

		builderSingle.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				String inputValue = Optional.fromNullable(cardData.getText().toString()).or("");
				logger.info("CARD READER - ok");
				callback.apply(inputValue.trim());
			}
		});
		
		builderSingle.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		
		final AlertDialog alertDialog = builderSingle.create();
		alertDialog.show();
		// getButton returns the button only once the dialog is shown, so these calls must follow
		// show(); OK starts disabled and blank until enough data arrives.
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("");
		
		cardData.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// A long press on a non-empty field clears it and hides OK again; returning true
				// consumes the press, while an empty field lets the default long-press handling
				// run.
				if (!cardData.getText().toString().equals("")) {
					cardData.setText("");
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("");
					return true;
				} else {
					return false;
				}
			}
		});
		
		// Writes the device-wide show-password system setting, not a per-dialog option, so the
		// change outlives this dialog.
		Settings.System.putInt(context.getContentResolver(), Settings.System.SHOW_PASSWORD, 0);

		cardData.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String inputValue = s.toString();
				// A reader that ends its data with a newline completes the entry as soon as that
				// newline is typed.
				boolean valid = isPaycardIdValid(inputValue);
				if(valid) {
					logger.info("CARD READER - new line");
					// This path passes the raw text with its trailing newline, whereas the OK
					// button passes trimmed text.
					callback.apply(inputValue);
					alertDialog.dismiss();
				}

				 // Seven or more characters enable OK even without a newline: "1234567" enables
				 // it, "123456" does not.
				 if(inputValue.length() >= 7){
					 alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(okLabel);
					 alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
				 }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		return changeDividerColor(alertDialog);
	}
	
	private boolean isPaycardIdValid(String paycardId) {
		// Without MULTILINE, $ matches only at the end of the text, so "1234\n" matches but
		// "12\n34" does not.
		Pattern cardValuePattern = Pattern.compile(".*?[\\n]$");
		Matcher cardValueMatcher = cardValuePattern.matcher(paycardId);
		return cardValueMatcher.find();
	}

	@Override
	public AlertDialog showPaycardDialog(final Predicate<String> callback) {
		String okLabel = localeStringFactory.fetchResource(android.R.string.ok);
		String cancelLabel = localeStringFactory.fetchResource(android.R.string.cancel);
		String alertTitle = localeStringFactory.fetchResource(R.string.msr_dialog_title);
		String alertMessage = localeStringFactory.fetchResource(R.string.msr_dialog_message);

		AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
		builderSingle.setTitle(alertTitle);
		builderSingle.setMessage(alertMessage);

		final EditText input = new EditText(context);

		builderSingle.setView(input);
		input.setText("");
		// With no input type, the soft keyboard is not requested, so text must come from a
		// hardware source such as a card reader.
		input.setInputType(InputType.TYPE_NULL);

		builderSingle.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				String inputValue = Optional.fromNullable(input.getText().toString()).or("");
				// Trims surrounding whitespace, including any trailing newline, before reporting;
				// an empty field reports "".
				callback.apply(inputValue.trim());
			}
		});
		
		builderSingle.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = builderSingle.create();
		alertDialog.show();
		return changeDividerColor(alertDialog);
	}

	@Override
	public AlertDialog showNewCommentDialog(final Predicate<String> callback) {
		String okLabel = localeStringFactory
				.fetchResource(android.R.string.ok);
		String cancelLabel = localeStringFactory
				.fetchResource(android.R.string.cancel);
		String alertTitle = localeStringFactory
				.fetchResource(R.string.new_comment_dialog_title);
		String alertMessage = localeStringFactory
				.fetchResource(R.string.new_comment_dialog_message);

		AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
		builderSingle.setTitle(alertTitle);
		builderSingle.setMessage(alertMessage);

		final EditText input = new EditText(context);

		input.setRawInputType(InputType.TYPE_CLASS_TEXT);
		input.setFocusable(true);
		input.setEnabled(true);
		input.setText("");
		// Comments are limited to 200 characters.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
		builderSingle.setView(input);

		builderSingle.setPositiveButton(okLabel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						RoboCustomActivity.hideKeyboard(context, input);
						String inputValue = Optional.fromNullable(
								input.getText().toString()).or("");
						// The trimmed text is passed through even when empty, so the callback must
						// handle "".
						callback.apply(inputValue.trim());
					}
				});
		builderSingle.setNegativeButton(cancelLabel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = builderSingle.create();
		RoboCustomActivity.showKeyboardAlertDialog(alertDialog);
		alertDialog.show();
		 
		return changeDividerColor(alertDialog);
	}

}
