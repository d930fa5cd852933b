/*
 * Lets an operator settle an order by attaching it to a guest found either by room number and
 * guest name or by reading a paycard, and then submitting that payment. onCreate disables every
 * input and registers on the event bus. onStart loads the order, payment and tip extras, wires the
 * buttons, and enables searching only when an order is present. Both lookup paths end in
 * fillProtelGuestsData, which copies the guest into protelPayment, locks the inputs and enables
 * OK. The OK listener posts the payment and then prints and navigates away, and onDestroy cancels
 * pending subscriptions and unregisters from the bus.
 */
package hr.selsano.post.client.ui.payments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;

import hr.taltalix.pos.domain.commons.AbstractOrder;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.OrganizationalUnit;
import hr.taltalix.pos.domain.commons.PaycardFPMSGuestFilter;
import hr.taltalix.pos.domain.commons.PaycardFPMSGuestFilterBuilder;
import hr.taltalix.pos.domain.commons.ProductGrid;
import hr.taltalix.pos.domain.commons.ProtelGuest;
import hr.taltalix.pos.domain.commons.ProtelPayment;
import hr.taltalix.pos.domain.commons.builder.ProtelGuestBuilder;
import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.PostService;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.ui.tip.TipActivity;
import hr.selsano.post.client.ui.workingscreen.WorkingScreenActivity;
import hr.selsano.post.client.util.ActionBarMenuList.ActionBarMenuHelper;
import hr.selsano.post.client.util.ExternalCardReadCommunication;
import hr.selsano.post.client.util.MsrCardPartnertechParser;
import hr.selsano.post.client.util.PaymentProvider;
import hr.selsano.post.client.util.print.msr.InfoMsrHandler;
import hr.selsano.post.client.util.userFeedback.cardReadersEvents.ProtelPaycardReadEvent;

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

@ContentView(R.layout.payment_protel_layout)
public class ProtelPaymentActivity extends AbstractPayment {
    /**
     * Held so onDestroy can cancel a payment request that is still running when the screen goes
     * away.
     */
    private Subscription paymentSubscription;
    @InjectView(R.id.order_total)
    private TextView orderTotal;
    @InjectView(R.id.payment_type_label)
    private TextView paymentTypeLabel;
    /**
     * Reassigned on each onStart; the card-read callbacks and the OK listener read this field when
     * they run, and its runtime type chooses the payment endpoint.
     */
    private AbstractOrder order;
    /**
     * Shared request body: fillProtelGuestsData mutates it through copyFromGuest, and the OK
     * listener sends the same instance to the server.
     */
    private ProtelPayment protelPayment;
    /**
     * Recreated on every onStart and shared by the room/name search and the payment request.
     */
    private ProgressDialog progressDialog;


    @InjectView(R.id.room_text_view)
    private TextView roomTextView;

    @InjectView(R.id.guest_text_view)
    private TextView guestTextView;

    @InjectView(R.id.select_guest_button)
    private Button selectGuestButton;

    @InjectView(R.id.payard_button)
    private Button paycardButton;


    @InjectView(R.id.payment_ok_button)
    private Button okButton;

    @InjectView(R.id.payment_cancel_button)
    private Button cancelButton;


    private InfoMsrHandler msrHandler;
    private MsrCardPartnertechParser msrCardPartnertechParser;
    private ExternalCardReadCommunication cardReadCommunication;


    @Inject
    public void setMsrHandler(InfoMsrHandler msrHandler) {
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
     * Stores into the inherited actionBarMenuHelper field, which the OK success path uses to print
     * the returned message.
     */
    @Inject
    public void setActionBarMenuHelper(final ActionBarMenuHelper actionBarMenuHelper) {
        this.actionBarMenuHelper = actionBarMenuHelper;
    }

    private Subscription protelGuestsSubscription;
    private Subscription paycardProtelGuestFilterSubscriber;

    private final List<OrganizationalUnit> paymentOrganizationalUnits = Lists.newArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the payment screen is open, so it does not sleep during a
        // card read or a server call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Needed for the @Subscribe payment method to receive card-read events; onDestroy
        // unregisters to balance this call.
        eventBus.register(this);

        roomTextView.setCursorVisible(false);
        // The room field starts with no cursor and the soft keyboard hidden.
        RoboCustomActivity.hideKeyboard(this, roomTextView);

        roomTextView.setHint(R.string.foreign_pms_room_number_label);
        guestTextView.setHint(R.string.foreign_pms_guest_name_label);
        // All search and confirm controls start disabled: enableButtons later turns on only the
        // search controls when an order exists, and OK becomes usable only once a guest has been
        // filled in.
        paycardButton.setEnabled(false);

        okButton.setEnabled(false);
        selectGuestButton.setEnabled(false);

    }


