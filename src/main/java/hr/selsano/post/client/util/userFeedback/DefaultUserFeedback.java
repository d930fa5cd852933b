/*
 * Shows alerts, toasts, yes/no prompts, pick lists, number and text input dialogs and Bluetooth
 * device choosers for the Android activity this instance is bound to. Most public entry points
 * first check that the activity is not finishing, then resolve titles and button labels through
 * the locale string factory and hand off to private builders. Those builders create an
 * AlertDialog, arrange its two buttons through sortDialogButtons, show it, and then recolor its
 * title and divider. Results reach callers later, through their Predicate or OnClickListener
 * callbacks, and the Predicate return values are ignored. Some flows chain dialogs: picking a
 * table leads to the number-of-guests prompt, and an over-limit guest count opens a confirmation
 * prompt.
 */
package hr.selsano.post.client.util.userFeedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;

import hr.taltalix.pos.domain.commons.OrderNumberOfGuests;
import hr.taltalix.pos.domain.commons.OrderTable;
import hr.taltalix.pos.domain.commons.Table;
import hr.taltalix.pos.domain.commons.TableSharing;
import hr.taltalix.pos.domain.commons.TableSharingOrder;
import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.ui.error.ErrorActivity;
import hr.selsano.post.client.util.ErrorMessage;
import hr.selsano.post.client.util.IntentFactory;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.PosPreferences;
import hr.selsano.post.client.util.paycardinfo.DataInfo;
import hr.selsano.post.client.util.userFeedback.cardReaders.AbstractCardReader;
import hr.selsano.post.client.util.userFeedback.cardReaders.MsrCardReader;
import hr.selsano.post.client.util.userFeedback.cardReaders.PassThroughCardReader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.inject.ContextSingleton;

/**
 * {@link UserFeedback} implementation.
 */
@ContextSingleton
public class DefaultUserFeedback implements UserFeedback {

    /**
     * Used only by the Bluetooth chooser, to log the address the user picked from the list.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Resolves every title, message and button label key used here, including android.R.string ids
     * and keys with format arguments.
     */
    private final LocaleStringFactory localeStringFactory;
    /**
     * With the class scoped per context, this is the activity that owns every dialog built here.
     * getActivity() casts it, so a context that is not an Activity fails there with
     * ClassCastException.
     */
    private final Context context;

    /**
     * Returned by getCardReaderType when its flag is true. It has no injection setter in this
     * class, unlike the pass-through reader.
     */
    private MsrCardReader msrCardReader;
    /**
     * Card reader returned by getCardReaderType when its flag is false. It is set by setter
     * injection.
     */
    private PassThroughCardReader passThroughCardReader;
    /**
     * Builds and starts the intent for ErrorActivity when the user asks for an error's stack
     * trace.
     */
    private IntentFactory intentFactory;

    /**
     * Read by the number-of-guests dialog for the maximum guest count and for whether the count is
     * mandatory.
     */
    private PosPreferences posPreferences;

    @Inject
    public DefaultUserFeedback(final Context context, final LocaleStringFactory localeStringFactory) {
        this.context = context;
        this.localeStringFactory = localeStringFactory;
    }

    @Inject
    public void setPosPreferences(final PosPreferences posPreferences) {
        this.posPreferences = posPreferences;
    }

    @Inject
    public void setPassThroughCardReader(final PassThroughCardReader passThroughCardReader) {
        this.passThroughCardReader = passThroughCardReader;
    }

    @Inject
    public void setIntentFactory(final IntentFactory intentFactory) {
        this.intentFactory = intentFactory;
    }

    /**
     * Every guarded entry point calls this to ask isFinishing() before it builds a window.
     */
    private Activity getActivity() {
        return (Activity) context;
    }

    /**
     * Resolves the key to text and delegates to alert(String), so the finishing check and the
     * error title apply the same way.
     */
    @Override
    public void alert(Integer messageKey) {
        alert(localeStringFactory.fetchResource(messageKey));
    }

    @Override
    public void alert(String message) {
        // Showing a dialog on an activity that is finishing can fail, because the window token is
        // going away, so the popup is silently dropped in that case. The title is the error label,
        // the same as error(String).
        if (!getActivity().isFinishing())
            showPopup(context, message, localeStringFactory.fetchResource(R.string.error_label));
    }

    /**
     * Same popup as alert, but titled with the success label. It has a single OK button that does
     * nothing beyond the dialog's own dismissal.
     */
    @Override
    public void success(String message) {
        if (!getActivity().isFinishing())
            showPopup(context, message, localeStringFactory.fetchResource(R.string.success_label));
    }

    @Override
    public void error(Integer message) {
        // The resolved text goes through error(String), which applies the finishing check.
        error(localeStringFactory.fetchResource(message));
    }

    @Override
    public void error(final String message) {
        if (!getActivity().isFinishing())
            showPopup(context, message, localeStringFactory.fetchResource(R.string.error_label));
    }

