/*
 * Settles an order by an address payment. The user picks an organizational unit, an address and
 * optionally an arrangement, and each pick is written into the AddressPayment passed in as an
 * extra. That object's own validation decides whether OK is enabled. onStart loads the order,
 * payment and tip extras and fetches the units. When that fetch completes, the first unit is
 * preselected, the address and arrangement buttons are enabled, and an order with a paycard gets a
 * default address lookup. OK sends the payment, prints the returned message, then opens the tip
 * screen or returns to the working screen.
 */
package hr.selsano.post.client.ui.payments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.AbstractOrder;
import hr.taltalix.pos.domain.commons.Address;
import hr.taltalix.pos.domain.commons.AddressPayment;
import hr.taltalix.pos.domain.commons.Arrangement;
import hr.taltalix.pos.domain.commons.GenericStringFilter;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.OrganizationalUnit;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.R;
import hr.selsano.post.client.ui.tip.TipActivity;
import hr.selsano.post.client.ui.workingscreen.WorkingScreenActivity;
import hr.selsano.post.client.util.ActionBarMenuList.ActionBarMenuHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Observable;
import rx.Subscription;
import rx.android.app.AppObservable;
import rx.android.view.OnClickEvent;
import rx.android.view.ViewObservable;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Every view below is bound from this layout before onCreate's body runs, which the setup there
 * depends on.
 */
@ContentView(R.layout.payment_address_layout)
public class AddressPaymentActivity extends AbstractPayment {

    @InjectView(R.id.order_total)
    private TextView orderTotal;
    @InjectView(R.id.select_ou_button)
    private Button selectOUButton;
    @InjectView(R.id.select_address_button)
    private Button selectAddressButton;
    @InjectView(R.id.organizational_unit_text_view)
    private TextView organizationalUnitTextView;
    @InjectView(R.id.address_text_view)
    private TextView addressTextView;
    @InjectView(R.id.payment_type_label)
    private TextView paymentTypeLabel;
    @InjectView(R.id.select_arrangement_button)
    private Button selectArrangementButton;
    @InjectView(R.id.arrangement_text_view)
    private TextView arrangementTextView;
    @InjectView(R.id.payment_ok_button)
    private Button okButton;
    @InjectView(R.id.payment_cancel_button)
    private Button cancelButton;
    @InjectView(R.id.change_payment_button)
    private Button changePaymentButton;

    /**
     * Loaded from the "ORDER" extra and may be null, in which case the OK listener gets a null
     * order id and address searches get no paycard id.
     */
    private AbstractOrder order;
    /**
     * One dialog shared by all four server calls; each call starts it on subscribe and stops it on
     * completion or error.
     */
    private ProgressDialog progressDialog;
    /**
     * The subscriptions are kept only so onDestroy can cancel any call still running.
     */
    private Subscription organizationalUnitsSubscription;
    private Subscription addressesSubscription;
    private Subscription arrangementsSubscription;
    private Subscription paymentSubscription;

    /**
     * Request body taken from the "PAYMENT" extra. Selection listeners write the unit, address and
     * arrangement ids into it, fetches read the unit id from it, and paymentValidation() on it
     * gates OK.
     */
    private AddressPayment addressPayment;

    /**
     * Units offered in the unit dialog; final so every listener sees the same list, which a fetch
     * replaces and removeAllIncorrectOJ narrows.
     */
    private final List<OrganizationalUnit> paymentOrganizationalUnits = Lists.newArrayList();