    @Override
    protected void onStart() {
        super.onStart();
        // A fresh dialog is created on each start because onStart can run again after the activity
        // has been stopped.
        progressDialog = postServiceHandler.createProgressDialog(this);

        // Extras are reloaded on every onStart. The listeners below capture this order; a null
        // ORDER extra is reported below and leaves the search inputs disabled.
        order = (AbstractOrder) intentFactory.loadExtra(getIntent(), "ORDER");
        protelPayment = (ProtelPayment) intentFactory.loadExtra(getIntent(), "PAYMENT");

        // Fills the inherited selectedTipPercentage field from the intent.
        selectedTipPercentage = (ProductGrid) intentFactory.loadExtra(getIntent(), "TIP_PERCENTAGE");

        if (order != null && order.getTotal() != null) {
            // The raw order total is wrapped with Money.hrk and labelled with the currency from
            // preferences.
            orderTotal.setText(Money.getMoneyLabel(Money.hrk(order.getTotal()), posPreferences.getCurrentCurrency()));
        } else {
            userFeedback.error(R.string.order_not_valid);
            orderTotal.setText(Money.getMoneyLabel(Money.ZERO, posPreferences.getCurrentCurrency()));
            okButton.setEnabled(false);
        }

        paymentTypeLabel.setText(protelPayment.getName());
        selectGuestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the room and guest fields at click time, so whatever the user typed,
                // including empty strings, goes into the search filter.
                fetchProtelGuests(order.getId(), roomTextView.getText().toString(), guestTextView.getText().toString());
            }
        });


        final Activity currentActivity = this;
        paycardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Chooses the reader: a terminal name that is set and differs, ignoring case, from
                // the PaymentProvider.WORLDLINE name goes through readThroughCardTerminal. A null
                // or empty name, or that provider's name in any case, uses the built-in cardReader
                // instead.
                if (!Strings.isNullOrEmpty(posPreferences.getTerminalName()) && !posPreferences.getTerminalName().equalsIgnoreCase(PaymentProvider.WORLDLINE.toString())) {
                    readThroughCardTerminal(currentActivity);
                } else {
                    cardReader.readCard(new Predicate<TrackDataStringWrapper>() {
                        public boolean apply(TrackDataStringWrapper cardId) {
                            logger.info("Paycard payment - RFID");
                            // The predicate returns true after it has started the guest search for
                            // the card that was read.
                            searchPaycardGuest(cardId, order.getId());
                            return true;
                        }
                    }, currentActivity, ProtelPaycardReadEvent.create());
                }
            }
        });

        // The order id is captured once here, so the listener keeps this onStart's id; it is null
        // when no order was loaded.
        okButton.setOnClickListener(createOkOnClickListener(order != null ? order.getId() : null));


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Together with the empty onBackPressed, this button and a successful payment are
                // the ways this class leaves the screen.
                finish();
            }
        });

        if (order != null) {
            enableButtons();
        }

    }

    private void readThroughCardTerminal(final Activity currentActivity) {
        // Hands the callback, this activity, the built-in cardReader and a new read event to
        // cardReadCommunication; the callback starts the same paycard search as the built-in path.
        cardReadCommunication.readCard(cardId -> {
                    logger.info("Paycard payment - RFID");
                    searchPaycardGuest(cardId, order.getId());
                    return true;
                },
                currentActivity,
                cardReader,
                ProtelPaycardReadEvent.create());
    }

    /**
     * Event-bus entry point: a posted ProtelPaycardReadEvent starts the paycard search with the
     * card id it carries and the current order's id.
     */
    @Subscribe
    public void payment(ProtelPaycardReadEvent event) {
        logger.info("Subscribe payment " + event.getCardId());
        searchPaycardGuest(event.getCardId(), order.getId());
    }

    private void searchPaycardGuest(TrackDataStringWrapper cardId, final Long orderId) {
        // Calls get() on the stored auth header; every request in this class sends it.
        String userAuthHeader = posPreferences.getUserAuthHeader().get();

        Long paymentMethodId = protelPayment.getId();

        // The lookup filter combines the order id, this payment method's id and the card's track
        // data.
        PaycardFPMSGuestFilter paycardFPMSGuestFilter = PaycardFPMSGuestFilterBuilder.create()
                .setOrderId(orderId)
                .setPaymentMethodId(paymentMethodId)
                .setTrackDataStringWrapper(cardId)
                .createPaycardFPMSGuestFilter();


        Action0 emptyAction = new Action0() {
            @Override
            public void call() {
            }
        };

        Action1<Throwable> onError = new Action1<Throwable>() {
            @Override
            public void call(final Throwable exception) {
                userFeedback.error(exception, R.string.error_fetching_protel_guests);
            }
        };

        // The postServiceHandler runs the call, with the boolean set to true, and feeds the single
        // returned guest into fillProtelGuestsData; the start and completion hooks are empty and
        // errors show a feedback message.
        postServiceHandler.handlePostService(postService.get().searchPaycardProtelGuests(userAuthHeader, paycardFPMSGuestFilter), this,
                true, emptyAction,
                new Action1<ProtelGuest>() {
                    @Override
                    public void call(ProtelGuest protelGuest) {
                        fillProtelGuestsData(protelGuest);
                    }
                }, onError, emptyAction
        );
    }

    private void fetchProtelGuests(Long orderId, String roomName, String guestName) {

        // The search filter reuses the guest type itself, so room number and guest name act as the
        // query fields next to the order and payment-method ids.
        ProtelGuest protelGuestFilter = ProtelGuestBuilder.create()
                .setGuestName(guestName)
                .setRoomNumber(roomName)
                .setOrderId(orderId)
                .setPaymentMethodId(protelPayment.getId())
                .create();

        String userAuthHeader = posPreferences.getUserAuthHeader().get();

        // bindActivity ties delivery to this activity; the request runs on the io scheduler and
        // results arrive on the main thread so the views can be changed.
        protelGuestsSubscription = AppObservable.bindActivity(this, postService.get().searchProtelGuests(userAuthHeader, protelGuestFilter))
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .defaultIfEmpty(Collections.<ProtelGuest>emptyList())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        postServiceHandler.startProgressDialog(progressDialog);
                    }
                }).doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        postServiceHandler.stopProgressDialog(progressDialog);
                    }
                }).subscribe(
                        new Action1<List<ProtelGuest>>() {
                            @Override
                            public void call(List<ProtelGuest> xpguestsResponseList) {
                                // Exactly one match fills the form directly; zero or several
                                // matches open the chooser dialog, so three guests in one room
                                // give a dialog and no match gives a dialog using the empty-list
                                // message resource.
                                if (xpguestsResponseList.size() == 1) {
                                    fillProtelGuestsData(xpguestsResponseList.get(0));
                                } else {
                                    showProtelGuestsDialog(xpguestsResponseList);
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // The progress dialog is stopped here as well, because
                                // doOnCompleted does not run when the stream ends with an error.
                                postServiceHandler.stopProgressDialog(progressDialog);
                                userFeedback.error(throwable, R.string.error_fetching_protel_guests);
                            }
                        }
                );
    }

    private void showProtelGuestsDialog(List<ProtelGuest> guestPojoResponseList) {
        userFeedback.listFilterableDialog(guestPojoResponseList, R.string.error_empty_response_list, new Predicate<ProtelGuest>() {
            @Override
            public boolean apply(ProtelGuest protelGuest) {
                // Picking a guest in the dialog fills the form in the same way as a single search
                // hit.
                fillProtelGuestsData(protelGuest);
                return false;
            }
        });
    }

    /**
     * After this call, searching and card reading are disabled and OK is enabled, so the chosen
     * guest stays fixed until onStart runs again and calls enableButtons.
     */
    private void fillProtelGuestsData(ProtelGuest protelGuest) {
        roomTextView.setText(protelGuest.getRoomNumber());
        guestTextView.setText(protelGuest.getGuestName());
        protelPayment.copyFromGuest(protelGuest);
        okButton.setEnabled(true);
        selectGuestButton.setEnabled(false);
        roomTextView.setEnabled(false);
        guestTextView.setEnabled(false);
        paycardButton.setEnabled(false);
    }


    /**
     * Builds the OK handler around the order id captured in onStart; it submits protelPayment and
     * then prints the result and leaves the screen.
     */
    private View.OnClickListener createOkOnClickListener(final Long orderId) {
        final Activity currentActivity = this;
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                String userAuthHeader = posPreferences.getUserAuthHeader().get();

                // The MSR handler is torn down before the payment is sent.
                msrHandler.destroy();
                // An Orders instance is paid through orderProtelPayment; any other AbstractOrder
                // is sent to changePaymentProtel with the same id and payment.
                Observable<Message> observable = order instanceof Orders ?
                        postService.get().orderProtelPayment(userAuthHeader, orderId, protelPayment) :
                        postService.get().changePaymentProtel(userAuthHeader, orderId, protelPayment);

                paymentSubscription = AppObservable.bindActivity(currentActivity, observable)
                        .subscribeOn(ioScheduler)
                        .observeOn(mainThreadScheduler)
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                postServiceHandler.startProgressDialog(progressDialog);
                                // OK is disabled as soon as the request is subscribed, so a second
                                // tap cannot submit the same payment twice.
                                okButton.setEnabled(false);
                            }
                        }).doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                postServiceHandler.stopProgressDialog(progressDialog);
                            }
                        }).subscribe(new Action1<Message>() {
                            @Override
                            public void call(final Message message) {
                                userFeedback.shortToast(localeStringFactory.fetchResource(R.string.order_paid_success));
                                // Navigation waits for the print callback; the predicate always
                                // returns false after starting the next screen.
                                actionBarMenuHelper.print(message, printer, new Predicate<Boolean>() {
                                    @Override
                                    public boolean apply(Boolean aBoolean) {
                                        // The tip screen opens only when tips are enabled in
                                        // preferences and the returned message allows a tip; it
                                        // gets the order id as the RECEIPT extra. Otherwise the
                                        // working screen opens, and either route clears the
                                        // activity stack.
                                        if (posPreferences.isTipItemEnabled() && message.canAddTip()) {
                                            Intent tipActivityIntent = intentFactory.createIntentParametrized(TipActivity.class, "RECEIPT", orderId);
                                            intentFactory.goToIntentActivityClearActivityStack(tipActivityIntent);
                                        } else {
                                            intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class);
                                        }
                                        return false;
                                    }
                                }, currentActivity);

                                // After success OK stays disabled while printing and navigation
                                // finish.
                                okButton.setEnabled(false);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(final Throwable throwable) {
                                postServiceHandler.stopProgressDialog(progressDialog);
                                userFeedback.error(throwable, R.string.error_protel_payment);
                                // On failure the dialog is closed, the error is shown and OK is
                                // re-enabled, so the same payment can be resubmitted.
                                okButton.setEnabled(true);
                            }
                        });
            }
        };
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each subscription is cancelled only if it was created, because these fields stay null
        // until their request runs.
        if (protelGuestsSubscription != null) {
            protelGuestsSubscription.unsubscribe();
        }
        if (paycardProtelGuestFilterSubscriber != null) {
            paycardProtelGuestFilterSubscriber.unsubscribe();
        }
        if (paymentSubscription != null) {
            paymentSubscription.unsubscribe();
        }
        eventBus.unregister(this);
    }

    /**
     * The empty body makes the back button do nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    private void checkOkButton() {
        // Makes OK's enabled state follow the result of protelPayment.paymentValidation.
        okButton.setEnabled(protelPayment.paymentValidation());
    }

    /**
     * Turns on the search controls only; OK is left alone because it depends on a guest being
     * chosen.
     */
    private void enableButtons() {
        selectGuestButton.setEnabled(true);
        paycardButton.setEnabled(true);
        roomTextView.setEnabled(true);
        guestTextView.setEnabled(true);
    }


}