    /**
     * Supplies a listener that does nothing, so the OK button only closes the dialog.
     */
    @Override
    public void error(Throwable err, Integer message) {
        error(err, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // do nothing
            }
        });
    }

    @Override
    public void error(Throwable err, Integer message, DialogInterface.OnClickListener onClickListener) {
        // For an ErrorMessage, the resolved key is written onto the error object itself as its
        // user message, then the expandable error popup shows it. Any other Throwable is
        // discarded, and only the plain message popup appears.
        if (!getActivity().isFinishing()) {
            if (err instanceof ErrorMessage) {
                ErrorMessage errMsg = (ErrorMessage) err;
                String title = localeStringFactory.fetchResource(R.string.error_label);
                errMsg.setUserMessage(localeStringFactory.fetchResource(message));
                showPopup(context, errMsg, title, onClickListener);
            } else error(message);
        }
    }

    @Override
    public void info(Integer info) {
        info(localeStringFactory.fetchResource(info));
    }

    /**
     * Unlike the other popups, this one does not check whether the activity is finishing. After
     * showing, it resizes the message text to textSize.
     */
    @Override
    public void receiptInfo(final String msg, final Integer textSize) {
        showPopup(context, msg, localeStringFactory.fetchResource(R.string.info_label), textSize);
    }

    @Override
    public void info(final String msg) {
        if (!getActivity().isFinishing())
            showPopup(context, msg, localeStringFactory.fetchResource(R.string.info_label));
    }

    @Override
    public void info(final String msg, final DialogInterface.OnClickListener onClickListener) {
        if (!getActivity().isFinishing())
            showPopup(context, msg, localeStringFactory.fetchResource(R.string.info_label), onClickListener);
    }

    /**
     * Yes/no prompt with no listener for "no". With a null listener, sortDialogButtons falls back
     * to its fixed order, and the "no" button just closes the dialog.
     */
    @Override
    public void dialog(final String msg, final DialogInterface.OnClickListener onYesListener) {
        if (!getActivity().isFinishing())
            showDialogChoice(context, msg, onYesListener, null, Boolean.TRUE);
    }

    /**
     * Passing TRUE keeps the "no" button. The dialog itself is still made non-cancelable, so Back
     * and outside touches do not close it.
     */
    @Override
    public void dialog(final String msg, final DialogInterface.OnClickListener onYesListener,
                       final DialogInterface.OnClickListener onNoListener) {
        if (!getActivity().isFinishing())
            showDialogChoice(context, msg, onYesListener, onNoListener, Boolean.TRUE);
    }

    /**
     * Takes the labels in negative-then-positive order but passes them on positive-first, so each
     * label stays paired with its own listener.
     */
    @Override
    public void dialog(String message, String negativeLabel, String positiveLabel,
                       DialogInterface.OnClickListener onNoListener, DialogInterface.OnClickListener onYesListener) {
        if (!getActivity().isFinishing())
            showDialogChoice(context, message, positiveLabel, negativeLabel, onYesListener, onNoListener, Boolean.TRUE);
    }

    /**
     * FALSE makes sortDialogButtons add no negative button, so the only way out is the "yes"
     * button.
     */
    @Override
    public void uncancellableDialog(final String msg, final DialogInterface.OnClickListener onYesListener) {
        if (!getActivity().isFinishing())
            showDialogChoice(context, msg, onYesListener, null, Boolean.FALSE);
    }

    /**
     * Shows a plain tap-to-pick list with a Cancel button. The listener receives the tapped index
     * in the collection's iteration order.
     */
    @Override
    public <T extends Collection<E>, E> void listUnrestrictedDialog(T lista, DialogInterface.OnClickListener alertDialogListener) {
        if (!getActivity().isFinishing())
            showUnrestrictedDialogList(context, lista, alertDialogListener);
    }

    /**
     * Same list, plus an extra button whose label key and listener come from the caller, placed
     * next to Cancel by sortDialogButtons.
     */
    @Override
    public <T extends Collection<E>, E> void listUnrestrictedDialog(T lista,
                                                                    DialogInterface.OnClickListener alertDialogListener, Integer buttonLabelKey, DialogInterface.OnClickListener buttonListener) {
        if (!getActivity().isFinishing())
            showUnrestrictedDialogList(context, lista, alertDialogListener, buttonLabelKey, buttonListener);
    }

    @Override
    public <T extends Collection<E>, E> void listUnrestrictedDialog(T lista, Integer errMessage,
                                                                    DialogInterface.OnClickListener alertDialogListener) {
        // list is empty, hence nothing to show
        if (lista.isEmpty())
            error(localeStringFactory.fetchResource(errMessage));
        else if (!getActivity().isFinishing())
            showUnrestrictedDialogList(context, lista, alertDialogListener);
    }

    @Override
    public <T> void listFilterableDialog(Collection<T> rows, Boolean autoSelectForSingleResponse,
                                         Predicate<T> callback, Predicate<String> createNewItemCallback) {
        // Fixes rollbackOnCancel to TRUE, so Cancel just dismisses without calling the selection
        // callback.
        listFilterableDialog(rows, Boolean.TRUE, autoSelectForSingleResponse, callback, createNewItemCallback);
    }

    @Override
    public <T> void listFilterableDialog(Collection<T> rows, Integer errMessage,
                                         Predicate<T> callback) {
        // Routes through the rollbackOnCancel overload and then to the legend overload with a null
        // legend. The net effect is an error popup for an empty collection, auto-selection of a
        // lone item, and no "add" button.
        listFilterableDialog(rows, errMessage, Boolean.TRUE, callback);
    }

    @Override
    public <T> void listFilterableDialog(Collection<T> rows, Boolean rollbackOnCancel,
                                         Boolean autoSelectForSingleResponse,
                                         Predicate<T> callback, Predicate<String> createNewItemCallback) {
        if (!getActivity().isFinishing()) {
            // Uses the seven-argument builder, so the "add" button stays visible and typed text
            // reaches createNewItemCallback.
            showFilterableDialogList(context, rows, rollbackOnCancel, autoSelectForSingleResponse, null, callback, createNewItemCallback);
        }
    }

    @Override
    public <T> void listFilterableDialog(Collection<T> rows, Integer errMessage, Boolean rollbackOnCancel,
                                         Predicate<T> callback) {
        // A null literal cannot bind to the primitive boolean parameter, so this call resolves to
        // the overload that takes a String legend, which auto-selects a single item.
        listFilterableDialog(rows, errMessage, rollbackOnCancel, null, callback);
    }

    @Override
    public <T> void listFilterableDialog(Collection<T> rows, Integer errMessage, Boolean rollbackOnCancel,
                                         boolean autoSelectForSingleResponse, Predicate<T> callback) {
        // list is empty, hence nothing to show
        if (rows.isEmpty())
            error(localeStringFactory.fetchResource(errMessage));
        else if (!getActivity().isFinishing()) {
            showFilterableDialogList(context, rows, rollbackOnCancel, autoSelectForSingleResponse, null, callback);
        }
    }

    @Override
    public <T> void listFilterableDialog(Collection<T> rows, Integer errMessage, Boolean rollbackOnCancel,
                                         String legend, Predicate<T> callback) {
        // list is empty, hence nothing to show
        if (rows.isEmpty())
            error(localeStringFactory.fetchResource(errMessage));
        else if (!getActivity().isFinishing()) {
            // Always auto-selects a lone row. A non-empty legend replaces the plain title with a
            // title-and-legend header.
            showFilterableDialogList(context, rows, rollbackOnCancel, true, legend, callback);
        }
    }

    /**
     * DatePickerDialog takes the same zero-based month that Calendar.MONTH returns, so date is
     * passed through unchanged. A null listener throws NullPointerException with the given message
     * before any dialog is built.
     */
    @Override
    public void calendar(final Calendar date, final DatePickerDialog.OnDateSetListener onDateSetListener) {
        if (!getActivity().isFinishing()) {
            Preconditions.checkNotNull(onDateSetListener, "Calendar callback is NULL!");
            Preconditions.checkNotNull(date.get(Calendar.YEAR), "Calendar YEAR callback is NULL!");
            Preconditions.checkNotNull(date.get(Calendar.MONTH), "Calendar MONTH callback is NULL!");
            Preconditions.checkNotNull(date.get(Calendar.DAY_OF_MONTH), "Calendar DAY callback is NULL!");
            DatePickerDialog dlg = new DatePickerDialog(context, onDateSetListener, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            dlg.show();
        }
    }

    @Override
    public void longToast(final String msg) {
        if (!getActivity().isFinishing())
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * The toast text is the resolved message key followed by a detail. For ErrorMessage the
     * customized detail wins over the plain detail when it is non-null; other throwables use
     * getMessage().
     */
    @Override
    public void longToast(Throwable err, Integer message) {
        if (!getActivity().isFinishing())
            if (err instanceof ErrorMessage) {
                ErrorMessage errMsg = (ErrorMessage) err;
                String content = errMsg.getDetail();
                if (Optional.fromNullable(errMsg.getCustomizedDetail()).isPresent())
                    content = errMsg.getCustomizedDetail();
                Toast.makeText(context, getThrowableMessage(content, message), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, getThrowableMessage(err.getMessage(), message), Toast.LENGTH_LONG).show();
            }
    }

    @Override
    public void shortToast(String msg) {
        if (!getActivity().isFinishing())
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Recolors the platform's own title text and title divider, found by their internal resource
     * names. It runs after show(), when the dialog's views exist. It returns the same dialog, so
     * callers can end with return changeDividerColor(dialog).
     */
    private AlertDialog changeDividerColor(final AlertDialog dialog) {
        try {
            Resources resources = dialog.getContext().getResources();
            int color = resources.getColor(R.color.SelsaNoHead);
            // getIdentifier returns 0 when the platform has no view by this name. findViewById
            // then yields null, and the color call throws, which the catch below absorbs.
            int alertTitleId = resources.getIdentifier("alertTitle", "id", "android");
            TextView alertTitle = (TextView) dialog.getWindow().getDecorView().findViewById(alertTitleId);
            alertTitle.setTextColor(color); // change title text color
            int titleDividerId = resources.getIdentifier("titleDivider", "id", "android");
            View titleDivider = dialog.getWindow().getDecorView().findViewById(titleDividerId);
            titleDivider.setBackgroundColor(color); // change divider color
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Static variant that callers can apply to their own dialogs. It colors only the divider and
     * skips it quietly when the view is absent, instead of relying on an exception.
     */
    public static void brandAlertDialog(AlertDialog alertDialog) {
        Resources resources = alertDialog.getContext().getResources();
        int titleDividerId = resources.getIdentifier("titleDivider", "id", "android");
        View titleDivider = alertDialog.findViewById(titleDividerId);
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(resources.getColor(R.color.SelsaNoHead));
        }
    }

    /**
     * Builds a one-button message dialog. The OK listener does nothing because a button click
     * already dismisses an AlertDialog.
     */
    private void showPopup(Context context, String message, String alertTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog alertDialog = builder.setTitle(alertTitle).setMessage(message).create();
        alertDialog.setButton(localeStringFactory.fetchResource(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
        alertDialog.show();
        changeDividerColor(alertDialog);
    }

    /**
     * Same popup, but the caller's listener runs when OK is tapped.
     */
    private void showPopup(Context context, String message, String alertTitle,
                           DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog alertDialog = builder.setTitle(alertTitle).setMessage(message).create();
        alertDialog.setButton(localeStringFactory.fetchResource(android.R.string.ok),
                clickListener);
        alertDialog.show();
        changeDividerColor(alertDialog);
    }

    /**
     * Error popup built from the error_dialog layout. It shows the user message, holds the
     * customized detail in a separate text view, and shows a tappable details area. The dialog is
     * created before the click listeners are attached, so they can dismiss it.
     */
    private void showPopup(Context context, final ErrorMessage message, String alertTitle,
                           DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder = builder.setTitle(alertTitle);
        String ok = localeStringFactory.fetchResource(android.R.string.ok);
        View layout = LayoutInflater.from(context).inflate(R.layout.error_dialog, null);
        final TextView userMessageTV = (TextView) layout.findViewById(R.id.user_message);
        final TextView detailMessageTV = (TextView) layout.findViewById(R.id.detail_message);
        final LinearLayout detailLayout = (LinearLayout) layout.findViewById(R.id.error_dialog_details);
        userMessageTV.setText(message.getUserMessage());
        detailMessageTV.setText(message.getCustomizedDetail());
        builder.setView(layout);
        builder.setPositiveButton(ok, clickListener);
        final AlertDialog alertDialog = builder.create();
        // Tapping the details area either reveals the detail text in place and hides the toggle,
        // or, when inline detail is disabled, opens the stack trace screen and closes this popup.
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.isDetailMessageEnabled()) {
                    detailMessageTV.setVisibility(View.VISIBLE);
                    detailLayout.setVisibility(View.GONE);
                } else {
                    showErrorStackTraceListener(message);
                    alertDialog.dismiss();
                }
            }
        });
        // A long press on the revealed detail text also opens the stack trace screen. Returning
        // false lets the event go on to other handlers.
        detailMessageTV.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showErrorStackTraceListener(message);
                alertDialog.dismiss();
                return false;
            }
        });
        alertDialog.show();
        changeDividerColor(alertDialog);
    }

    /**
     * Does nothing when the error has no stack text. Otherwise it opens ErrorActivity with the
     * detail under ERROR_CONTENT and the stack under ERROR_DETAILS.
     */
    private void showErrorStackTraceListener(ErrorMessage message) {
        if (Strings.isNullOrEmpty(message.getErrorMessageStack())) return;
        Intent intent = intentFactory.createIntentParametrized(ErrorActivity.class,
                "ERROR_CONTENT", message.getDetail(),
                "ERROR_DETAILS", message.getErrorMessageStack());
        intentFactory.startActivityFromIntent(intent);
    }

    /**
     * Used by receiptInfo. The message view only exists once the dialog is shown, which is why the
     * text size is changed after show().
     */
    private void showPopup(Context context, String message, String alertTitle, int textSize) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog alertDialog = builder.setTitle(alertTitle).setMessage(message).create();
        alertDialog.setButton(localeStringFactory.fetchResource(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
        alertDialog.show();
        changeDividerColor(alertDialog);
        TextView tv = (TextView) alertDialog.findViewById(android.R.id.message);
        // TextView.setTextSize(float) takes scaled pixels, so a textSize of 12 means 12sp.
        tv.setTextSize(textSize);
    }

    /**
     * Fills in the platform's localized Yes and No labels and delegates.
     */
    private AlertDialog showDialogChoice(Context context, String message,
                                         DialogInterface.OnClickListener okOnClickListener, DialogInterface.OnClickListener noOnClickListener, Boolean cancelable) {
        String ok = localeStringFactory.fetchResource(android.R.string.yes);
        String no = localeStringFactory.fetchResource(android.R.string.no);
        return showDialogChoice(context, message, ok, no, okOnClickListener, noOnClickListener, cancelable);
    }

    /**
     * The positive label and listener go in as the first button and the negative ones as the
     * second; sortDialogButtons decides where each ends up. cancelable decides only whether the
     * second button exists, since the dialog is always non-cancelable.
     */
    private AlertDialog showDialogChoice(Context context, String message, String positiveLabel, String negativeLabel,
                                         DialogInterface.OnClickListener onClickListener,
                                         DialogInterface.OnClickListener noOnClickListener, Boolean cancelable) {
        DialogButton yesButton = new DialogButton(positiveLabel, onClickListener);
        DialogButton noButton = new DialogButton(negativeLabel, noOnClickListener);
        AlertDialog uncancelableDialog = sortDialogButtons(
                new AlertDialog.Builder(context).setMessage(message).setCancelable(false), yesButton, noButton, cancelable);
        uncancelableDialog.show();
        return changeDividerColor(uncancelableDialog);
    }

    /**
     * An ArrayAdapter fills the list, so each row shows the element's toString().
     */
    public <T> AlertDialog showUnrestrictedDialogList(Context context, Collection<T> collection,
                                                      DialogInterface.OnClickListener alertDialogListener) {
        String alertTitle = localeStringFactory.fetchResource(R.string.select_item);
        String cancelLabel = localeStringFactory.fetchResource(android.R.string.cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(alertTitle);

        ArrayAdapter<T> arrayAdapter = new ArrayAdapter<T>(context,
                android.R.layout.select_dialog_item);
        for (T object : collection) {
            arrayAdapter.add(object);
        }

        // The Cancel button only dismisses the dialog and sends nothing to the caller.
        builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // Tapping a row calls the listener with the row index, and the AlertDialog dismisses
        // itself after such a tap.
        builder.setAdapter(arrayAdapter, alertDialogListener);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        return changeDividerColor(alertDialog);
    }

    /**
     * Unlike the two-argument form, the buttons go through sortDialogButtons. When buttonListener
     * is null, the caller's button becomes positive and Cancel negative.
     */
    public <T> AlertDialog showUnrestrictedDialogList(Context context, Collection<T> collection,
                                                      DialogInterface.OnClickListener alertDialogListener, Integer buttonLabelKey, DialogInterface.OnClickListener buttonListener) {
        String alertTitle = localeStringFactory.fetchResource(R.string.select_item);
        String cancelLabel = localeStringFactory.fetchResource(android.R.string.cancel);
        String label = localeStringFactory.fetchResource(buttonLabelKey);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(alertTitle);

        ArrayAdapter<T> arrayAdapter = new ArrayAdapter<T>(context,
                android.R.layout.select_dialog_item);
        for (T object : collection) {
            arrayAdapter.add(object);
        }

        DialogButton cancel = new DialogButton(cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        DialogButton button = new DialogButton(label, buttonListener);

        builder.setAdapter(arrayAdapter, alertDialogListener);

        // The caller's button is passed first, so with both listeners present and positive-first
        // ordering on, Cancel becomes the positive button.
        AlertDialog alertDialog = sortDialogButtons(builder, button, cancel);
        alertDialog.show();
        return changeDividerColor(alertDialog);
    }

    /**
     * Default form: rollback on cancel, auto-select a lone row, no legend, "add" button hidden.
     */
    private <T> AlertDialog showFilterableDialogList(Context context, Collection<T> collection,
                                                     Predicate<T> callback) {
        return showFilterableDialogList(context, collection, Boolean.TRUE, true, null, callback);
    }

    /**
     * Delegates with a create-item callback that ignores its input, then hides the "add" button.
     * getButton returns null when the dialog was never shown, which happens when a lone row was
     * auto-selected, hence the null check.
     */
    private <T> AlertDialog showFilterableDialogList(Context context, Collection<T> collection,
                                                     Boolean rollbackOnCancel, boolean autoSelectForSingleResponse, String legend, Predicate<T> callback) {
        AlertDialog alertDialog = showFilterableDialogList(context, collection, rollbackOnCancel, autoSelectForSingleResponse, legend, callback,
                new Predicate<String>() {
                    @Override
                    public boolean apply(String s) {
                        return false;
                    }
                }
        );
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setVisibility(View.GONE);
        }
        return alertDialog;
    }

    /**
     * Default form with the "add" button kept: rollback on cancel, auto-select a lone row, no
     * legend.
     */
    private <T> AlertDialog showFilterableDialogList(Context context, Collection<T> collection,
                                                     Predicate<T> callback, Predicate<String> createNewItemCallback) {
        return showFilterableDialogList(context, collection, Boolean.TRUE, true, null, callback, createNewItemCallback);
    }

    /**
     * Variant with a nullOnEmpty switch. When it is set, blank text on "add" and any Cancel both
     * report null to createNewItemCallback instead of following the selection and rollback rules.
     */
    private <T> AlertDialog showFilterableDialogList(final Context context, Collection<T> collection, boolean rollbackOnCancel,
                                                     boolean autoSelectForSingleResponse, boolean nullOnEmpty, String legend,
                                                     final Predicate<T> callback, final Predicate<String> createNewItemCallback) {
        String alertTitle = localeStringFactory.fetchResource(R.string.select_item);
        String label = localeStringFactory.fetchResource(R.string.add_label);
        String cancelLabel = localeStringFactory.fetchResource(android.R.string.cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // A blank or null legend keeps the standard title. Otherwise the title and legend share a
        // custom header view.
        if (roboguice.util.Strings.isEmpty(legend)) {
            builder = builder.setTitle(alertTitle);
        } else {
            View customTitle = inflater.inflate(R.layout.dialog_title_legend, null);
            ((TextView) customTitle.findViewById(R.id.title)).setText(alertTitle);
            ((TextView) customTitle.findViewById(R.id.legend)).setText(legend);
            builder = builder.setCustomTitle(customTitle);
        }
        View layout = inflater.inflate(R.layout.comment_dialog, null);

        final EditText editText = (EditText) layout.findViewById(R.id.comment_edit_text);
        final ListView listView = (ListView) layout.findViewById(R.id.comment_list_view);

        builder.setView(layout);

        // The adapter gets its own copy of the elements, so later changes to the collection do not
        // reach the list.
        final ArrayAdapter<T> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_item);
        arrayAdapter.addAll(collection);

        listView.setAdapter(arrayAdapter);

        // Each edit reruns ArrayAdapter's built-in filter, which compares the typed text with each
        // item's toString(). Only afterTextChanged acts; the other two callbacks are required by
        // the interface.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                //
            }

            @Override
            public void afterTextChanged(Editable editable) {
                arrayAdapter.getFilter().filter(editable);
                arrayAdapter.notifyDataSetChanged();
            }
        });

        // Hides the keyboard, then passes the trimmed text; blank text becomes an empty string.
        // The dialog then closes, as after any button click.
        builder.setPositiveButton(label, (dialogInterface, i) -> {
            RoboCustomActivity.hideKeyboard(context, editText);
            String text = Optional.fromNullable(editText.getText().toString().trim()).or("");
            // Example: typing three spaces and tapping "add" gives "" after trim. With
            // nullOnEmpty, the callback receives null instead.
            if (nullOnEmpty && text.isEmpty()) {
                createNewItemCallback.apply(null);
                return;
            }
            createNewItemCallback.apply(text);
        });

        // With nullOnEmpty set, Cancel always reports null to the create-item callback and skips
        // the rollback rule below.
        builder.setNegativeButton(cancelLabel, (dialogInterface, i) -> {
            if (nullOnEmpty) {
                createNewItemCallback.apply(null);
                dialogInterface.dismiss();
                return;
            }
            if (rollbackOnCancel) dialogInterface.dismiss();
            else callback.apply(null);
        });

        final AlertDialog alertDialog = builder.create();

        // The position refers to the filtered adapter, so getItem returns the row the user
        // actually saw even after filtering.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            T callbackResponse = arrayAdapter.getItem(position);
            callback.apply(callbackResponse);
            alertDialog.dismiss();
        });

        // A long press clears the filter text and brings up the keyboard. Returning true stops a
        // normal click from also firing.
        editText.setOnLongClickListener(v -> {
            editText.setText("");
            RoboCustomActivity.showKeyboardAlertDialog(alertDialog);
            return true;
        });

        // The size check uses the original collection, not the filter. Example: one row with
        // auto-select on calls the callback with that row immediately and never shows the dialog.
        // The unshown dialog is still returned.
        if (collection.size() == 1 && autoSelectForSingleResponse) {
            callback.apply(arrayAdapter.getItem(0));
        } else alertDialog.show();
        return changeDividerColor(alertDialog);
    }

    /**
     * Main filterable picker: a text field that filters a list, an "add" button that hands typed
     * text to createNewItemCallback, and Cancel.
     */
    private <T> AlertDialog showFilterableDialogList(final Context context, Collection<T> collection, boolean rollbackOnCancel,
                                                     boolean autoSelectForSingleResponse, String legend, final Predicate<T> callback,
                                                     final Predicate<String> createNewItemCallback) {
        String alertTitle = localeStringFactory.fetchResource(R.string.select_item);
        String label = localeStringFactory.fetchResource(R.string.add_label);
        String cancelLabel = localeStringFactory.fetchResource(android.R.string.cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (roboguice.util.Strings.isEmpty(legend)) {
            builder = builder.setTitle(alertTitle);
        } else {
            View customTitle = inflater.inflate(R.layout.dialog_title_legend, null);
            ((TextView) customTitle.findViewById(R.id.title)).setText(alertTitle);
            ((TextView) customTitle.findViewById(R.id.legend)).setText(legend);
            builder = builder.setCustomTitle(customTitle);
        }
        View layout = inflater.inflate(R.layout.comment_dialog, null);

        final EditText editText = (EditText) layout.findViewById(R.id.comment_edit_text);
        final ListView listView = (ListView) layout.findViewById(R.id.comment_list_view);

        builder.setView(layout);

        final ArrayAdapter<T> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_item);
        arrayAdapter.addAll(collection);

        listView.setAdapter(arrayAdapter);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                //
            }

            @Override
            public void afterTextChanged(Editable editable) {
                arrayAdapter.getFilter().filter(editable);
                arrayAdapter.notifyDataSetChanged();
            }
        });

        // The trimmed typed text goes to the create-item callback, even when it is empty or
        // matches an existing row.
        builder.setPositiveButton(label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                RoboCustomActivity.hideKeyboard(context, editText);
                String text = Optional.fromNullable(editText.getText().toString().trim()).or("");
                createNewItemCallback.apply(text);
            }
        });

        // When rollbackOnCancel is false, Cancel reports null to the selection callback so the
        // caller can react to the abandoned choice. The dialog closes either way.
        builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (rollbackOnCancel) dialogInterface.dismiss();
                else callback.apply(null);
            }
        });

        final AlertDialog alertDialog = builder.create();

        // Picking a row hands that element to the callback and closes the picker.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                T callbackResponse = arrayAdapter.getItem(position);
                callback.apply(callbackResponse);
                alertDialog.dismiss();
            }
        });

        editText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                editText.setText("");
                RoboCustomActivity.showKeyboardAlertDialog(alertDialog);
                return true;
            }
        });

        // Same lone-row shortcut as the other variant: the dialog is built but not shown, and the
        // callback fires at once.
        if (collection.size() == 1 && autoSelectForSingleResponse) {
            callback.apply(arrayAdapter.getItem(0));
        } else alertDialog.show();
        return changeDividerColor(alertDialog);
    }

    /**
     * Same picker without a legend and without auto-selection, so the dialog is shown even for a
     * single row.
     */
    private <T> AlertDialog showFilterableDialogTwoLinesList(final Context context, Collection<T> collection,
                                                             boolean rollbackOnCancel, final Predicate<T> callback, final Predicate<String> createNewItemCallback) {
        String alertTitle = localeStringFactory.fetchResource(R.string.select_item);
        String label = localeStringFactory.fetchResource(R.string.add_label);
        String cancelLabel = localeStringFactory.fetchResource(android.R.string.cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder = builder.setTitle(alertTitle);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.comment_dialog, null);

        final EditText editText = (EditText) layout.findViewById(R.id.comment_edit_text);
        final ListView listView = (ListView) layout.findViewById(R.id.comment_list_view);

        builder.setView(layout);

        final ArrayAdapter<T> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_item);
        arrayAdapter.addAll(collection);

        listView.setAdapter(arrayAdapter);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                //
            }

            @Override
            public void afterTextChanged(Editable editable) {
                arrayAdapter.getFilter().filter(editable);
                arrayAdapter.notifyDataSetChanged();
            }
        });

        builder.setPositiveButton(label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                RoboCustomActivity.hideKeyboard(context, editText);
                String text = Optional.fromNullable(editText.getText().toString().trim()).or("");
                createNewItemCallback.apply(text);
            }
        });

        builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (rollbackOnCancel) dialogInterface.dismiss();
                else callback.apply(null);
            }
        });

        final AlertDialog alertDialog = builder.create();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                T callbackResponse = arrayAdapter.getItem(position);
                callback.apply(callbackResponse);
                alertDialog.dismiss();
            }
        });

        editText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                editText.setText("");
                RoboCustomActivity.showKeyboardAlertDialog(alertDialog);
                return true;
            }
        });

        alertDialog.show();
        return changeDividerColor(alertDialog);
    }

    /**
     * Builds one group per sharing entry, headed by the waiter value, with one detail row per
     * order. The dialog has only an OK button that dismisses it.
     */
    @Override
    public AlertDialog showTableSharingOrdersDialog(Context context, OrderTable table, List<TableSharing> tables, Boolean showChairnumber) {
        List<MasterDetailItem> items = new ArrayList<>();
        for (TableSharing tableSharing : tables) {
            items.add(createTableSharingMasterDetailItem(tableSharing, showChairnumber));
        }
        return showMasterDetailListDialog(context,
                localeStringFactory.fetchResource(R.string.table_sharing_dialog_title, table.getTable()),
                items, Boolean.FALSE, Boolean.TRUE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
    }

    /**
     * Each detail row holds the order number, the chair (shown only when showChairnumber is true)
     * and the order total, in that left-to-right order.
     */
    private MasterDetailItem createTableSharingMasterDetailItem(TableSharing sharing, Boolean showChairnumber) {
        MasterDetailItem masterItem = new MasterDetailItem(sharing.getWaiterValue());
        for (TableSharingOrder order : sharing.getTableOrders()) {
            masterItem.addDetail(DetailItem.DetailItemBuilder.createBuilder()
                    .withLeftItem(order.getOrderNumberValue())
                    .withMiddleItem(order.getChair(), showChairnumber)
                    .withRightItem(order.getOrderTotalValue()).create());
        }
        return masterItem;
    }


    @Override
    public AlertDialog showMasterDetailListDialog(Context context, String title, List<MasterDetailItem> items,
                                                  DialogInterface.OnClickListener alertDialogListener) {
        // Defaults: no cancel button, and the caller's listener stays on the OK button.
        return showMasterDetailListDialog(context, title, items, Boolean.FALSE, Boolean.TRUE, alertDialogListener);
    }

    /**
     * When cancel is false, no dismiss listener is made and sortDialogButtons adds no second
     * button.
     */
    @Override
    public AlertDialog showMasterDetailListDialog(Context context, String title, List<MasterDetailItem> items, Boolean cancel,
                                                  Boolean positiveFirst, DialogInterface.OnClickListener alertDialogListener) {
        String okLabel = localeStringFactory.fetchResource(android.R.string.ok);
        String cancelLabel = localeStringFactory.fetchResource(android.R.string.cancel);

        DialogInterface.OnClickListener cancelNullable = null;
        if (cancel) cancelNullable = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        };

        // positiveFirst decides which slot gets alertDialogListener: the OK slot when true, the
        // cancel slot when false, with the dismiss listener in the other slot.
        if (positiveFirst)
            return createMasterDetailDialog(context, title, items, alertDialogListener, cancelNullable, cancel, okLabel, cancelLabel);
        else
            return createMasterDetailDialog(context, title, items, cancelNullable, alertDialogListener, cancel, okLabel, cancelLabel);
    }

    /**
     * Same as the previous overload, but with caller-supplied labels instead of the platform OK
     * and Cancel.
     */
    @Override
    public AlertDialog showMasterDetailListDialog(Context context, String title, List<MasterDetailItem> items, Boolean cancel,
                                                  Boolean positiveFirst, DialogInterface.OnClickListener alertDialogListener, String okLabel, String cancelLabel) {
        DialogInterface.OnClickListener cancelNullable = null;
        if (cancel) cancelNullable = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        };

        if (positiveFirst)
            return createMasterDetailDialog(context, title, items, alertDialogListener, cancelNullable, cancel, okLabel, cancelLabel);
        else
            return createMasterDetailDialog(context, title, items, cancelNullable, alertDialogListener, cancel, okLabel, cancelLabel);
    }

    /**
     * Both buttons are kept, with the caller choosing what each does; secondListener may be null,
     * in which case its button only closes the dialog.
     */
    @Override
    public AlertDialog showMasterDetailListDialog(Context context, String title, List<MasterDetailItem> items,
                                                  DialogInterface.OnClickListener alertDialogListener, DialogInterface.OnClickListener secondListener) {
        String okLabel = localeStringFactory.fetchResource(android.R.string.ok);
        String cancelLabel = localeStringFactory.fetchResource(android.R.string.cancel);
        return createMasterDetailDialog(context, title, items, alertDialogListener, secondListener, true, okLabel, cancelLabel);
    }

    /**
     * Expandable list of master rows with their detail rows, all expanded. Button order comes from
     * sortDialogButtons.
     */
    private AlertDialog createMasterDetailDialog(Context context, String title, List<MasterDetailItem> items,
                                                 DialogInterface.OnClickListener alertDialogListener, DialogInterface.OnClickListener secondListener,
                                                 Boolean cancelable, String okLabel, String cancelLabel) {

        MasterDetailAdapter adapter = MasterDetailAdapter.createAdapter(context, items);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ExpandableListView expList = new ExpandableListView(context);
        expList.setAdapter(adapter);
        // Expands every group up front, so all detail rows are visible without tapping.
        for (int i = 0; i < adapter.getGroupCount(); i++)
            expList.expandGroup(i);
        // Returning true consumes group clicks, so groups cannot be collapsed.
        expList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });
        builder.setView(expList);
        builder.setTitle(title);

        AlertDialog dialog = sortDialogButtons(builder, new DialogButton(okLabel, alertDialogListener),
                new DialogButton(cancelLabel, secondListener), cancelable);
        // Set after creation, so Back and outside touches can always close the dialog, whatever
        // the cancelable flag did to the buttons.
        dialog.setCancelable(true);

        dialog.show();
        return changeDividerColor(dialog);
    }

    /**
     * Shows the paycard data groups, expanded and not collapsible, in the same way as the
     * master-detail dialog.
     */
    @Override
    public AlertDialog paycardInfoDialog(Context context, DataInfo dataInfo, String title) {
        PaycardInfoAdapter adapter = PaycardInfoAdapter.createAdapter(context, dataInfo.getDataCollection(), localeStringFactory);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ExpandableListView expList = new ExpandableListView(context);
        expList.setAdapter(adapter);
        for (int i = 0; i < adapter.getGroupCount(); i++)
            expList.expandGroup(i);
        expList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });
        builder.setView(expList);
        builder.setTitle(title);
        // The only button sits in the negative slot and is labeled OK.
        builder.setNegativeButton(localeStringFactory.fetchResource(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        // Back and outside touches are ignored, so the OK button is the only way to close the
        // dialog.
        dialog.setCancelable(false);
        dialog.show();
        return changeDividerColor(dialog);
    }

    @Override
    public AlertDialog showQuantitySelectorDialog(Predicate<BigDecimal> alertDialogListener) {
        // Quantity defaults: an empty entry yields 1, and results are scaled to 3 decimal places.
        return showNumberSeletorDialog(alertDialogListener, BigDecimal.ONE,
                R.string.quantity_dialog_title, R.string.quantity_dialog_message, 3);
    }

    @Override
    public AlertDialog showQuantitySelectorDialog(Predicate<BigDecimal> alertDialogListener, String hint) {
        return showNumberSeletorDialog(alertDialogListener, BigDecimal.ONE,
                R.string.quantity_dialog_title, R.string.quantity_dialog_message, 3, hint);
    }

    @Override
    public AlertDialog showQuantitySelectorDialog(Predicate<BigDecimal> alertDialogListener, BigDecimal oldValue, String hint) {
        return showNumberSeletorDialog(alertDialogListener, oldValue,
                R.string.quantity_dialog_title, R.string.quantity_dialog_message, 3, hint);
    }

    @Override
    public AlertDialog showQuantitySelectorDialog(Predicate<BigDecimal> alertDialogListener, BigDecimal oldValue, String hint, Integer quantMsgKey) {
        return showNumberSeletorDialog(alertDialogListener, oldValue,
                R.string.quantity_dialog_title, quantMsgKey, 3, hint);
    }

    @Override
    public AlertDialog showPriceSelectorDialog(Predicate<BigDecimal> alertDialogListener) {
        // Price entry reuses the quantity title and message. An empty entry yields 0, and results
        // are scaled to 2 decimals.
        return showNumberSeletorDialog(alertDialogListener, BigDecimal.ZERO,
                R.string.quantity_dialog_title, R.string.quantity_dialog_message, 2);
    }

    @Override
    public AlertDialog showNumberSeletorDialog(Predicate<BigDecimal> numberConfirmListener, BigDecimal oldValue,
                                               Integer titleMsgKey, Integer msgKey, Integer decimals, String hint) {
        return showNumberSeletorDialog(numberConfirmListener, oldValue, localeStringFactory.fetchResource(titleMsgKey),
                localeStringFactory.fetchResource(msgKey), decimals, hint);
    }

    /**
     * Numeric entry dialog. The confirmed value reaches numberConfirmListener as a BigDecimal,
     * with oldValue standing in when nothing usable was typed.
     */
    @Override
    public AlertDialog showNumberSeletorDialog(Predicate<BigDecimal> numberConfirmListener, BigDecimal oldValue,
                                               String titleMessage, String msg, Integer decimals, String hint) {
        String okLabel = localeStringFactory.fetchResource(android.R.string.ok);
        String cancelLabel = localeStringFactory.fetchResource(android.R.string.cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleMessage);
        builder.setMessage(msg);

        // Querying "quantity value" to input field
        final EditText input = new EditText(context);
        // The input type asks the keyboard for signs and decimals, but the key listener set below
        // accepts only unsigned decimal digits.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED);
        InputFilter[] fArray = new InputFilter[1];
        // Caps the entry at 10 characters, including the decimal point.
        fArray[0] = new InputFilter.LengthFilter(10);
        input.setFilters(fArray);
        input.setFocusable(true);
        input.setEnabled(true);
        input.requestFocus();
        input.setText("");
        input.setHint(hint);
        input.setCursorVisible(false);
        // false means no sign and true means a decimal point is allowed, so negative numbers
        // cannot be typed.
        input.setKeyListener(new DigitsKeyListener(false, true));
        builder.setView(input);

        AlertDialog alertDialog = sortDialogButtons(builder,
                new DialogButton(okLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        RoboCustomActivity.hideKeyboard(context, input);
                        // An empty field returns oldValue unchanged and without rescaling.
                        // Example: oldValue ONE gives 1, not 1.000.
                        String entered = Optional.fromNullable(input.getText().toString()).or("1");
                        if (roboguice.util.Strings.isEmpty(entered)) {
                            numberConfirmListener.apply(oldValue);
                        } else {
                            BigDecimal ret;
                            try {
                                ret = new BigDecimal(entered);
                            } catch (NumberFormatException e) {
                                // Text that is not a number, such as a lone decimal point, is
                                // treated like an empty field.
                                numberConfirmListener.apply(oldValue);
                                return;
                            }
                            // ROUND_CEILING rounds toward positive infinity. Example: "2.341" with
                            // 2 decimals becomes 2.35, and "1.5" with 3 decimals becomes 1.500.
                            ret = ret.setScale(decimals, BigDecimal.ROUND_CEILING);
                            numberConfirmListener.apply(ret);
                        }
                    }
                }),
                new DialogButton(cancelLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        RoboCustomActivity.hideKeyboard(context, input);
                        dialog.dismiss();
                    }
                }));
        // Asks for the soft keyboard before showing, so it comes up with the dialog.
        RoboCustomActivity.showKeyboardAlertDialog(alertDialog);
        alertDialog.show();
        return changeDividerColor(alertDialog);
    }

    @Override
    public AlertDialog showNumberSeletorDialog(Predicate<BigDecimal> numberConfirmListener, BigDecimal oldValue,
                                               Integer titleMsgKey, Integer msgKey, Integer decimals) {
        // Same dialog with an empty hint.
        return showNumberSeletorDialog(numberConfirmListener, oldValue, titleMsgKey, msgKey, decimals, "");
    }

    /**
     * When the table step is hidden, the recalled table goes straight to the listener, so the
     * chain continues without any dialog.
     */
    private void showTableSelectorDialogForParams(List<Table> tables, Boolean visibility,
                                                  Boolean orderParam, OrderTable recallOrderTable,
                                                  Predicate<OrderTable> alertDialogListener) {

        if (visibility) showTableSelectorDialog(tables, "", true, orderParam, alertDialogListener);
        else alertDialogListener.apply(recallOrderTable);
    }

    /**
     * Same pattern for guests: hidden means the recalled count goes straight on.
     */
    private void showNumberOfGuestsSelectorDialogForParams(Boolean visibility, Integer recallNrofGuest,
                                                           Predicate<Integer> alertDialogListener) {
        if (visibility) showNumberOfGuestsSelectorDialog(alertDialogListener, "", true);
        else alertDialogListener.apply(recallNrofGuest);
    }

    /**
     * Runs the steps in a fixed order: table (dialog or recalled value), tableCallback, guest
     * count (dialog or recalled value), nrOfGuestsCallback, then finalizer with 1. A step's dialog
     * that is cancelled stops the chain there.
     */
    @Override
    public AlertDialog showCreateOrderParamsDialog(List<Table> tables, Boolean tableVisibility,
                                                   Boolean tableOrderParam, OrderTable recallOrderTable,
                                                   Predicate<OrderTable> tableCallback, Boolean noOfGuestVisibility,
                                                   Integer recallNrofGuest, Predicate<Integer> nrOfGuestsCallback,
                                                   Predicate<Integer> finalizer) {
        showTableSelectorDialogForParams(tables, tableVisibility, tableOrderParam, recallOrderTable,
                new Predicate<OrderTable>() {
                    @Override
                    public boolean apply(OrderTable orderTable) {
                        tableCallback.apply(orderTable);
                        showNumberOfGuestsSelectorDialogForParams(noOfGuestVisibility, recallNrofGuest,
                                new Predicate<Integer>() {
                                    @Override
                                    public boolean apply(Integer nrOfGuests) {
                                        nrOfGuestsCallback.apply(nrOfGuests);
                                        finalizer.apply(1);
                                        return false;
                                    }
                                });
                        return false;
                    }
                });
        // Returns null. The dialogs are shown asynchronously through the chain above.
        return null;
    }

    /**
     * oldValue fills orderParamDialog's first parameter, which becomes the field hint. The
     * null-guests sign is passed as the fallback default, and showPositiveFirst as the mandatory
     * flag.
     */
    @Override
    public AlertDialog showNumberOfGuestsSelectorDialog(Predicate<Integer> numberConfirmListener,
                                                        String oldValue, Boolean showPositiveFirst) {
        String hint = OrderNumberOfGuests.NULL_NUMBER_OF_GUESTS_SIGN.toString();
        Integer title = R.string.number_of_guests_dialog_title;
        Integer message = R.string.number_of_guests_dialog_msg;
        Integer warning = R.string.error_number_of_guests_selection_required;

        final Integer maxCount = posPreferences.getMaxCheckfreeNumberOfGuests();
        // Decides whether an entered count needs confirmation. An empty entry falls back to
        // oldValue before comparison.
        DynamicFilter<String> filter = new DynamicFilter<String>() {
            @Override
            public Boolean checkFilter(String results) {
                Integer recallValue = Integer.valueOf(roboguice.util.Strings.isEmpty(results) ? oldValue : results);
                // no filter is defined
                if (maxCount < 0) return Boolean.FALSE;
                return recallValue.compareTo(maxCount) > 0 &&
                        posPreferences.isNumberOfGuestsMandatory();
            }
        };

        return orderParamDialog(oldValue, hint, title, message, warning, showPositiveFirst, false,
                new Predicate<String>() {
                    @Override
                    public boolean apply(String results) {
                        // An empty entry reports oldValue as an Integer. Non-numeric text such as
                        // an empty oldValue would make Integer.valueOf throw
                        // NumberFormatException.
                        Integer recallValue = Integer.valueOf(roboguice.util.Strings.isEmpty(results) ? oldValue : results);
                        numberConfirmListener.apply(recallValue);
                        return false;
                    }
                }, filter, localeStringFactory.fetchResource(R.string.big_number_of_guests_confirmation, maxCount));
    }

    /**
     * An empty table list falls back to typing a table number. Otherwise a filterable pick list of
     * the tables is shown.
     */
    @Override
    public void showTableSelectorDialog(List<Table> tables, String oldValue, Boolean showABCNumber,
                                        Boolean showPositiveFirst, Predicate<OrderTable> alertDialogListener) {
        if (tables.isEmpty()) {
            showTableSelectorDialog(alertDialogListener, oldValue, showABCNumber, showPositiveFirst);
        } else showGraphicTableSelectorDialog(tables, alertDialogListener, oldValue, showABCNumber, showPositiveFirst);
    }

    /**
     * Typed-number table entry. oldValue becomes the hint, showABCNumber acts as the mandatory
     * flag and showPositiveFirst as the allow-decimal flag.
     */
    private void showTableSelectorDialog(final Predicate<OrderTable> alertDialogListener, String oldValue, Boolean showABCNumber,
                                         Boolean showPositiveFirst) {
        OrderTable tableNr = OrderTable.NULL_TABLE;
        Integer title = R.string.table_dialog_title;
        Integer message = R.string.table_dialog_message;
        Integer warning = R.string.error_table_selection_required;
        orderParamDialog(oldValue, tableNr.getTable().toString(), title, message, warning, showABCNumber, showPositiveFirst,
                new Predicate<String>() {
                    @Override
                    public boolean apply(String results) {
                        // Only text that OrderTable accepts reaches the listener. Invalid text
                        // shows a short toast, and the dialog has already closed after the OK tap.
                        if (OrderTable.isTableValid(results)) {
                            OrderTable table = OrderTable.getOrderTable(results);
                            alertDialogListener.apply(table);
                        } else
                            shortToast(localeStringFactory.fetchResource(R.string.error_invalid_table));
                        return false;
                    }
                });
    }

    // TODO: impl oldValue capability for tables selection dialog
    private void showGraphicTableSelectorDialog(List<Table> tables, final Predicate<OrderTable> alertDialogListener,
                                                String oldValue, Boolean showABCNumber, Boolean showPositiveFirst) {
        // The arguments mean: roll back on cancel, and never auto-select a single table. Picking a
        // row uses the table's number; the "add" button converts the typed text instead.
        listFilterableDialog(tables, true, false, new Predicate<Table>() {
            @Override
            public boolean apply(Table input) {
                alertDialogListener.apply(OrderTable.getOrderTable(input.getBroj()));
                return false;
            }
        }, new Predicate<String>() {
            @Override
            public boolean apply(String input) {
                alertDialogListener.apply(OrderTable.getOrderTable(input));
                return false;
            }
        });
    }

    /**
     * Convenience form with a filter that never asks for confirmation and an empty confirmation
     * message.
     */
    private AlertDialog orderParamDialog(final String hint, String defaultValue, Integer title, Integer message,
                                         final Integer warning, Boolean mandatory, Boolean allowDecimal,
                                         final Predicate<String> alertDialogListener) {
        return orderParamDialog(hint, defaultValue, title, message, warning, mandatory, allowDecimal,
                alertDialogListener, new DynamicFilter<String>() {
                    @Override
                    public Boolean checkFilter(String s) {
                        return false;
                    }
                }, "");
    }

    /**
     * Single numeric field limited to 6 characters. OK validates the entry, optionally asks for
     * confirmation through the filter, and hands the raw string to alertDialogListener.
     */
    private AlertDialog orderParamDialog(final String hint, String defaultValue, Integer title, Integer message,
                                         final Integer warning, Boolean mandatory, Boolean allowDecimal,
                                         final Predicate<String> alertDialogListener,
                                         final DynamicFilter<String> filter, final String confirmMsg) {
        String okLabel = localeStringFactory.fetchResource(android.R.string.ok);
        String cancelLabel = localeStringFactory.fetchResource(android.R.string.cancel);
        String titleMessage = localeStringFactory.fetchResource(title);
        String msg = localeStringFactory.fetchResource(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleMessage);
        builder.setMessage(msg);

        final EditText input = new EditText(context);
        // allowDecimal adds the decimal flag to the keyboard request only; no key listener
        // restricts the text further.
        input.setInputType(allowDecimal
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                : InputType.TYPE_CLASS_NUMBER);
        input.setFocusable(true);
        input.requestFocus();
        input.setEnabled(true);
        input.setText("");
        input.setHint(hint);
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(6);
        input.setFilters(fArray);
        builder.setView(input);

        AlertDialog alertDialog = sortDialogButtons(builder,
                new DialogButton(okLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        RoboCustomActivity.hideKeyboard(context, input);
                        // defaultValue is the fallback only if the text could be null. An empty
                        // field gives "", which the mandatory check below catches.
                        String newValue = Optional.fromNullable(input.getText().toString()).or(defaultValue.toString());
                        // A mandatory empty entry only shows the warning toast. The dialog still
                        // closes, so the caller's listener is not called.
                        if (roboguice.util.Strings.isEmpty(newValue) && mandatory) {
                            shortToast(localeStringFactory.fetchResource(warning));
                        } else {
                            // When the filter flags the value, a yes/no prompt shows confirmMsg,
                            // and only "yes" passes the value on.
                            if (filter.checkFilter(newValue)) {
                                dialog(confirmMsg,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface confirmDialog, int which) {
                                                alertDialogListener.apply(newValue);
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface confirmDialog, int which) {
                                                // Dismisses the original entry dialog, which the OK
                                                // click has already closed.
                                                dialogInterface.dismiss();
                                            }
                                        });
                            } else
                                alertDialogListener.apply(newValue);
                        }
                    }
                }),
                new DialogButton(cancelLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }));
        RoboCustomActivity.showKeyboardAlertDialog(alertDialog);
        alertDialog.show();
        return changeDividerColor(alertDialog);
    }

    /**
     * One paired device is reported straight away, with no dialog, and null is returned. Any other
     * count, including zero, shows a list of MAC addresses and returns it.
     */
    @Override
    public AlertDialog showBluetoothDeviceDialog(Set<BluetoothDevice> pairedDevices, Predicate<String> macAddressCallback) {
        if (pairedDevices.size() == 1) {
            BluetoothDevice device = pairedDevices.iterator().next();
            macAddressCallback.apply(device.getAddress());
        } else {
            // Copies the addresses into an array in the set's iteration order, so a tapped index
            // maps back to the same address.
            final String[] stringArray = new String[pairedDevices.size()];
            Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
            int counter = 0;
            while (iterator.hasNext()) {
                BluetoothDevice device = iterator.next();
                stringArray[counter++] = device.getAddress();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Paired Bluetooth printers");
            builder.setItems(stringArray, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String macAddress = stringArray[i];
                    logger.info("Printer MAC", macAddress);
                    macAddressCallback.apply(macAddress);
                }
            });
            AlertDialog dialog1 = builder.create();
            dialog1.show();
            return changeDividerColor(dialog1);
        }
        return null;
    }

    /**
     * Reads the bonded devices. None shows an error popup; one is reported at once with a success
     * toast; several are listed by each wrapper's toString(). Only the list case returns a dialog.
     */
    @Override
    public AlertDialog showBluetoothDeviceDialog(Predicate<BluetoothDeviceWrapper> macAddressCallback) {
        Set<BluetoothDevice> pairedDevices = discoverDevices();
        // The text is fixed in the code rather than looked up through the locale string factory.
        if (pairedDevices.isEmpty()) error("Nije pronađen niti jedan printer");
        else {
            if (pairedDevices.size() == 1) {
                BluetoothDevice device = pairedDevices.iterator().next();
                macAddressCallback.apply(new BluetoothDeviceWrapper(device));
                // The toast names the device that was picked automatically.
                longToast("Uspješno spojen " + device.getName());
            } else {
                final List<BluetoothDeviceWrapper> strings = new ArrayList<>();
                for (BluetoothDevice device : pairedDevices) {
                    strings.add(new BluetoothDeviceWrapper(device.getName(), device.getAddress(), device));
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Paired Bluetooth printers");
                final ArrayAdapter<BluetoothDeviceWrapper> arrayAdapter = new ArrayAdapter<BluetoothDeviceWrapper>(context,
                        android.R.layout.select_dialog_item);
                for (BluetoothDeviceWrapper bluetoothDeviceWrapper : strings) {
                    arrayAdapter.add(bluetoothDeviceWrapper);
                }

                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        macAddressCallback.apply(arrayAdapter.getItem(i));
                    }
                });
                AlertDialog dialog1 = builder.create();
                dialog1.show();
                return changeDividerColor(dialog1);
            }
        }
        return null;
    }

    /**
     * Returns an empty set when the device has no Bluetooth adapter.
     */
    @Override
    public Set<BluetoothDevice> discoverDevices() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            return new HashSet<>();
        }
        // Cancels a running discovery so that it can be restarted below.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        // startDiscovery runs asynchronously and its results are not collected here. The returned
        // set is the already bonded (paired) devices.
        bluetoothAdapter.startDiscovery();
        return bluetoothAdapter.getBondedDevices();
    }

    /**
     * true selects the MSR reader, false the pass-through reader.
     */
    private AbstractCardReader getCardReaderType(Boolean applicable) {
        if (applicable) return msrCardReader;
        else return passThroughCardReader;
    }

    @Override
    public void showCardReaderDialog(Predicate<TrackDataStringWrapper> alertDialogListener, Boolean showPositiveFirst, Integer title, Integer message) {
    }

    /**
     * Card entry dialog. OK passes the trimmed field text, which may be empty; Cancel only closes
     * the dialog.
     */
    @Override
    public AlertDialog showPaycardDialog(Predicate<String> alertDialogListener) {
        String okLabel = localeStringFactory.fetchResource(android.R.string.ok);
        String cancelLabel = localeStringFactory.fetchResource(android.R.string.cancel);
        String title = localeStringFactory.fetchResource(R.string.msr_dialog_title);
        String messageDialog = localeStringFactory.fetchResource(R.string.msr_dialog_message);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(messageDialog);

        final EditText input = new EditText(context);
        builder.setView(input);
        input.setText("");
        // TYPE_NULL stops the soft keyboard from appearing, so the field is filled only by key
        // events, for example from a hardware keyboard.
        input.setInputType(InputType.TYPE_NULL);
        builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String number = Optional.fromNullable(input.getText().toString()).or("");
                alertDialogListener.apply(number.trim());
            }
        });

        builder.setNegativeButton(cancelLabel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog1 = builder.create();
        dialog1.show();
        return changeDividerColor(dialog1);
    }

    /**
     * Free-text comment entry, capped at 200 characters. OK passes the trimmed text, possibly
     * empty.
     */
    @Override
    public AlertDialog showNewCommentDialog(Predicate<String> alertDialogListener) {
        String okLabel = localeStringFactory.fetchResource(android.R.string.ok);
        String cancelLabel = localeStringFactory.fetchResource(android.R.string.cancel);
        String title = localeStringFactory.fetchResource(R.string.new_comment_dialog_title);
        String messageDialog = localeStringFactory.fetchResource(R.string.new_comment_dialog_message);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(messageDialog);

        final EditText input = new EditText(context);
        // setRawInputType changes the keyboard request without resetting the field's key listener
        // or transformation.
        input.setRawInputType(InputType.TYPE_CLASS_TEXT);
        input.setFocusable(true);
        input.requestFocus();
        input.setEnabled(true);
        input.setText("");
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(200);
        input.setFilters(fArray);
        builder.setView(input);

        builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                RoboCustomActivity.hideKeyboard(context, input);
                String number = Optional.fromNullable(input.getText().toString()).or("");
                alertDialogListener.apply(number.trim());
            }
        });

        builder.setNegativeButton(cancelLabel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog1 = builder.create();
        RoboCustomActivity.showKeyboardAlertDialog(dialog1);
        dialog1.show();
        return changeDividerColor(dialog1);
    }

    /**
     * Numeric entry that can be masked. OK passes the trimmed text, possibly empty, and buttons
     * are ordered by sortDialogButtons.
     */
    @Override
    public AlertDialog showEnterPasswordDialog(Boolean transform, Integer title, Integer message, String hint,
                                               final Predicate<String> alertDialogListener) {
        String okLabel = localeStringFactory.fetchResource(android.R.string.ok);
        String cancelLabel = localeStringFactory.fetchResource(android.R.string.cancel);
        String titleMsg = localeStringFactory.fetchResource(title);
        String messageDialog = localeStringFactory.fetchResource(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleMsg);
        builder.setMessage(messageDialog);

        final EditText input = new EditText(context);
        input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        // transform false masks the characters, while transform true shows the digits as typed.
        if (!transform) input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        input.setFocusable(true);
        input.requestFocus();
        input.setEnabled(true);
        input.setText("");
        input.setHint(hint);
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(200);
        input.setFilters(fArray);
        builder.setView(input);

        AlertDialog alertDialog = sortDialogButtons(builder,
                new DialogButton(okLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        RoboCustomActivity.hideKeyboard(context, input);
                        String number = Optional.fromNullable(input.getText().toString()).or("");
                        alertDialogListener.apply(number.trim());
                    }
                }),
                new DialogButton(cancelLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }));
        RoboCustomActivity.showKeyboardAlertDialog(alertDialog);
        alertDialog.show();
        return changeDividerColor(alertDialog);
    }

    /**
     * Example: message resolving to "Error" and detail "timeout" gives "Error timeout". A null or
     * empty detail gives just "Error".
     */
    public String getThrowableMessage(String detailMessage, Integer message) {
        String msg = localeStringFactory.fetchResource(message);
        StringBuilder builder = new StringBuilder(msg);
        if (!Strings.isNullOrEmpty(detailMessage)) builder.append(" ").append(detailMessage);
        return builder.toString();
    }

    /**
     * Places two buttons on the builder and creates the dialog. cancelable only controls whether a
     * second, negative button is added; it does not change the dialog's own cancelable flag.
     */
    public AlertDialog sortDialogButtons(AlertDialog.Builder builder, DialogButton aButton, DialogButton bButton,
                                         Boolean cancelable) {
        if (areButtonsPresent(aButton, bButton)) {
            // Reordering applies only when both listeners are present. With positive-first
            // ordering, bButton takes the positive slot and aButton the negative one. Example:
            // yes/no buttons put "no" in the positive slot.
            boolean before = DIALOG_POSITIVE_BUTTON_FIRST;
            if (before) {
                builder.setPositiveButton(bButton.getLabel(), bButton.getClickListener());
                if (cancelable) builder.setNegativeButton(aButton.getLabel(), aButton.getClickListener());
            } else {
                builder.setPositiveButton(aButton.getLabel(), aButton.getClickListener());
                if (cancelable) builder.setNegativeButton(bButton.getLabel(), bButton.getClickListener());
            }
        } else {
            // When either listener is missing, the order is fixed: aButton positive and bButton
            // negative, if allowed.
            builder.setPositiveButton(aButton.getLabel(), aButton.getClickListener());
            if (cancelable) builder.setNegativeButton(bButton.getLabel(), bButton.getClickListener());
        }
        return builder.create();
    }

    /**
     * True only when every button has a non-null listener; an empty argument list also returns
     * true.
     */
    private Boolean areButtonsPresent(DialogButton... buttons) {
        for (DialogButton button : buttons) {
            if (!Optional.fromNullable(button.getClickListener()).isPresent()) return false;
        }
        return true;
    }

    /**
     * Two-button form that always adds the second, negative button.
     */
    public AlertDialog sortDialogButtons(AlertDialog.Builder builder, DialogButton aButton, DialogButton bButton) {
        return sortDialogButtons(builder, aButton, bButton, Boolean.TRUE);
    }
}