    /**
     * Setter injection fills the inherited field that the base class's paycard and change-payment
     * handlers use.
     */
    @Inject
    public void setActionBarMenuHelper(ActionBarMenuHelper actionBarMenuHelper) {
        this.actionBarMenuHelper = actionBarMenuHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this payment screen is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registration lets the inherited @Subscribe method receive paycard read events.
        eventBus.register(this);
        // The unit and arrangement fields are display-only: dialogs set their text, so no keyboard
        // or focus is allowed.
        organizationalUnitTextView.setRawInputType(InputType.TYPE_NULL);
        organizationalUnitTextView.setFocusable(false);
        arrangementTextView.setRawInputType(InputType.TYPE_NULL);
        arrangementTextView.setFocusable(false);
        // OK, address and arrangement start disabled; checkOkButton and enableButtons turn them on
        // once the data exists.
        okButton.setEnabled(false);
        changePaymentButton.setOnClickListener(createChangePaymentsClickListener());
        selectAddressButton.setEnabled(false);
        selectArrangementButton.setEnabled(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The dialog must exist before fetchOrganizationalUnits subscribes, because its start hook
        // uses it.
        progressDialog = postServiceHandler.createProgressDialog(this);
        order = intentFactory.loadExtra(getIntent(), "ORDER");
        addressPayment = intentFactory.loadExtra(getIntent(), "PAYMENT");
        selectedTipPercentage = intentFactory.loadExtra(getIntent(), "TIP_PERCENTAGE");
        // A missing order or total shows zero and an error; a missing order is then read as having
        // no id and no paycard.
        if (order != null && order.getTotal() != null) {
            orderTotal.setText(Money.getMoneyLabel(Money.hrk(order.getTotal()), posPreferences.getCurrentCurrency()));
        } else {
            userFeedback.error(R.string.order_not_valid);
            orderTotal.setText(Money.getMoneyLabel(Money.ZERO, posPreferences.getCurrentCurrency()));
            okButton.setEnabled(false);
        }
        // The label shows the name of the payment type handed in by the caller.
        paymentTypeLabel.setText(addressPayment.getName());
        // The fetch fills paymentOrganizationalUnits, which the unit dialog below reads when
        // clicked.
        fetchOrganizationalUnits();
        ViewObservable.clicks(selectOUButton).subscribe(new Action1<OnClickEvent>() {
            @Override
            public void call(OnClickEvent onClickEvent) {
                // Choosing a unit stores its id and enables the address and arrangement buttons,
                // which need a unit id for their queries.
                userFeedback.listFilterableDialog(paymentOrganizationalUnits, R.string.error_empty_response_list, new Predicate<OrganizationalUnit>() {
                    @Override
                    public boolean apply(OrganizationalUnit organizationalUnit) {
                        organizationalUnitTextView.setText(organizationalUnit.getName());
                        addressPayment.setOrganizationUnitId(organizationalUnit.getId());
                        enableButtons();
                        return false;
                    }
                });
            }
        });

        selectAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current address text is the search filter, so after a pick the next search
                // is narrowed by that address's name until a long press clears it. Picks here are
                // not in fix mode, so the chosen unit stays as it is.
                fetchAddressesCallback(addressTextView.getText().toString(), order != null ? order.getPaycardId() : null, new Predicate<List<Address>>() {
                    @Override
                    public boolean apply(List<Address> input) {
                        populateAddressData(input, false);
                        return false;
                    }
                });

            }
        });

        selectArrangementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Arrangements are listed for the currently chosen unit; picking one shows its
                // name, stores its id and rechecks OK.
                fetchArrangements(new Predicate<List<Arrangement>>() {
                    @Override
                    public boolean apply(List<Arrangement> input) {
                        userFeedback.listFilterableDialog(input, R.string.error_empty_response_list, new Predicate<Arrangement>() {
                            @Override
                            public boolean apply(Arrangement input) {
                                arrangementTextView.setText(input.getName());
                                addressPayment.setArrangementId(input.getId());
                                checkOkButton();
                                return false;
                            }
                        });
                        return false;
                    }
                });
            }
        });

        // The order id is captured once here, so the listener sends the id of the order loaded in
        // this onStart.
        okButton.setOnClickListener(createOkOnClickListener(order != null ? order.getId() : null));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without sending any payment.
                finish();
            }
        });
        // Sets OK from whatever the payment extra already holds before any selection.
        checkOkButton();

        // A long press clears a selection. Clearing the address or the arrangement rechecks OK.
        addressTextView.setOnLongClickListener(clearSelectedAddressListener());
        arrangementTextView.setOnLongClickListener(clearSelectedArrangementListener());

    }

    /**
     * Runs after the unit fetch completes. When the order has a paycard, it lists that card's
     * addresses with an empty filter in fix mode, so choosing one also forces the matching unit.
     * Without an order or paycard id, nothing happens.
     */
    private void setDefault() {
        if(order == null || Strings.isNullOrEmpty(order.getPaycardId()))
            return;
        fetchAddressesCallback("", order.getPaycardId(), new Predicate<List<Address>>() {
            @Override
            public boolean apply(List<Address> address) {
                populateAddressData(address, true);
                return true;
            }
        });
    }

    /**
     * Shows the address list and stores the chosen address. With fixData the unit list is first
     * narrowed to the unit whose identifier equals the address's OJ code, and that unit is
     * selected. For example, units with identifiers A, B and C and an address coded B leave the
     * list as [B] and show B's name. If no code matches, the list is emptied and the previously
     * chosen unit id is kept.
     */
    private void populateAddressData(List<Address> input, final boolean fixData) {
        userFeedback.listFilterableDialog(input, R.string.error_empty_response_list, new Predicate<Address>() {
            @Override
            public boolean apply(Address input) {
                if(fixData){
                    removeAllIncorrectOJ(input.getOjSifra());
                    for (OrganizationalUnit organizationalUnit : paymentOrganizationalUnits){
                        if(organizationalUnit.getIdentifier().equals(input.getOjSifra())){
                            organizationalUnitTextView.setText(organizationalUnit.getName());
                            addressPayment.setOrganizationUnitId(organizationalUnit.getId());
                        }
                    }
                }
                addressTextView.setText(input.getName());
                addressPayment.setAddressId(input.getId());
                checkOkButton();
                return false;
            }
        });
    }

    /**
     * Delegates to the base class, which receives this screen's order, tip percentage and tab tag.
     */
    private View.OnClickListener createChangePaymentsClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePaymentTypeClickListener();

            }
        };
    }

    /**
     * Long press empties the arrangement text and id; returning false leaves the event unconsumed.
     */
    private View.OnLongClickListener clearSelectedArrangementListener() {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                arrangementTextView.setText("");
                addressPayment.setArrangementId(null);
                checkOkButton();
                return false;
            }
        };
    }

    /**
     * Clearing the address also clears the search filter used by the address button, so the next
     * search is unfiltered.
     */
    private View.OnLongClickListener clearSelectedAddressListener() {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                addressTextView.setText("");
                addressPayment.setAddressId(null);
                checkOkButton();
                return false;
            }
        };
    }

    /**
     * Keeps at most one unit, the first whose identifier equals the given code; the break stops at
     * that first match. With no match the list ends up empty, so the unit dialog has nothing left
     * to offer.
     */
    private void removeAllIncorrectOJ(String ojIdentifier){
        List<OrganizationalUnit> orgUnitList = new ArrayList<OrganizationalUnit>();
        for(OrganizationalUnit orgUnit : paymentOrganizationalUnits){
            if(orgUnit.getIdentifier().equals(ojIdentifier)){
                orgUnitList.add(orgUnit);
                break;
            }
        }
        paymentOrganizationalUnits.clear();
        paymentOrganizationalUnits.addAll(orgUnitList);
    }

    /**
     * The request runs on the IO scheduler and its result is delivered on the main thread, bound
     * to this activity. defaultIfEmpty makes an empty response still arrive as an empty list. On
     * completion the steps run in order: stop the dialog, recheck OK, enable buttons (only if a
     * unit was selected), then apply the paycard default. An error ends the stream without
     * completion, so the buttons stay disabled and no default runs.
     */
    private void fetchOrganizationalUnits() {
        organizationalUnitsSubscription = AppObservable.bindActivity(this, postService.get().getOrganizationalUnits())
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .defaultIfEmpty(Collections.<OrganizationalUnit>emptyList())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        postServiceHandler.startProgressDialog(progressDialog);
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        checkOkButton();
                        enableButtons();
                        setDefault();
                    }
                })
                .subscribe(new Action1<List<OrganizationalUnit>>() {
                    @Override
                    public void call(List<OrganizationalUnit> organizationalUnits) {
                        // The server list replaces any earlier one, for example after onStart runs
                        // again.
                        paymentOrganizationalUnits.clear();
                        paymentOrganizationalUnits.addAll(organizationalUnits);
                        //Automatically select the first of the available organizational units
                        if (!organizationalUnits.isEmpty()) {
                            OrganizationalUnit ou = organizationalUnits.get(0);
                            organizationalUnitTextView.setText(ou.getName());
                            addressPayment.setOrganizationUnitId(ou.getId());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        userFeedback.error(throwable, R.string.error_fetching_customers);
                    }
                });
    }

    /**
     * The auth header and the unit id are read when the call is made, so the addresses belong to
     * whichever unit is chosen at that moment. The filter text and paycard id travel in one filter
     * object. The list, possibly empty because of defaultIfEmpty, is handed to the callback on the
     * main thread.
     */
    private void fetchAddressesCallback(String filter, String paycardId, final Predicate<List<Address>> callback) {
        final String userAuth = posPreferences.getUserAuthHeader().get();
        final Long ouId = addressPayment.getOrganizationUnitId();
        GenericStringFilter genericStringFilter = new GenericStringFilter();
        genericStringFilter.setFilter(filter);
        genericStringFilter.setPaycardId(paycardId);
        addressesSubscription = AppObservable.bindActivity(this, postService.get().filterAddresses(userAuth, ouId, genericStringFilter))
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .defaultIfEmpty(Collections.<Address>emptyList())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        postServiceHandler.startProgressDialog(progressDialog);
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        // Rechecks OK after the list arrives; the selection itself happens later
                        // in the dialog.
                        checkOkButton();
                    }
                })
                .subscribe(new Action1<List<Address>>() {
                    @Override
                    public void call(List<Address> addresses) {
                        callback.apply(addresses);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        userFeedback.error(throwable, R.string.error_fetching_customers);
                    }
                });
    }

    /**
     * Same pipeline as the address fetch, keyed only by the current unit id.
     */
    private void fetchArrangements(final Predicate<List<Arrangement>> callback) {
        final Long ouId = addressPayment.getOrganizationUnitId();
        arrangementsSubscription = AppObservable.bindActivity(this, postService.get().getArrangements(ouId))
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .defaultIfEmpty(Collections.<Arrangement>emptyList())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        postServiceHandler.startProgressDialog(progressDialog);
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        checkOkButton();
                    }
                })
                .subscribe(new Action1<List<Arrangement>>() {
                    @Override
                    public void call(List<Arrangement> arrangements) {
                        callback.apply(arrangements);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        userFeedback.error(throwable, R.string.error_fetching_customers);
                    }
                });
    }

    /**
     * Wraps the payment call so the id fixed in onStart is what gets sent.
     */
    private View.OnClickListener createOkOnClickListener(final Long orderId) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callAddressPayment(orderId);
            }
        };
    }

    /**
     * An Orders instance is paid with orderAddressPayment. Any other order, including null since
     * instanceof is then false, goes to changePaymentAddress. OK is disabled on subscribe and
     * stays disabled after completion, so a finished payment cannot be sent again; only the error
     * path enables it for a retry.
     */
    private void callAddressPayment(final Long orderId) {
        String authHeader = posPreferences.getUserAuthHeader().get();
        final Context context = this;
        Observable<Message> paymentCall = null;
        if(order instanceof Orders)
            paymentCall = postService.get().orderAddressPayment(authHeader, orderId, addressPayment);
        else
            paymentCall = postService.get().changePaymentAddress(authHeader, orderId, addressPayment);
        paymentSubscription = AppObservable.bindActivity(this, paymentCall).subscribeOn(ioScheduler).observeOn(mainThreadScheduler)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        postServiceHandler.startProgressDialog(progressDialog);
                        okButton.setEnabled(false);
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        okButton.setEnabled(false);
                    }
                })
                .subscribe(new Action1<Message>() {
                    @Override
                    public void call(final Message message) {
                        // After the success toast, the message is printed, and the print callback
                        // chooses the next screen. It opens the tip screen with this order id when
                        // tip items are enabled and the message allows a tip, and the working
                        // screen otherwise. Both clear the activity stack.
                        userFeedback.shortToast(localeStringFactory.fetchResource(R.string.order_paid_success));
                        actionBarMenuHelper.print(message, printer, new Predicate<Boolean>() {
                            @Override
                            public boolean apply(Boolean input) {
                                if (posPreferences.isTipItemEnabled() && message.canAddTip()) {
                                    Intent intent = intentFactory.createIntentParametrized(TipActivity.class, "RECEIPT", orderId);
                                    intentFactory.goToIntentActivityClearActivityStack(intent);
                                } else {
                                    intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class);
                                }
                                return false;
                            }
                        }, (Activity) context);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        userFeedback.error(throwable, R.string.error_card_payment);
                        okButton.setEnabled(true);
                    }
                });
    }


    /**
     * Back is ignored; the screen closes through Cancel or after a successful payment.
     */
    @Override
    public void onBackPressed() {
        //disable back button
    }

    /**
     * Cancelling any started call keeps its callbacks from touching views of a destroyed activity;
     * null checks cover calls that were never made.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (organizationalUnitsSubscription != null) {
            organizationalUnitsSubscription.unsubscribe();
        }
        if (addressesSubscription != null) {
            addressesSubscription.unsubscribe();
        }
        if (arrangementsSubscription != null) {
            arrangementsSubscription.unsubscribe();
        }
        if (paymentSubscription != null) {
            paymentSubscription.unsubscribe();
        }
    }


    /**
     * OK follows only the payment's own validation, so every change to a selection calls this
     * afterwards.
     */
    private void checkOkButton() {
        okButton.setEnabled(addressPayment.paymentValidation());
    }

    /**
     * Only ever enables: once a unit id is set, the address and arrangement buttons stay enabled
     * for the life of the screen.
     */
    private void enableButtons() {
        if (Optional.fromNullable(addressPayment.getOrganizationUnitId()).isPresent()) {
            selectAddressButton.setEnabled(true);
            selectArrangementButton.setEnabled(true);
        }
    }

}
