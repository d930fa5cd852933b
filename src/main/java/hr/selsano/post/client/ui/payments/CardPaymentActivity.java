/*
 * Drives the card payment screen for one order. It loads the order, the payment and the tip choice
 * from the launching intent, lets the operator pick or clear a customer and enter a partial
 * amount, and on OK runs a prepayment check before paying. The payment goes straight to the server
 * when no terminal is needed, through cardPaymentCommunication for other terminals, or, when
 * isWorldline() is true, through WPI requests sent with startActivityForResult and answered in
 * onActivityResult. A session id kept in posPreferences ties a WPI purchase to its order, amount
 * and POS. It is cleared once the server records the payment; while it remains, it sends the next
 * attempt into resuming, checking or reversing that transaction.
 */
package hr.selsano.post.client.ui.payments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.AbstractOrder;
import hr.taltalix.pos.domain.commons.CardPayment;
import hr.taltalix.pos.domain.commons.Customer;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.OrderLock;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.ProductGrid;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.R;
import hr.selsano.post.client.ui.tip.TipActivity;
import hr.selsano.post.client.ui.workingscreen.WorkingScreenActivity;
import hr.selsano.post.client.util.ActionBarMenuList.ActionBarMenuHelper;
import hr.selsano.post.client.util.ErrorSlip;
import hr.selsano.post.client.util.ExternalCardPaymentCommunication;
import hr.selsano.post.client.util.PaymentProvider;
import hr.selsano.post.client.util.worldline.WpiErrorCondition;
import hr.selsano.post.client.util.worldline.WpiErrorResponseHandler;
import hr.selsano.post.client.util.worldline.WpiProtocol;
import hr.selsano.post.client.util.worldline.WpiPurchaseRequest;
import hr.selsano.post.client.util.worldline.WpiResponse;
import hr.selsano.post.client.util.worldline.WpiResponseStatus;
import hr.selsano.post.client.util.worldline.WpiReversalRequest;
import hr.selsano.post.client.util.worldline.WpiSessionIdGenerator;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

import static hr.taltalix.pos.domain.commons.value.Money.getMoneyLabel;
import static rx.android.app.AppObservable.bindActivity;

@ContentView(R.layout.payment_card_layout)
public class CardPaymentActivity extends AbstractPayment {

    @InjectView(R.id.payment_cancel_button)
    private Button cancelButton;
    @InjectView(R.id.payment_ok_button)
    private Button okButton;
    @InjectView(R.id.change_payment_button)
    private Button changePaymentButton;
    @InjectView(R.id.order_total)
    private TextView orderTotal;
    @InjectView(R.id.customer_text_view)
    private TextView customerTextView;
    @InjectView(R.id.select_customer_button)
    private Button selectCustomerButton;
    @InjectView(R.id.payment_type_label)
    private TextView paymentTypeLabel;

    /**
     * Order being paid, reloaded from the intent in every onStart; the OK handler and the terminal
     * paths read this field.
     */
    private AbstractOrder order;

    /**
     * Used only for terminals for which isWorldline() is false; the WPI path builds its own
     * intents through WpiProtocol.
     */
    private ExternalCardPaymentCommunication cardPaymentCommunication;


    @InjectView(R.id.primary_payment_total_field)
    private EditText primaryPaymentTotalText;

    /**
     * Stays empty here; customers picked in the dialog go straight into cardPayment.
     */
    private final List<Customer> paymentCustomers = Lists.newArrayList();

    /**
     * Held so that onDestroy can unsubscribe a customer fetch that is still running.
     */
    private Subscription customersSubscription;

    private ProgressDialog progressDialog;

    /**
     * Payment object that collects the customer id, the total, terminal data and the tip before it
     * is sent to the server, so every path below changes this one instance.
     */
    private CardPayment cardPayment;

    /**
     * Three request codes tell onActivityResult which of the three WPI requests (purchase,
     * last-transaction query, reversal) a result answers.
     */
    private static final int WPI_REQUEST_CODE = 1001;
    private static final int WPI_LAST_TRANSACTION_REQUEST_CODE = 1002;
    private static final int WPI_CANCEL_REQUEST_CODE = 1003;

    /**
     * Text of the last purchase request; startTransaction sets it and printDeclinedCardSlip puts
     * it on the error slip, then resets it to empty after a successful print.
     */
    private String wpiRequest = "";

