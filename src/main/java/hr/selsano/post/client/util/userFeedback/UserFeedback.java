/*
 * Declares the client's contract for user feedback: toasts, message dialogs, list pickers,
 * Bluetooth device choice, numeric and text entry, table and order setup, and card reading. Most
 * notifications come in pairs that take either a ready String or an Integer resource key. The
 * richer prompts hand the user's choice back through a Guava Predicate or a DialogInterface
 * listener rather than a return value. Methods that return an AlertDialog give the caller the
 * dialog object. The nested UiFeedbackFactory is a separate, smaller contract for a popup and a
 * choice dialog bound to an explicit Context.
 */
package hr.selsano.post.client.util.userFeedback;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.OrderTable;
import hr.taltalix.pos.domain.commons.Table;
import hr.taltalix.pos.domain.commons.TableSharing;
import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.selsano.post.client.util.paycardinfo.DataInfo;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface UserFeedback {

	/**
	 * As an interface field this is implicitly public, static and final, so every implementation
	 * and caller reads the same boxed Boolean value.
	 */
	Boolean DIALOG_POSITIVE_BUTTON_FIRST = true;
	
	void shortToast(String msg);
	
	void longToast(String msg);
	
	/**
	 * Here and in the other key-taking overloads, the Integer is a resource key for the message
	 * text, and it is paired with the Throwable being reported.
	 */
	void longToast(Throwable t, Integer key);
	
	void uncancellableDialog(String msg, DialogInterface.OnClickListener listener);

	void dialog(String message, DialogInterface.OnClickListener listener);
	
	/**
	 * This overload has separate listeners for the two outcomes, where the single-listener form
	 * above has only one.
	 */
	void dialog(String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener);
	
	/**
	 * The widest dialog overload adds a title and a custom button label on top of the two
	 * listeners.
	 */
	void dialog(String message, String title, String buttonText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener);
	
	/**
	 * Shows information message in user notification 
	 * @param	message on user message activity (DIALOG)
	 */
	void info(String message);
	/**
	 * Key-based variant of info; error and alert below follow the same String-or-key split.
	 */
	void info(Integer key);
	
	/**
	 * Shows information message in user notification 
	 * @param	message on user message
	 * @param	listener click listener
	 */
	void info(String message, DialogInterface.OnClickListener listener);
	
	/**
	 * Shows success message in user notification
	 * @param	message on user message
	 */
	void success(String message);
	
	/**
	 * Shows error message in user notification
	 * @param	message on user message
	 */
	void error(String message);
	void error(Throwable t, Integer errorMessageKey);
	/**
	 * Adds a listener to the Throwable and key, so the caller can react to the dialog's button
	 * instead of only showing the error.
	 */
	void error(Throwable t, Integer errorMessageKey, DialogInterface.OnClickListener listener);
	void error(Integer key);

	void alert(String message);	
	void alert(Integer miscWarningsKey);

	/** 
	 * @param items - collection of items to be displayed
	 * @param titleCode - dialog title key
	 * @param itemsFilter - predicate function that is invoked during user selection
	 */
	<T> void listFilterableDialog(Collection<T> items, Integer titleCode, Predicate<T> itemsFilter);
	<T> void listFilterableDialog(Collection<T> items, Integer titleCode, Boolean showSearch, Predicate<T> itemFilter);
	<T> void listFilterableDialog(Collection<T> items, Integer titleCode, Boolean showSearch, String text, Predicate<T> itemFilter);
	<T> void listFilterableDialog(Collection<T> items, Integer titleCode, Boolean showSearch, boolean multiSelect, Predicate<T> itemFilter);
	<T> void listFilterableDialog(Collection<T> items, Boolean showSearch, Predicate<T> itemFilter, Predicate<String> textFilter);
	<T> void listFilterableDialog(Collection<T> items, Boolean showSearch, Boolean multiSelect, Predicate<T> itemFilter, Predicate<String> textFilter);
	
	<T extends Collection<E>, E> void listUnrestrictedDialog(T data, DialogInterface.OnClickListener onClickListener, Integer buttonLabelKey, DialogInterface.OnClickListener listener);
	<T extends Collection<E>, E> void listUnrestrictedDialog(T data, Integer titleCode, DialogInterface.OnClickListener listener);
	<T extends Collection<E>, E> void listUnrestrictedDialog(T data, DialogInterface.OnClickListener listener);
	
	/**
	 * The Set result matches the parameter of the second showBluetoothDeviceDialog overload, so a
	 * caller can discover devices first and then offer that set for selection.
	 */
	Set<BluetoothDevice> discoverDevices();
	/**
	 * Without an explicit device set, the selection is reported as a BluetoothDeviceWrapper rather
	 * than a String.
	 */
	AlertDialog showBluetoothDeviceDialog(Predicate<BluetoothDeviceWrapper> function);
	AlertDialog showBluetoothDeviceDialog(Set<BluetoothDevice> bluetoothDevices, Predicate<String> function); 
	/**
	 * Title and message arrive as resource keys and text as a preset String; the entered text is
	 * delivered to the Predicate<String>.
	 */
	AlertDialog showEnterPasswordDialog(Boolean showCancel, Integer titleCode, Integer messageCode, String text, Predicate<String> function);
	void receiptInfo(String message, Integer methodCode);
	/**
	 * decimals bounds the number of fraction digits accepted; the chosen amount is delivered to
	 * the predicate as a BigDecimal.
	 */
	AlertDialog showNumberSeletorDialog(final Predicate<BigDecimal> paymentAmountFunction, BigDecimal oldValue, String titleMessage, String msg, Integer decimals, String hint);
	
	/**
	 * Order parameters come back through three separate callbacks: one taking the OrderTable, one
	 * the guest count, and a final Integer finalizer. The recall arguments carry earlier values,
	 * and the Boolean flags accompany each part.
	 */
	AlertDialog showCreateOrderParamsDialog(List<Table> tables, Boolean tableVisibility, Boolean tableOrderParam, OrderTable recallOrderTable, Predicate<OrderTable> tableCallback, Boolean noOfGuestVisibility, 
			Integer recallNrofGuest, Predicate<Integer> nrOfGuestsCallback, Predicate<Integer> finalizer);
	void showTableSelectorDialog(List<Table> tables, String title, Boolean showCancel, Boolean showSearch, Predicate<OrderTable> tablePredicate);
	/**
	 * Takes an explicit Context, unlike most methods of the interface.
	 */
	AlertDialog showTableSharingOrdersDialog(Context context, OrderTable mainTable, List<TableSharing> tableSharings, Boolean loadMainTable);
	
	/**
	 * Base form of the quantity selector; the overloads further down add a minimal-consume
	 * caption, a minimal quantity and a permitted decimal count.
	 */
	AlertDialog showQuantitySelectorDialog(Predicate<BigDecimal> orderingPredicate);
	AlertDialog showPriceSelectorDialog(Predicate<BigDecimal> pricePredicate);
	AlertDialog showNumberOfGuestsSelectorDialog(Predicate<Integer> ordersGuestsPredicateGuests, String currency, Boolean showTables);
	AlertDialog showNewCommentDialog(Predicate<String> predicate);
	
	/**
	 * Date selection reports through the platform DatePickerDialog listener rather than a
	 * Predicate.
	 */
	void calendar(Calendar selectedCalendarDate, DatePickerDialog.OnDateSetListener listener);
	AlertDialog showQuantitySelectorDialog(Predicate<BigDecimal> orderingPredicate, String minimalConsumeCaption);
	AlertDialog showQuantitySelectorDialog(Predicate<BigDecimal> orderingPredicate, BigDecimal minimalConsumeQuantity, String inputMinimalConsumeCaption);
	AlertDialog showQuantitySelectorDialog(Predicate<BigDecimal> orderingPredicate, BigDecimal minimalConsumeQuantity, String inputMinimalConsumeCaption, Integer permittedDecimals);
	/**
	 * Key-based counterparts of the String-titled number selector declared above; decimals bounds
	 * the fraction digits as documented there.
	 */
	AlertDialog showNumberSeletorDialog(final Predicate<BigDecimal> paymentAmountFunction, BigDecimal oldValue, Integer titleMsgKey, Integer msgKey, Integer decimals);
	AlertDialog showNumberSeletorDialog(final Predicate<BigDecimal> paymentAmountFunction, BigDecimal oldValue, Integer titleMsgKey, Integer msgKey, Integer decimals, String hint);
	/**
	 * The read result is a TrackDataStringWrapper, the same type the card reader classes in this
	 * package pass to their callbacks.
	 */
	void showCardReaderDialog(final Predicate<TrackDataStringWrapper> functionPredicate, Boolean bluethoothPrinterConnected, Integer titleKey, Integer messageKey);
	AlertDialog showPaycardDialog(final Predicate<String> predicate);
	AlertDialog paycardInfoDialog(Context context, DataInfo dataInfo, String payCardId);
	AlertDialog showMasterDetailListDialog(Context context, String title, List<MasterDetailItem> items, DialogInterface.OnClickListener onClickListener);
	AlertDialog showMasterDetailListDialog(Context context, String title, List<MasterDetailItem> items, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onClickCloseListener);
	AlertDialog showMasterDetailListDialog(Context context, String title, List<MasterDetailItem> items, Boolean showSearch, Boolean showClose, DialogInterface.OnClickListener onClickListener);
	AlertDialog showMasterDetailListDialog(Context context, String title, List<MasterDetailItem> items, Boolean showSearch, Boolean showClose, DialogInterface.OnClickListener onClickListener, String okLabel, String closeLabel);
	/**
	 * Both overloads take a builder and two DialogButton values and return an AlertDialog. The
	 * four-argument form takes an explicit Boolean, which DIALOG_POSITIVE_BUTTON_FIRST can supply.
	 */
	AlertDialog sortDialogButtons(AlertDialog.Builder builder, DialogButton button1, DialogButton button2);
	AlertDialog sortDialogButtons(AlertDialog.Builder builder, DialogButton button1, DialogButton button2, Boolean dialogPositiveErrorSuccessFirstErrorSuccess);

	/**
	 * Nested interfaces are implicitly static, so this one is used without a UserFeedback
	 * instance; each method takes its Context explicitly and returns the dialog.
	 */
	public static interface UiFeedbackFactory {	
	
		AlertDialog showPopup(final Context context, String title, String message);

		AlertDialog showDialogChoice(final Context context, String message, final DialogInterface.OnClickListener listener);
		
	}

}
