package hr.selsano.post.client.util;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.Displayable;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Interface to provide the entry point for user UI (user interface) interaction
 * And to enhance client UX (user experience)
 */
public interface UserFeedback {
	
	/**
	 * Declares a factory for popups and yes/no choices. The DefaultUserFeedback methods with these
	 * names do not implement it; showPopup returns void.
	 */
	public interface UiFeedbackFactory {
		AlertDialog showPopup(Context context, String alertText, String title);		
		AlertDialog showDialogChoice(Context context, String message, DialogInterface.OnClickListener onClickListener);
	}

    /**
     * Displays the message as an alert to the user.
     * 
     * @param message the message sent by the API or created on the client,
     * to be presented to the user
     */
	public abstract void alert(String message);

    /**
     * Displays the message as a success message to the user.
     * 
     * @param message the message sent by the API or created on the client,
     * to be presented to the user
     */
	public abstract void success(String message);

    /**
     * Lets the user know that the planned action on the BL (business logic) layer
     * has not been completed successfully.
     * 
     * @param message the message sent by the API or created on the client,
     * to be presented to the user
     */
	public abstract void error(String message);

    /**
     * Lets the user know about the on-going BL (business logic) activities.
     * 
     * @param message the message sent by the API or created on the client,
     * to be presented to the user
     */
	public abstract void info(String message);

    /**
     * Asks the user whether to proceed or not.
     * 
     * @param message the message sent by the API or created on the client,
     * to be presented to the user
     * @param onClickListener handler invoked when the user confirms
     */
	public abstract void dialog(String message, DialogInterface.OnClickListener onClickListener);

    /**
     * Renders a dialog with a list of items to be presented to the user.
     * 
     * @param data data for the list dialog construction
     * @param onClickListener event handler for any possible click on the list items
     */
	public abstract <T extends Displayable> void listDialog(List<T> data, DialogInterface.OnClickListener onClickListener);
	/**
	 * Like listDialog, but for any element type. Each row shows the element's toString(), and the
	 * listener receives the clicked index in the collection's iteration order.
	 */
	public abstract <T extends Collection<E>,E> void listUnrestrictedDialog(T data, DialogInterface.OnClickListener onClickListener);
	
	/**
	 * Displays a date picker.
	 * 
	 * @param calendar the prepopulated Calendar for displaying possible preselected date
	 * @param callBack which to execute after date setting
	 */
	public void calendar(Calendar calendar, DatePickerDialog.OnDateSetListener callBack);
	
    /**
     * Display a long toast message text, just short succinct information to enhance
     * UX.
     * 
     * @param message the message sent by the API or created on the client,
     * to be presented to the user
     */
	public abstract void longToast(String message);

    /**
     * Display a toast message text, just short succinct information to enhance
     * UX. 
     * 
     * @param message the message sent by the API or created on the client,
     * to be presented to the user
     */
	public abstract void shortToast(String message);
	
	/**
	 * Notifies the user about a success.
     * 
	 * @param message the message sent by the API or created on the client,
     * to be presented to the user
	 */
	public abstract void successNotification(String message);
	
	/**
	 * Shows the Quantity selector dialog, the user will be requested for the quantity.
	 * 
	 * @param callback receives the entered quantity
	 * @return the shown dialog
	 */
	public abstract AlertDialog showQuantitySelectorDialog(final Predicate<Double> callback);
	
	
	/**
	 * Shows the Table selector dialog, the user will be requested for the table number.
	 * An empty input is reported as 0.
	 * 
	 * @param callback receives the entered table number
	 * @return the shown dialog
	 */
	public abstract AlertDialog showTableSelectorDialog(final Predicate<Integer> callback);
	
	
	/**
	 * Shows a list of the paired bluetooth devices to choose from.
	 * 
	 * @param pairedDevices the devices to offer
	 * @param macAddressCallback receives the MAC address of the selected device
	 * @return AlertDialog
	 */
	public abstract AlertDialog showBluetoothDeviceDialog( Set<BluetoothDevice> pairedDevices,
			  final Predicate<String> macAddressCallback );

	/**
	 * dialog for card reader
	 * @param callback predicate/callback with the reader data received
	 * @param titleKey resource key of the dialog title
	 * @param messageKey resource key of the dialog message
	 * @return the AlertDialog object to dismiss whenever necessary
	 */
	public abstract AlertDialog showCardReaderDialog(final Predicate<String> callback, Integer titleKey, Integer messageKey);

	/**
	 * Shows a dialog for magnetic-card input with no on-screen keyboard. The callback receives the
	 * entered text trimmed, possibly empty, when OK is pressed.
	 */
	public abstract AlertDialog showPaycardDialog(final Predicate<String> callback);

	/**
	 * Asks the user for a free-text comment. The callback receives the text trimmed, possibly
	 * empty, when OK is pressed.
	 */
	public abstract AlertDialog showNewCommentDialog(final Predicate<String> callback);
}