    @Inject
    public void setActionBarMenuHelper(ActionBarMenuHelper actionBarMenuHelper) {
        this.actionBarMenuHelper = actionBarMenuHelper;
    }

    @Inject
    public void setCardPaymentCommunication(ExternalCardPaymentCommunication cardPaymentCommunication) {
        this.cardPaymentCommunication = cardPaymentCommunication;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while the operator waits for a card terminal or a server reply.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        eventBus.register(this);
        // The customer field only shows a name; the picker fills it and a long press clears it, so
        // typing into it is blocked.
        customerTextView.setRawInputType(InputType.TYPE_NULL);
        customerTextView.setFocusable(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The dialog is created per start and shared by the customer fetch and the later stop
        // calls on the WPI paths.
        progressDialog = postServiceHandler.createProgressDialog(this);
        order = (AbstractOrder) intentFactory.loadExtra(getIntent(), "ORDER");
        selectedTipPercentage = (ProductGrid) intentFactory.loadExtra(getIntent(), "TIP_PERCENTAGE");

        cardPayment = (CardPayment) intentFactory.loadExtra(getIntent(), "PAYMENT");
        // The payment total starts as the full order total; checkMorePaymentTypesEnabled below
        // reads it, and handleResponsePaymentData later overwrites it with the amount the terminal
        // authorized.
        cardPayment.setTotal(order.getTotal());

        // The partial-amount field is left empty, with the order total as its hint; on OK an empty
        // field falls back to the order total passed to parseBigDecimalValue.
        primaryPaymentTotalText.setText("");
        primaryPaymentTotalText.setHint(getMoneyLabel(Money.hrk(order.getTotal()), posPreferences.getCurrentCurrency()));
        primaryPaymentTotalText.setVisibility(checkMorePaymentTypesEnabled(cardPayment) ? View.VISIBLE : View.GONE);

        paymentTypeLabel.setText(cardPayment.getName());

        if (null != order && null != order.getTotal()) {
            orderTotal.setText(getMoneyLabel(Money.hrk(order.getTotal()), posPreferences.getCurrentCurrency()));
        } else {
            userFeedback.error(R.string.order_not_valid);
            orderTotal.setText(getMoneyLabel(Money.ZERO, posPreferences.getCurrentCurrency()));
        }

        selectCustomerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Fetches the customer list first, then opens a filterable dialog; picking a
                // customer shows its name and stores its id on cardPayment.
                fetchCustomersCallback(new Predicate<List<Customer>>() {

                    @Override
                    public boolean apply(final List<Customer> pricelists) {
                        userFeedback.listFilterableDialog(pricelists, R.string.error_empty_response_list, new Predicate<Customer>() {
                            @Override
                            public boolean apply(final Customer customer) {
                                customerTextView.setText(customer.getName());
                                cardPayment.setCustomerId(customer.getId());
                                return false;
                            }
                        });
                        return false;
                    }

                });
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Cancel is the only way out of this screen, because onBackPressed does nothing.
                finish();
            }
        });
        okButton.setOnClickListener(createOkOnClickListener(order.getId()));
        changePaymentButton.setOnClickListener(createChangePaymentsClickListener());
        // A long press on the customer name removes the chosen customer.
        customerTextView.setOnLongClickListener(clearSelectedCostumerListener());
    }

    private View.OnLongClickListener clearSelectedCostumerListener() {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Clears both the shown name and the id on cardPayment, so a payment sent later
                // carries no customer.
                customerTextView.setText("");
                cardPayment.setCustomerId(null);
                return false;
            }
        };
    }

    private void checkOkButton() {
        okButton.setEnabled(cardPayment.paymentValidation());
    }

    private void enableButtons() {
        if (Optional.fromNullable(cardPayment.getOrganizationUnitId()).isPresent()) {
            selectCustomerButton.setEnabled(true);
        }
    }

    private void fetchCustomersCallback(final Predicate<List<Customer>> callback) {
        // bindActivity ties the call to this activity, the fetch runs on ioScheduler and results
        // arrive on the main thread.
        customersSubscription = bindActivity(this, postService.get().getCustomers()).subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .defaultIfEmpty(Collections.<Customer>emptyList())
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
                .subscribe(new Action1<List<Customer>>() {
                               @Override
                               public void call(final List<Customer> customers) {
                                   callback.apply(customers);
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(final Throwable throwable) {
                                postServiceHandler.stopProgressDialog(progressDialog);
                                userFeedback.error(throwable, R.string.error_fetching_customers);
                            }
                        });
    }

    private View.OnClickListener createChangePaymentsClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                changePaymentTypeClickListener();
            }
        };
    }

    private View.OnClickListener createOkOnClickListener(final Long orderId) {
        final CardPaymentActivity activity = this;
        // Parses the typed amount, lets actionBarMenuHelper check for prepayment, and reaches
        // callCardPayment either directly when prepaid or after setSecondPayment when not.
        return v -> {

            try {
                // An amount that will not parse raises IllegalArgumentException, whose message the
                // catch below shows, and no payment starts.
                BigDecimal total = actionBarMenuHelper.parseBigDecimalValue(primaryPaymentTotalText.getText().toString(), order.getTotal());
                actionBarMenuHelper.prepaymentCheck(order, total, (prepaid) -> {
                    if (!prepaid) {
                        actionBarMenuHelper.setSecondPayment(activity, order, total, postServiceHandler, cardPayment, (insuranceCreated) -> {
                                    callCardPayment();
                                    return false;
                                }
                        );
                    } else {
                        callCardPayment();
                    }
                    return false;
                });
            } catch (IllegalArgumentException exception) {
                userFeedback.error(exception.getMessage());
            }

        };
    }

    /**
     * Chooses between recording the payment on the server alone and running it through a card
     * terminal.
     */
    private void callCardPayment() {
        if (isPaymentWithoutCardTerminal()) {
            callCardPayment(order);
        } else {
            callExternalCardPayment(order, cardPayment);
        }
    }

    /**
     * Orders instances are fetched again from the server before the terminal runs, so the amount
     * sent is the server's current total; other order types are used as given.
     */
    private void callExternalCardPayment(AbstractOrder order, CardPayment card) {

        if (!Orders.class.isInstance(order)) {
            executeExternalCardPayment(order, card, this);
        } else {
            refetchForExternalCardPayment(order.getId(), card, this);
        }
    }

    private void refetchForExternalCardPayment(Long orderId, CardPayment card, Activity activity) {
        String userAuthHeader = posPreferences.getUserAuthHeader().get();
        Observable<? extends AbstractOrder> orders = postService.get().getOrder(userAuthHeader, orderId);

        // Only the success callback does work: it hands the freshly loaded order to
        // executeExternalCardPayment.
        postServiceHandler.handlePostService(
                orders,
                activity,
                () -> {
                },
                order -> executeExternalCardPayment(order, card, activity),
                error -> userFeedback.error(error, R.string.error_creating_order),
                () -> {
                }
        );
    }

    private void executeExternalCardPayment(AbstractOrder order, CardPayment card, Activity activity) {

        // Terminals other than the WPI one are handed to cardPaymentCommunication, which receives
        // this order and payment.
        if (!isWorldline())
            cardPaymentCommunication.startNewTransaction(activity, order, card);
        else {

            // With no stored session id there is no pending WPI transaction, so a new purchase
            // starts for the order total plus any card tip.
            if (posPreferences.getSessionId().isEmpty()) {

                BigDecimal tipAmount = extractTipAmount(card);
                startTransaction(order.getTotal(), tipAmount);
            } else {

                handleCardPaymentFromSessionId(order, card, activity);
            }
        }
    }

    /**
     * A stored session id means an earlier WPI transaction was never finished on the server; this
     * method decides whether to resume it, check it or stop.
     */
    private void handleCardPaymentFromSessionId(AbstractOrder order, CardPayment card, Activity activity) {

        String sessionId = posPreferences.getSessionId();

        // A pending reversal blocks all new payments until that receipt is reversed again from the
        // receipt list.
        if (isStornoSessionId(sessionId))
            return;

        Long requestedAmount = getRequestedAmount(order, card);

        // Same order, same amount and same POS: the terminal is asked for its last transaction
        // instead of charging the card again.
        if (isRelevantSessionId(sessionId, order.getId(), requestedAmount)) {

            continueFromLastTransaction(sessionId);
        } else {
            // The stored session belongs to another order, another amount or another POS, so the
            // server is asked whether that payment finished.
            checkCardPaymentFromSessionId(order, card, activity);
        }
    }

    // Session ids ending with "S" belong to an unfinished reversal (storno)
    private boolean isStornoSessionId(String sessionId) {
        if (!sessionId.endsWith("S"))
            return false;


        // Parts 3 and 4 of the session id are shown to the operator; a session id with fewer than
        // five parts would throw here.
        String[] transactionInfo = sessionId.split("-");
        userFeedback.info("Postoji nedovršen storno Worldline transakcije za račun " + transactionInfo[4] + " na šifri kase " + transactionInfo[3] + "!" +
                "Za nastavak naplate potrebno je prethodno pokušati ponovno stornirati navedeni račun iz liste računa!");

        return true;
    }

    private void checkCardPaymentFromSessionId(AbstractOrder order, CardPayment card, Activity activity) {

        String userAuthHeader = posPreferences.getUserAuthHeader().get();
        // Asks the server whether the payment for the stored session id has been completed.
        Observable<Message> paymentStatus = postService.get().hasCompletedPayment(userAuthHeader, posPreferences.getSessionId());

        postServiceHandler.handlePostService(
                paymentStatus,
                activity,
                () -> {
                },
                (message) -> {
                    // Anything but "true", in any case, leaves the old transaction unresolved, so
                    // the operator is offered a reversal.
                    if (!message.getContent().equalsIgnoreCase("true")) {

                        showOptionToOperator(activity);
                    } else {

                        // The old session is settled, so it is cleared before the new purchase
                        // writes its own session id.
                        resetSessionData();
                        BigDecimal tipAmount = extractTipAmount(card);
                        startTransaction(order.getTotal(), tipAmount);
                    }
                },
                (ex) -> userFeedback.error(ex, R.string.error_card_payment),
                () -> {
                }
        );

    }

    private void showOptionToOperator(Activity activity) {
        // Part 1 of the session id is the order to reverse and part 4 is shown in the prompt;
        // declining only shows an error, and the session stays stored.
        String[] transactionInfo = posPreferences.getSessionId().split("-");
        String msg = "Postoji neobrađena Worldline transakcija za broj narudžbe " + transactionInfo[4] + " za šifru kase " +
                transactionInfo[3] + ". Želite li ju poništiti?";

        userFeedback.dialog(msg, (dialog, yes) -> {
            cancelTransaction(activity, Long.valueOf(transactionInfo[1]));
        }, (dialog, no) -> userFeedback.error("Ukoliko ne želite stornirati problematičnu Worldline transakciju, kontaktirajte tehničku podršku kako biste mogli nastaviti s naplatama."));

    }

    /**
     * Loads the order named in the session id so that cancelLastTransaction can build the reversal
     * for it.
     */
    private void cancelTransaction(Activity activity, Long orderId) {

        String userAuthHeader = posPreferences.getUserAuthHeader().get();
        Observable<? extends AbstractOrder> orders = postService.get().getOrder(userAuthHeader, orderId);

        postServiceHandler.handlePostService(
                orders,
                activity,
                () -> {
                },
                this::cancelLastTransaction,
                error -> userFeedback.error(error, R.string.error_creating_order),
                () -> {
                }
        );
    }

    /**
     * Example: after a purchase for order 42, the session id parts hold 42, the amount and this
     * POS's identifier; paying order 42 again for the same amount on the same POS returns true.
     */
    private boolean isRelevantSessionId(String sessionId, Long orderId, Long amount) {

        // An empty id has no parts to compare, so it is never relevant.
        if (sessionId.isEmpty())
            return false;

        String[] transactionInfo = sessionId.split("-");

        // Parts used: [1] order id, [2] amount in cents, [3] POS identifier
        String expectedOrderId = transactionInfo[1];
        if (!expectedOrderId.equalsIgnoreCase(String.valueOf(orderId)))
            return false;

        String expectedAmount = transactionInfo[2];
        if (!expectedAmount.equalsIgnoreCase(String.valueOf(amount)))
            return false;

        String streamTag = transactionInfo[3];
        // The last check compares with the configured POS identifier, so a session started on
        // another POS never counts as this POS's transaction.
        return streamTag.equalsIgnoreCase(posPreferences.getPosIdentifier().get());
    }

    /**
     * Example: a total of 12.50 with a 1.00 card tip gives 13.50, and its cent form is the value
     * stored in and compared with the session id.
     */
    private Long getRequestedAmount(BigDecimal total, BigDecimal tipAmount) {
        return Money.getCentsAsLong(total.add(tipAmount));
    }

    /**
     * The tip is counted here only when paid by card (fiscal identifier "K"), as extractTipAmount
     * gives it.
     */
    private Long getRequestedAmount(AbstractOrder order, CardPayment card) {
        return getRequestedAmount(order.getTotal(), extractTipAmount(card));
    }

    /*
    Returns tip amount if tip is paid by card (fiscal identifier "K")
     */
    private BigDecimal extractTipAmount(CardPayment payment) {

        // Every missing piece (payment, tip payment, identifier, tip) gives zero, so callers can
        // always add the result to a total.
        if (payment == null)
            return BigDecimal.ZERO;

        Payment tipPayment = payment.getTipPayment();
        if (tipPayment == null)
            return BigDecimal.ZERO;

        if (tipPayment.getFiscalIdentifier() == null)
            return BigDecimal.ZERO;

        if (!tipPayment.getFiscalIdentifier().equalsIgnoreCase("K"))
            return BigDecimal.ZERO;

        if (tipPayment.getTip() == null)
            return BigDecimal.ZERO;

        return tipPayment.getTip();
    }

    /**
     * Zero-total orders skip the terminal, because nothing needs charging.
     */
    private boolean isZeroTotal() {
        return order.getTotal().compareTo(BigDecimal.ZERO) == 0;
    }

    private boolean isPaymentWithoutCardTerminal() {
        // isPaid is a Boolean that may be null; null counts as not paid.
        boolean isPaid = cardPayment.isPaid() != null && cardPayment.isPaid();
        // No terminal name configured, a payment already marked paid, or a zero total each mean
        // only the server records the payment.
        return Strings.isNullOrEmpty(posPreferences.getTerminalName()) || isPaid || isZeroTotal();
    }

    private boolean isWorldline() {
        // Compares the configured terminal name, ignoring case, with the enum constant's text;
        // getTerminalName must not be null here.
        return posPreferences.getTerminalName().equalsIgnoreCase(PaymentProvider.WORLDLINE.toString());
    }

    private void finishCardPayment(Long orderId, Message message) {
        // The tip screen opens only when tip items are on, tips are not taken before payment, and
        // the server message allows a tip; both branches clear the activity stack.
        if (posPreferences.isTipItemEnabled() && !posPreferences.isTipPrePaymentEnabled() && message.canAddTip()) {
            final Intent intent = intentFactory.createIntentParametrized(TipActivity.class, "RECEIPT", orderId);
            intentFactory.goToIntentActivityClearActivityStack(intent);
        } else {
            intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class);
        }
    }

    private void callCardPayment(final AbstractOrder order) {
        String userAuthHeader = posPreferences.getUserAuthHeader().get();
        final Activity activity = this;

        // The boolean passed to orderCardPayment is false on this path, where no terminal ran, and
        // true in the WPI overload below; orders that are not Orders go to changePaymentCard.
        Observable<Message> message =
                order instanceof Orders ? postService.get().orderCardPayment(userAuthHeader, order.getId(), false, cardPayment) :
                        postService.get().changePaymentCard(userAuthHeader, order.getId(), cardPayment);

        executeCallCardPayment(order, activity, message);
    }

    private void callCardPayment(final AbstractOrder order, WpiResponse wpiResponse, String wpiResponseServiceType) {
        // Copies the terminal's result into cardPayment before the server call, so the server
        // records what was actually authorized.
        handleResponsePaymentData(wpiResponse, wpiResponseServiceType);

        String userAuthHeader = posPreferences.getUserAuthHeader().get();
        final Activity activity = this;

        Observable<Message> message = order instanceof Orders ? postService.get().orderCardPayment(userAuthHeader, order.getId(), true, cardPayment) :
                postService.get().changePaymentCard(userAuthHeader, order.getId(), cardPayment);


        executeCallCardPayment(order, activity, message);
    }


    private void handleResponsePaymentData(WpiResponse wpiResponse, String wpiResponseServiceType) {
        // The raw terminal response is stored as JSON with its service type, next to the payment.
        cardPayment.setTerminalData(wpiResponse.getAsJson());
        cardPayment.setServiceType(wpiResponseServiceType);

        BigDecimal paidTip = Money.getCentsAsBigDecimal(wpiResponse.getTipAmount());
        // The tip is taken out of the authorized sum. Example: 1350 authorized with a 100 tip
        // gives a payment total of the decimal form of 1250, and a tip of the decimal form of 100.
        BigDecimal toPay = Money.getCentsAsBigDecimal(wpiResponse.getAuthorizedAmount()).subtract(paidTip);
        cardPayment.setTotal(toPay);

        // A zero tip leaves the tip fields untouched; a nonzero tip needs getTipPayment to be
        // non-null.
        if (paidTip.compareTo(BigDecimal.ZERO) != 0) {
            cardPayment.getTipPayment().setTip(paidTip);
            cardPayment.setTip(paidTip);
        }
    }

    private void executeCallCardPayment(AbstractOrder order, Activity activity, Observable<Message> message) {

        postServiceHandler.handlePostService(
                message,
                activity,
                true,
                () -> {
                },
                resultMessage -> {

                    // The server has the payment, so the WPI session id is cleared and the next
                    // payment starts fresh.
                    resetSessionData();
                    String tipDeletedMsg = getTipDeletedMessage(resultMessage);

                    userFeedback.shortToast(localeStringFactory.fetchResource(R.string.order_paid_success));
                    // A tip-deleted note from the server has to be acknowledged before printing;
                    // otherwise printing starts at once.
                    if (Strings.isNullOrEmpty(tipDeletedMsg)) {
                        print(order.getId(), activity, resultMessage);

                    } else {
                        userFeedback.info(tipDeletedMsg, (dialog, which) -> {
                            print(order.getId(), activity, resultMessage);
                        });
                    }
                },
                th -> {
                    // On a WPI terminal the card may already have been charged, so the order is
                    // locked as paid on the server and the session id is kept for the next
                    // attempt.
                    if (isWorldline())
                        lockSessionOrderAsPaid();

                    userFeedback.error(th, R.string.error_card_payment);
                },
                () -> {
                });
    }

    private void print(Long orderId, Activity activity, Message message) {

        // The callback runs once printing is done and moves on to the tip or working screen.
        actionBarMenuHelper.print(message, printer,
                proceed -> {
                    finishCardPayment(orderId, message);
                    return false;
                }, activity);
    }

    /**
     * Returns the server's detail text without its leading "#"; details without that prefix, or a
     * missing message, give an empty string, meaning nothing to show.
     */
    private String getTipDeletedMessage(Message message) {
        if (message == null)
            return "";

        String details = message.getDetails();
        if (details == null)
            return "";

        if (!details.startsWith("#"))
            return "";

        return details.substring(1);
    }

    private Boolean checkMorePaymentTypesEnabled(Payment payment) {
        // The partial-amount field is offered only when the preference allows it, the payment can
        // be combined and its total is nonzero.
        return posPreferences.isMorePaymentTypesAllowed() && payment.getCanBeCombined() && payment.getTotal().compareTo(BigDecimal.ZERO) != 0;
    }


    /**
     * Back is ignored, so the screen cannot be left during a terminal or server exchange except
     * through the cancel button.
     */
    @Override
    public void onBackPressed() {
    }

    private Date getValidUntilDate(String input) {
        try {
            return new SimpleDateFormat("dd.MM.yyyy").parse(input);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return new Date();
    }

    /**
     * Builds a lock from the stored session id and sends it with lockAsPaid; the toast shows part
     * 4 of the session id, and a failure shows only an error.
     */
    private void lockSessionOrderAsPaid() {
        final String userAuthHeader = posPreferences.getUserAuthHeader().get();
        final OrderLock lock = OrderLock.getLockInstance(posPreferences.getSessionId());
        final Observable<Message> message = postService.get().lockAsPaid(userAuthHeader, lock);
        postServiceHandler.handlePostService(message, this, () -> {
                },
                notAsMessage -> userFeedback.shortToast("Order " + posPreferences.getSessionId().split("-")[4] + " locked!"), e -> userFeedback.error("Error locking order."), () -> {
                }
        );

    }

    /**
     * Runs after the terminal confirms a reversal; it does nothing when there is no session id.
     */
    private void unlockSessionOrderAsPaid() {

        String sessionId = posPreferences.getSessionId();
        if (Strings.isNullOrEmpty(sessionId))
            return;

        final String userAuthHeader = posPreferences.getUserAuthHeader().get();
        final OrderLock lock = OrderLock.getUnlockInstance(sessionId);
        final Observable<Message> message = postService.get().lockAsPaid(userAuthHeader, lock);

        // Both success and failure clear the session id, so payments can go on even when the
        // server lock could not be released.
        String[] sessionIdInfo = sessionId.split("-");
        postServiceHandler.handlePostService(message, this, () -> {
        }, notUsedMessage -> {

            userFeedback.info("Worldline transakcija za narudžbu " + sessionIdInfo[4] + " je uspješno otkazana!");
            resetSessionData();
        }, e -> {
            userFeedback.shortToast("Worldline transakcija za narudžbu " + sessionIdInfo[4] + " je uspješno otkazana!");
            userFeedback.error("Greška kod otključavanja narudžbe. U slučaju blokiranih akcija nad narudžbom, molimo kontaktirajte tehničku podršku!");
            resetSessionData();
        }, () -> {
        });


    }

    /**
     * Handles the reversal reply: if the terminal refuses, the order stays locked as paid; if it
     * succeeds, the order is unlocked and the session cleared.
     */
    private void onWpiCancelTransactionResponse(Intent data) {

        if (data == null) {
            userFeedback.shortToast("WPI no response received!");
            return;
        }

        try {
            // Any failure while parsing or handling the reply ends in the catch, which shows the
            // exception message.
            logger.info("WPI  ----> Received response: " + data.getStringExtra("WPI_RESPONSE"));
            WpiResponse response = WpiProtocol.getInstance().parseResponse(data);

            if (wpiTransactionFailed(response.getResult())) {
                WpiErrorCondition errorCondition = response.getErrorCondition();
                String message = WpiErrorResponseHandler.getInstance().getMessage(errorCondition);

                userFeedback.error(message);
                lockSessionOrderAsPaid();
            } else {

                unlockSessionOrderAsPaid();
                postServiceHandler.stopProgressDialog(progressDialog);
            }
        } catch (Exception ex) {
            userFeedback.error(ex.getMessage());
        }
    }

    /**
     * Handles the reply to a last-transaction query; a successful one is recorded on the server
     * exactly like a new purchase, without charging again.
     */
    private void onWpiLastTransactionResponse(Intent data) {

        if (data == null) {
            userFeedback.shortToast("WPI no response received!");
            return;
        }

        try {
            logger.info("WPI ----> Received response: " + data.getStringExtra("WPI_RESPONSE"));
            WpiResponse response = WpiProtocol.getInstance().parseResponse(data);

            if (wpiTransactionFailed(response.getResult())) {
                WpiErrorCondition errorCondition = response.getErrorCondition();
                String message = WpiErrorResponseHandler.getInstance().getMessage(errorCondition);
                // A failed query locks the order as paid and asks the operator to repeat the
                // payment, while the session id stays stored.
                userFeedback.error(message + "\nProvjera posljednje transakcije neuspjela! Molimo ponovite naplatu!");
                lockSessionOrderAsPaid();
            } else {

                String wpiResponseServiceType = data.getStringExtra("WPI_SERVICE_TYPE");
                // The order comes from userContext rather than the order field.
                callCardPayment(userContext.getCurrentOrder(), response, wpiResponseServiceType);
            }
        } catch (Exception ex) {
            userFeedback.error(ex.getMessage());
        }
    }

    /**
     * Handles the purchase reply: a decline prints an error slip, and an approval stores the new
     * session data before the server call.
     */
    private void onWpiResponse(Intent data) {

        if (data == null) {
            userFeedback.shortToast("WPI no response received!");
            return;
        }

        try {
            logger.info("WPI ----->  Receieved response: " + data.getStringExtra("WPI_RESPONSE"));
            String wpiResponseServiceType = data.getStringExtra("WPI_SERVICE_TYPE");
            WpiResponse response = WpiProtocol.getInstance().parseResponse(data);

            if (wpiTransactionFailed(response.getResult())) {

                WpiErrorCondition errorCondition = response.getErrorCondition();
                String message = WpiErrorResponseHandler.getInstance().getMessage(errorCondition);
                printDeclinedCardSlip(response, message, wpiResponseServiceType);

            } else {

                // The session id and payment reference are saved before the server call, so a
                // crash or a server error leaves enough to resume or reverse this transaction.
                posPreferences.setSessionId(response.getSessionId());
                posPreferences.setPaymentSolutionReference(response.getPaymentSolutionReference());
                callCardPayment(userContext.getCurrentOrder(), response, wpiResponseServiceType);
            }

        } catch (Exception ex) {
            // Closes the progress dialog that postServiceHandler may have opened, then shows why
            // handling failed.
            postServiceHandler.stopProgressDialog(progressDialog);
            userFeedback.error(ex.getMessage());
        }
    }

    private boolean wpiTransactionFailed(WpiResponseStatus result) {

        // Any status other than success counts as failure, including unknown ones.
        return !result.equals(WpiResponseStatus.WPI_RESULT_SUCCESS);
    }

    private void printDeclinedCardSlip(WpiResponse response, String errorMessage, String wpiResponseServiceType) {

        final String userAuthHeader = posPreferences.getUserAuthHeader().get();

        // The slip carries the request text stored by startTransaction, the response JSON, the
        // service type and the error text.
        ErrorSlip errorSlip = new ErrorSlip(wpiRequest, response.getAsJson(), wpiResponseServiceType, errorMessage);

        Observable<Message> posMessage = postService.get().printErrorSlip(userAuthHeader, errorSlip);
        Activity activity = this;

        postServiceHandler.handlePostService(
                posMessage,
                this,
                () -> {
                },
                message -> {

                    // Cleared only after the slip prints; if printing fails, the old request text
                    // stays stored.
                    wpiRequest = "";

                    actionBarMenuHelper.print(message, printer, proceed -> false, activity);
                    userFeedback.error(errorMessage);
                },
                throwable -> userFeedback.error(errorMessage),
                () -> {
                }
        );
    }

    private void resetSessionData() {
        posPreferences.clearWpiSessionId();
    }

    private void cancelLastTransaction(AbstractOrder order) {

        // The reversal uses the stored payment reference, and a reversal session id is built from
        // the order, its requested amount and this POS.
        WpiReversalRequest reversalRequest = WpiReversalRequest.getInstance(posPreferences.getPaymentSolutionReference());
        Intent request = WpiProtocol.getInstance().formatReversalRequest(reversalRequest, WpiSessionIdGenerator.generateStorno(order,
                getRequestedAmount(order, cardPayment), posPreferences.getPosIdentifier().get()));

        logger.info("WPI ----> Starting transaction...");
        startActivityForResult(request, WPI_CANCEL_REQUEST_CODE);
    }

    private void continueFromLastTransaction(String sessionId) {

        Intent request = WpiProtocol.getInstance().formatLastTransactionRequest(sessionId);
        startActivityForResult(request, WPI_LAST_TRANSACTION_REQUEST_CODE);
    }

    private void startTransaction(BigDecimal total, BigDecimal tipAmount) {

        // Zero or negative totals never reach the terminal; the operator only sees an error.
        if (total.compareTo(BigDecimal.ZERO) <= 0) {
            userFeedback.error("Amount should be positive!");
            return;
        }

        WpiPurchaseRequest purchase = WpiPurchaseRequest.getInstance(total, tipAmount);
        WpiProtocol wpiProtocol = WpiProtocol.getInstance();
        Long requestedAmount = getRequestedAmount(total, tipAmount);
        // The purchase session id includes the order field, the requested amount with tip, and the
        // POS identifier, and isRelevantSessionId compares those same values later.
        Intent request = wpiProtocol.formatPurchaseRequest(purchase, WpiSessionIdGenerator.generatePurchase(order,
                requestedAmount, posPreferences.getPosIdentifier().get()));

        logger.info("WPI  ----> Starting transaction ...");
        // Kept so that printDeclinedCardSlip can show which request was declined.
        wpiRequest = wpiProtocol.toString();
        startActivityForResult(request, WPI_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are left to the superclass.
        if (requestCode != WPI_REQUEST_CODE && requestCode != WPI_LAST_TRANSACTION_REQUEST_CODE &&
                requestCode != WPI_CANCEL_REQUEST_CODE)
            return;

        // A cancelled or failed terminal activity changes no session or order state.
        if (resultCode != RESULT_OK) {

            userFeedback.error("Transaction cancelled or failed!");
            return;
        }

        if (requestCode == WPI_CANCEL_REQUEST_CODE) {
            onWpiCancelTransactionResponse(data);
        } else if (requestCode == WPI_LAST_TRANSACTION_REQUEST_CODE) {
            onWpiLastTransactionResponse(data);
        } else {

            onWpiResponse(data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null when no customer fetch was started.
        if (customersSubscription != null) {
            customersSubscription.unsubscribe();
        }
    }

}
