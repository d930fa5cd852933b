/*
 * Runs a screen that pays an order by charging it to a hotel guest account, identified by a room
 * number and guest name or by a paycard read. onStart reads the order and payment from the intent,
 * fetches organizational units if the payment has none, and wires the buttons. A unit must be set
 * before guest search is enabled. Picking a guest copies it into the payment and enables OK. OK
 * submits the payment, prints the returned message and moves to the tip screen or the working
 * screen.
 */
package hr.selsano.post.client.ui.payments;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.google.common.eventbus.Subscribe;

import hr.taltalix.pos.domain.commons.AbstractOrder;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.OperaGuest;
import hr.taltalix.pos.domain.commons.OperaPayment;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.OrganizationalUnit;
import hr.taltalix.pos.domain.commons.PaycardFPMSGuestFilter;
import hr.taltalix.pos.domain.commons.PaycardFPMSGuestFilterBuilder;
import hr.taltalix.pos.domain.commons.builder.OperaGuestBuilder;
import hr.taltalix.pos.domain.commons.cardReader.TrackDataPassThrough;
import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.ui.tip.TipActivity;
import hr.selsano.post.client.ui.workingscreen.WorkingScreenActivity;
import hr.selsano.post.client.util.ActionBarMenuList.ActionBarMenuHelper;
import hr.selsano.post.client.util.ExternalCardReadCommunication;
import hr.selsano.post.client.util.MsrCardPartnertechParser;
import hr.selsano.post.client.util.PaymentProvider;
import hr.selsano.post.client.util.print.msr.InfoMsrHandler;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.OperaPaycardReadEvent;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Observable;
import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

@ContentView(R.layout.payment_opera_layout)
public class OperaPaymentActivity extends AbstractPayment {

    @InjectView(R.id.select_ou_button)
    private Button selectOUButton;
    @InjectView(R.id.guest_text_view)
    private TextView guestTextView;
    @InjectView(R.id.room_text_view)
    private TextView roomTextView;
    @InjectView(R.id.organizational_unit_text_view)
    private TextView organizationalUnitTextView;
    @InjectView(R.id.order_total)
    private TextView orderTotal;
    @InjectView(R.id.payment_type_label)
    private TextView paymentTypeLabel;
    @InjectView(R.id.select_guest_button)
    private Button selectGuestButton;
    @InjectView(R.id.payment_ok_button)
    private Button okButton;
    @InjectView(R.id.payment_cancel_button)
    private Button cancelButton;
    @InjectView(R.id.payard_button)
    private Button paycardButton;

    /**
     * Card reader used only when a terminal name is configured and it is not WORLDLINE; otherwise
     * the inherited cardReader is used directly.
     */
    private ExternalCardReadCommunication cardReadCommunication;

    /**
     * Subscriptions are kept so onDestroy can unsubscribe any request still running when the
     * activity goes away.
     */
    private Subscription operaGuestsSubscription;

    private Subscription organizationalUnitsSubscription;

    private Subscription paymentSubscription;

    private Subscription paycardOperaGuestFilterSubscriber;

    private InfoMsrHandler msrHandler;

    private MsrCardPartnertechParser msrCardPartnertechParser;


    /**
     * Loaded from the ORDER extra in onStart; may be null, in which case the OK listener is never
     * attached.
     */
    private AbstractOrder order;

    /**
     * Loaded from the PAYMENT extra and changed in place: setCurrentOrganizationalUnit stores the
     * unit id and copyFromGuest fills guest data before it is sent on OK.
     */
    private OperaPayment operaPayment;

    private ProgressDialog progressDialog;

    /**
     * One list instance, cleared and refilled by fetchOrganizationalUnits, shown by the unit
     * selection dialog and searched by getOrganizationalUnit; it stays empty when the payment
     * arrives with a unit already set.
     */
    private final List<OrganizationalUnit> paymentOrganizationalUnits = Lists.newArrayList();

    @Inject
    public void setMsrHandler(final InfoMsrHandler msrHandler) {
        this.msrHandler = msrHandler;
    }

    @Inject
    public void setMsrCardPartnertechParser(MsrCardPartnertechParser msrCardPartnertechParser) {
        this.msrCardPartnertechParser = msrCardPartnertechParser;
    }

    @Inject
    public void setCardReadCommunication(ExternalCardReadCommunication cardReadCommunication) {
        this.cardReadCommunication = cardReadCommunication;
    }
    /**
     * Assigns a field declared in the superclass; the OK listener uses it to print the payment
     * result.
     */
    @Inject
    public void setActionBarMenuHelper(ActionBarMenuHelper actionBarMenuHelper) {
        this.actionBarMenuHelper = actionBarMenuHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //acivity shouldn't go to sleep while dwelling on this activity
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registration lets payment(OperaPaycardReadEvent) receive card read events; onDestroy
        // unregisters it.
        eventBus.register(this);
        // The unit field is display-only: its text is set only through selection, never typed.
        organizationalUnitTextView.setRawInputType(InputType.TYPE_NULL);
        organizationalUnitTextView.setFocusable(false);
        organizationalUnitTextView.setCursorVisible(false);
        roomTextView.setCursorVisible(false);
        roomTextView.setHint(R.string.foreign_pms_room_number_label);

        RoboCustomActivity.hideKeyboard(this, roomTextView);
        guestTextView.setHint(R.string.foreign_pms_guest_name_label);
        // Guest search and paycard stay disabled until enableButtons sees a unit id; OK stays
        // disabled until a guest is chosen or validation passes.
        paycardButton.setEnabled(false);
        okButton.setEnabled(false);
        selectGuestButton.setEnabled(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // One progress dialog per start, shared by the unit fetch, the guest search and the
        // payment request.
        progressDialog = postServiceHandler.createProgressDialog(this);

        // Extras are read on every start, so the fields and click listeners below are rebuilt each
        // time the activity becomes visible again.
        order = intentFactory.loadExtra(getIntent(), "ORDER");
        operaPayment = intentFactory.loadExtra(getIntent(), "PAYMENT");
        selectedTipPercentage = intentFactory.loadExtra(getIntent(), "TIP_PERCENTAGE");

        // A missing order or total shows an error, displays zero in the current currency and keeps
        // OK disabled.
        if (order != null && order.getTotal() != null) {
            orderTotal.setText(Money.getMoneyLabel(Money.hrk(order.getTotal()), posPreferences.getCurrentCurrency()));
        } else {
            userFeedback.error(R.string.order_not_valid);
            orderTotal.setText(Money.getMoneyLabel(Money.ZERO, posPreferences.getCurrentCurrency()));
            okButton.setEnabled(false);
        }

        // The PAYMENT extra must be present, as it is dereferenced here. With no unit yet, the
        // fetch selects the first unit returned; with one already set, the search controls are
        // enabled at once.
        if (operaPayment.getOrganizationUnitId() == null) {
            logger.info("Organizational unit is not selected --> fetching");
            fetchOrganizationalUnits();
        } else {
            enableButtons();
        }

        paymentTypeLabel.setText(operaPayment.getName());
        selectOUButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing an entry stores that unit on the payment and enables the guest search
                // controls.
                userFeedback.listFilterableDialog(paymentOrganizationalUnits, R.string.error_empty_response_list, true, false, new Predicate<OrganizationalUnit>() {
                    @Override
                    public boolean apply(OrganizationalUnit organizationalUnit) {
                        setCurrentOrganizationalUnit(organizationalUnit);
                        return false;
                    }
                });
            }
        });
        selectGuestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches with whatever room and name text is currently entered; either may be
                // empty.
                fetchOperaGuests(order.getId(),
                        operaPayment.getOrganizationUnitId(),
                        roomTextView.getText().toString(),
                        guestTextView.getText().toString());
            }
        });

        final Activity currentActivity = this;
        paycardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty terminal name other than WORLDLINE (compared ignoring case) reads
                // through the external terminal. A null or empty name, or for example "worldline",
                // uses the built-in card reader.
                if (!Strings.isNullOrEmpty(posPreferences.getTerminalName()) && !posPreferences.getTerminalName().equalsIgnoreCase(PaymentProvider.WORLDLINE.toString())) {
                    readCardThroughTerminal(currentActivity);
                } else {
                    cardReader.readCard(new Predicate<TrackDataStringWrapper>() {
                        @Override
                        public boolean apply(TrackDataStringWrapper input) {
                            logger.info("Paycard payment - RFID");
                            // The read card data becomes a guest search for this order, the same
                            // as the terminal path and the event subscriber.
                            searchPaycardGuest(input, order.getId());
                            return true;
                        }
                    }, currentActivity, OperaPaycardReadEvent.create());
                }
            }
        });

        if (order != null) {
            okButton.setOnClickListener(createOkOnClickListener(order.getId()));
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void readCardThroughTerminal(Activity currentActivity) {
        // Same handling as the built-in reader path, but cardReader is handed to the external
        // communication as well.
        cardReadCommunication.readCard(input -> {
            logger.info("Paycard payment - RFID");
            searchPaycardGuest(input, order.getId());
            return true;
        }, currentActivity, cardReader, OperaPaycardReadEvent.create());
    }

    @Subscribe
    public void payment(OperaPaycardReadEvent operaPaycardReadEvent) {
        logger.info("Subscribe payment " + operaPaycardReadEvent.getCardId());
        searchPaycardGuest(operaPaycardReadEvent.getCardId(), order.getId());
    }

    private void searchPaycardGuest(TrackDataStringWrapper input, Long orderId) {
        final String userAuthToken = posPreferences.getUserAuthHeader().get();
        final Long paymentMethodId = operaPayment.getId();
        final Long organizationUnitId = operaPayment.getOrganizationUnitId();
        // The filter holds the order, the payment method and the track data upper-cased; the
        // organizational unit id is passed to the service separately.
        PaycardFPMSGuestFilter filter = PaycardFPMSGuestFilterBuilder
                .create()
                .setOrderId(orderId)
                .setPaymentMethodId(paymentMethodId)
                .setTrackDataStringWrapper(input.convertToUpper())
                .createPaycardFPMSGuestFilter();
        logger.info("Search guest parameters: organizationalId -> " + organizationUnitId);
        postServiceHandler.handlePostService(
                postService.get().searchPaycardOperaGuests(userAuthToken, organizationUnitId, filter),
                this, true,
                new Action0() {
                    @Override
                    public void call() {
                    }
                }, new Action1<List<OperaGuest>>() {
                    @Override
                    public void call(List<OperaGuest> operaGuests) {
                        // Copies the result into a new list before handing it to the dialog.
                        showOperaGuestsDialog(Lists.newArrayList(operaGuests));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        userFeedback.error(throwable, R.string.error_fetching_opera_guests);
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                    }
                });
    }

    private void fetchOperaGuests(final Long orderId, final Long organizationUnitId, String room, String guest) {
        // The query guest carries the typed name and room plus the order and payment method ids;
        // the unit id goes to the service as its own argument.
        OperaGuest operaGuest = OperaGuestBuilder
                .create()
                .setGuestName(guest)
                .setRoomNumber(room)
                .setOrderId(orderId)
                .setPaymentMethodId(operaPayment.getId())
                .create();
        String authHeader = posPreferences.getUserAuthHeader().get();
        // Runs the request on the io scheduler and delivers results on the main thread.
        // defaultIfEmpty makes a completion without any emission still produce an empty list, so
        // the dialog opens and shows the empty-list message. The progress dialog starts on
        // subscribe and stops on completion; the error handler stops it too, because doOnCompleted
        // does not run on error.
        operaGuestsSubscription = AppObservable.bindActivity(this, postService.get().searchOperaGuests(authHeader, organizationUnitId, operaGuest))
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .defaultIfEmpty(Collections.<OperaGuest>emptyList())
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
                    }
                })
                .subscribe(new Action1<List<OperaGuest>>() {
                    @Override
                    public void call(List<OperaGuest> operaGuests) {
                        showOperaGuestsDialog(operaGuests);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        userFeedback.error(throwable, R.string.error_fetching_opera_guests);
                    }
                });
    }

    /**
     * Selecting a guest fills the fields and copies the guest into the payment. It then enables OK
     * and disables room, name, guest search, paycard and unit selection, so the chosen guest
     * cannot be changed on this screen.
     */
    private void showOperaGuestsDialog(List<OperaGuest> guests) {
        userFeedback.listFilterableDialog(guests, R.string.error_empty_response_list, new Predicate<OperaGuest>() {
            @Override
            public boolean apply(OperaGuest input) {
                roomTextView.setText(input.getRoomNumber());
                guestTextView.setText(input.getGuestName());
                // Shows the unit name for the guest's accommodation facility, falling back to the
                // raw value.
                organizationalUnitTextView.setText(getOrganizationalUnit(input.getAccomodationFacility()));
                operaPayment.copyFromGuest(input);
                okButton.setEnabled(true);
                selectGuestButton.setEnabled(false);
                roomTextView.setEnabled(false);
                guestTextView.setEnabled(false);
                paycardButton.setEnabled(false);
                selectOUButton.setEnabled(false);
                return false;
            }
        });
    }

    /**
     * Linear scan matching the unit identifier; if none matches, the input is returned with a
     * suffix, e.g. "H1" gives "H1 - ". This fallback is always taken when the unit list was never
     * fetched.
     */
    private String getOrganizationalUnit(String house) {
        for (OrganizationalUnit ou : paymentOrganizationalUnits) {
            if (ou.getIdentifier().equals(house)) {
                return ou.getName();
            }
        }
        return house + " - ";
    }

    private void fetchOrganizationalUnits() {
        // Fetches units off the main thread. On a result it replaces the list, selects the first
        // unit and, if the payment already carries a paycard id, starts a paycard guest search at
        // once. On completion it stops the progress dialog, sets OK from payment validation and
        // enables search controls; onNext runs before onCompleted, so validation already sees the
        // selected unit.
        organizationalUnitsSubscription = AppObservable.bindActivity(this, postService.get().getOrganizationalUnits())
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .defaultIfEmpty(Collections.<OrganizationalUnit>emptyList()).
                        doOnSubscribe(new Action0() {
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
                    }
                })
                .subscribe(new Action1<List<OrganizationalUnit>>() {
                    @Override
                    public void call(final List<OrganizationalUnit> organizationalUnits) {
                        paymentOrganizationalUnits.clear();
                        paymentOrganizationalUnits.addAll(organizationalUnits);
                        if (!paymentOrganizationalUnits.isEmpty()) {
                            logger.info("fetched payment organizational units is not empty");
                            // The first returned unit becomes the default; the user can still
                            // change it through the unit selection button.
                            final OrganizationalUnit first = organizationalUnits.get(0);
                            setCurrentOrganizationalUnit(first);
                            if (!Strings.isNullOrEmpty(operaPayment.getPaycardId())) {
                                // Wraps the stored paycard id as track data, with the other two
                                // values empty, so the card search runs without a physical read.
                                TrackDataPassThrough trackDataPassThrough = new TrackDataPassThrough("", operaPayment.getPaycardId(), "");
                                TrackDataStringWrapper dataStringWrapper = new TrackDataStringWrapper(trackDataPassThrough);
                                searchPaycardGuest(dataStringWrapper, order.getId());
                            }
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        userFeedback.error(throwable, R.string.error_fetching_organizational_units);
                    }
                });
    }

    private void setCurrentOrganizationalUnit(final OrganizationalUnit input) {
        organizationalUnitTextView.setText(input.getName());
        // Storing the id before enableButtons is required, since enableButtons only acts when the
        // payment has a unit id.
        operaPayment.setOrganizationUnitId(input.getId());
        enableButtons();
        logger.info("Setting current organizatinal unit --> " + input);
    }


    /**
     * Back does nothing, so Cancel is the only way this screen finishes itself.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Builds the OK action for one order id. Orders instances go to orderOperaPayment and other
     * order types to changePaymentOpera; both return a Message that is then printed.
     */
    private View.OnClickListener createOkOnClickListener(final Long orderId) {
        final Activity currentActivity = this;
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String userAuthToken = posPreferences.getUserAuthHeader().get();
                // The MSR handler is released before the payment request is sent.
                msrHandler.destroy();
                Observable<Message> messageObservable;
                if (order instanceof Orders) {
                    messageObservable = postService.get().orderOperaPayment(userAuthToken, orderId, operaPayment);
                } else {
                    messageObservable = postService.get().changePaymentOpera(userAuthToken, orderId, operaPayment);
                }

                paymentSubscription = AppObservable.bindActivity(currentActivity, messageObservable)
                        .subscribeOn(ioScheduler)
                        .observeOn(mainThreadScheduler)
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                postServiceHandler.startProgressDialog(progressDialog);
                                // Disabling OK when the request starts stops a second tap from
                                // submitting the payment again while it is in flight.
                                okButton.setEnabled(false);
                            }
                        })
                        .doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                postServiceHandler.stopProgressDialog(progressDialog);
                            }
                        })
                        .subscribe(new Action1<Message>() {
                            @Override
                            public void call(final Message message) {
                                userFeedback.shortToast(localeStringFactory.fetchResource(R.string.order_paid_success));
                                // After printing, the callback moves on with the activity stack
                                // cleared. It opens the tip screen with the order id as RECEIPT
                                // when tips are enabled and the message allows one; otherwise it
                                // returns to the working screen.
                                actionBarMenuHelper.print(message, printer, new Predicate<Boolean>() {
                                    @Override
                                    public boolean apply(Boolean input) {
                                        if (posPreferences.isTipItemEnabled() && message.canAddTip()) {
                                            final Intent intent = intentFactory.createIntentParametrized(TipActivity.class, "RECEIPT", orderId);
                                            intentFactory.goToIntentActivityClearActivityStack(intent);
                                        } else {
                                            intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class);
                                        }
                                        return false;
                                    }
                                }, currentActivity);
                                // OK stays disabled after success, since the payment has already
                                // been recorded.
                                okButton.setEnabled(false);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Errors skip doOnCompleted, so the dialog is stopped here;
                                // re-enabling OK lets the user retry the same payment.
                                postServiceHandler.stopProgressDialog(progressDialog);
                                userFeedback.error(throwable, R.string.error_opera_payment);
                                okButton.setEnabled(true);
                            }
                        });
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each request started here is unsubscribed if its subscription was created, so no
        // callback touches this activity's views after it is destroyed; the event bus registration
        // from onCreate is removed last.
        if (organizationalUnitsSubscription != null) {
            organizationalUnitsSubscription.unsubscribe();
        }

        if (operaGuestsSubscription != null) {
            operaGuestsSubscription.unsubscribe();
        }

        if (paycardOperaGuestFilterSubscriber != null) {
            paycardOperaGuestFilterSubscriber.unsubscribe();
        }

        if (paymentSubscription != null) {
            paymentSubscription.unsubscribe();
        }
        eventBus.unregister(this);
    }

    private void checkOkButton() {
        // Sets OK from the payment's own validation; called only after the unit fetch completes.
        okButton.setEnabled(operaPayment.paymentValidation());
    }

    private void enableButtons() {
        // Only ever enables controls and never disables them; nothing happens while the payment
        // has no unit id.
        if (Optional.fromNullable(operaPayment.getOrganizationUnitId()).isPresent()) {
            selectGuestButton.setEnabled(true);
            paycardButton.setEnabled(true);
            roomTextView.setEnabled(true);
            guestTextView.setEnabled(true);
        }
    }
}
