/*
 * Runs the screen that settles an order with a cash payment. Each onStart reloads the order, the
 * payment and the tip percentage from the intent extras, shows the order total and wires the
 * buttons. The OK button parses an optional partial amount and runs the helper's prepayment check,
 * possibly adding a second payment first, and then calls callCashPayment. callCashPayment posts
 * the payment and, on success, shows any tip-removal note before printing. The print callback then
 * navigates to the order list or the tip screen. Both network subscriptions are kept in fields and
 * released in onDestroy.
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
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.AbstractOrder;
import hr.taltalix.pos.domain.commons.CashPayment;
import hr.taltalix.pos.domain.commons.Customer;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.ProductGrid;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.R;
import hr.selsano.post.client.ui.orderslist.OrderListActivity;
import hr.selsano.post.client.ui.tip.TipActivity;
import hr.selsano.post.client.util.ActionBarMenuList.ActionBarMenuHelper;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Observable;
import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

@ContentView(R.layout.payment_cash_layout)
public class CashPaymentActivity extends AbstractPayment {

    @InjectView(R.id.customer_text_view)
    private TextView customerTextView;

    @InjectView(R.id.select_customer_button)
    private Button selectCustomerButton;

    @InjectView(R.id.order_total_text_field)
    private TextView orderTotal;

    @InjectView(R.id.payment_type_label)
    private TextView paymentTypeLabel;

    @InjectView(R.id.payment_ok_button)
    private Button okButton;

    @InjectView(R.id.payment_cancel_button)
    private Button cancelButton;

    @InjectView(R.id.change_payment_button)
    private Button changePaymentButton;

    @InjectView(R.id.primary_payment_total_field)
    private EditText primaryPaymentTotalText;

    private final List<Customer> paymentCustomers = Lists.newArrayList();

    /**
     * Created anew in each onStart and shared by the customer lookup and the payment request.
     */
    private ProgressDialog progressDialog;

    /**
     * Loaded from the "ORDER" extra; its concrete type decides which service endpoint
     * callCashPayment uses.
     */
    private AbstractOrder order;

    /**
     * Kept so onDestroy can unsubscribe a customer lookup that is still pending.
     */
    private Subscription customersSubscription;

    private Subscription cashPaymentSubscription;

    /**
     * The payment object sent to the service. onStart sets its total to the order total, and the
     * customer picker sets its customer id.
     */
    private CashPayment cashPayment;

     /**
      * Setter injection for the helper that parses amounts, runs the prepayment check, adds a
      * second payment and prints.
      */
     @Inject
     public void setActionBarMenuHelper(final ActionBarMenuHelper actionBarMenuHelper){
     this.actionBarMenuHelper = actionBarMenuHelper;
     }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while the cashier is on this screen.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        eventBus.register(this);

        // The customer field cannot be typed into; its text is only set from the customer picker
        // dialog.
        customerTextView.setRawInputType(InputType.TYPE_NULL);
        customerTextView.setFocusable(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // These values are re-read on every start, so returning to the screen reloads the payment
        // from the extras and clears the amount field.
        progressDialog = postServiceHandler.createProgressDialog(this);
        selectedTipPercentage = (ProductGrid) intentFactory.loadExtra(getIntent(), "TIP_PERCENTAGE");
        order = (AbstractOrder) intentFactory.loadExtra(getIntent(), "ORDER");
        cashPayment = (CashPayment) intentFactory.loadExtra(getIntent(), "PAYMENT");
        // The total must be set before checkMorePaymentTypesEnabled below, which compares it with
        // zero.
        cashPayment.setTotal(order.getTotal());

        // The field starts empty, and its hint shows the full order total in the current currency.
        primaryPaymentTotalText.setText("");
        primaryPaymentTotalText.setHint(Money.getMoneyLabel(Money.hrk(order.getTotal()), posPreferences.getCurrentCurrency()));

        // The partial-amount field appears only when this payment may be combined with another
        // payment type.
        primaryPaymentTotalText.setVisibility(checkMorePaymentTypesEnabled(cashPayment) ? View.VISIBLE : View.GONE);
        paymentTypeLabel.setText(cashPayment.getName());

        // Without a total, the screen shows zero and the OK button stays disabled, so no payment
        // can be sent.
        if (order != null && order.getTotal() != null) {
            orderTotal.setText(Money.getMoneyLabel(Money.hrk(order.getTotal()), posPreferences.getCurrentCurrency()));
        } else {
            userFeedback.error(R.string.order_not_valid);
            orderTotal.setText(Money.getMoneyLabel(Money.ZERO, posPreferences.getCurrentCurrency()));
            okButton.setEnabled(false);
        }

        // set click listeners
        selectCustomerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                callGetCustomers();
            }
        });

        // The order id is captured now and later passed to callCashPayment and print.
        okButton.setOnClickListener(createOkOnClickListener(order.getId()));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });



        changePaymentButton.setOnClickListener(createChangePaymentsClickListener());
    }

    /**
     * Delegates the change-payment button to changePaymentTypeClickListener.
     */
    private View.OnClickListener createChangePaymentsClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                changePaymentTypeClickListener();
            }
        };
    }

    /**
     * Example: preferences allow more types and the payment can be combined, but its total is 0,
     * so the result is false and the amount field is hidden.
     */
    private Boolean checkMorePaymentTypesEnabled(Payment payment){
        return posPreferences.isMorePaymentTypesAllowed() && payment.getCanBeCombined() && payment.getTotal().compareTo(BigDecimal.ZERO) != 0;
    }

    /**
     * The OK flow parses the entered amount, passing the order total as the second argument. It
     * then asks the helper whether this amount settles the order. An IllegalArgumentException from
     * these steps is shown to the user and nothing is sent.
     */
    private View.OnClickListener createOkOnClickListener(final Long orderId) {

        // Keeps a reference to the activity for the helper's dialogs, since this inside the
        // listener is the anonymous class.
        final Activity currentActivity = this;

        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    final BigDecimal primaryPaymentTotal = actionBarMenuHelper.parseBigDecimalValue(primaryPaymentTotalText.getText().toString(), order.getTotal());

                    actionBarMenuHelper.prepaymentCheck(order, primaryPaymentTotal, new Predicate<Boolean>() {
                        @Override
                        public boolean apply(final Boolean input) {

                            // A false check result means this payment does not cover the order
                            // alone. A second payment is set up first, and the cash payment is
                            // sent from its callback.
                            if(!input) {
                                actionBarMenuHelper.setSecondPayment(currentActivity, order, primaryPaymentTotal, postServiceHandler, cashPayment, new Predicate<Payment>() {
                                    @Override
                                    public boolean apply(final Payment input) {
                                        callCashPayment(orderId);
                                        return false;
                                    }
                                });
                            } else {
                                callCashPayment(orderId);
                            }

                            return false;
                        }
                    });



                } catch (IllegalArgumentException e) {
                    userFeedback.error(e.getMessage());
                }
            }
        };
    }

    /**
     * Fetches customers on the IO scheduler and delivers them on the main thread. The result is
     * shown in a filterable dialog, and picking a customer writes its name and id into the view
     * and the payment.
     */
    private void callGetCustomers() {
        customersSubscription = AppObservable.bindActivity(this, postService.get().getCustomers())
                .subscribeOn(ioScheduler)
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
                               public void call(final List<Customer> input) {
                                   userFeedback.listFilterableDialog(input, R.string.error_empty_response_list, new Predicate<Customer>() {
                                       @Override
                                       public boolean apply(final Customer input) {
                                           customerTextView.setText(input.getName());
                                           cashPayment.setCustomerId(input.getId());
                                           return false;
                                       }
                                   });
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(final Throwable input) {
                                   // doOnCompleted does not run on error, so the progress dialog
                                   // must be stopped here.
                                   postServiceHandler.stopProgressDialog(progressDialog);
                                   userFeedback.error(input, R.string.error_fetching_customers);
                               }
                           }
                );
    }

    // create cash payment on POST Service
    private void callCashPayment(final Long orderId) {

        String userAuthToken = posPreferences.getUserAuthHeader().get();

        Observable<Message> orderObservable;

        // An Orders instance gets a new cash payment; any other AbstractOrder has its existing
        // payment changed to cash.
        if (order instanceof Orders) {
            orderObservable = postService.get().orderCashPayment(userAuthToken, orderId, cashPayment);
        } else {
            orderObservable = postService.get().changePaymentCash(userAuthToken, orderId, cashPayment);
        }

        final Activity currentActivity = this;

        cashPaymentSubscription = AppObservable.bindActivity(this, orderObservable)
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        postServiceHandler.startProgressDialog(progressDialog);
                        // Disabling OK while the request runs stops a second submission of the
                        // same payment.
                        okButton.setEnabled(false);
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        postServiceHandler.stopProgressDialog(progressDialog);
                        // The button stays disabled after success, so a paid order cannot be sent
                        // again from this screen.
                        okButton.setEnabled(false);
                    }
                })
                .subscribe(new Action1<Message>() {
                               @Override
                               public void call(final Message response) {
                                   // A non-empty note means the service removed a tip. The user
                                   // must acknowledge it before the success toast and printing
                                   // run.
                                   String tipDeletedMessage = getTipDeletedMessage(response);
                                   if (Strings.isNullOrEmpty(tipDeletedMessage)) {
                                       userFeedback.shortToast(localeStringFactory.fetchResource(R.string.order_paid_success));
                                       print(response, orderId, currentActivity);
                                       return;
                                   }
                                   userFeedback.info(tipDeletedMessage, (di, i) -> {
                                       userFeedback.shortToast(localeStringFactory.fetchResource(R.string.order_paid_success));
                                       print(response, orderId, currentActivity);
                                   });
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(final Throwable input) {
                                   postServiceHandler.stopProgressDialog(progressDialog);
                                   // After a failure the button is re-enabled so the cashier can
                                   // retry.
                                   okButton.setEnabled(true);
                                   userFeedback.error(input, R.string.error_cash_payment);
                               }
                           }
                );
    }

    /**
     * Prints through the helper, then navigates with the activity stack cleared. The tip screen is
     * used only when tip items are enabled, tip prepayment is disabled and the response allows a
     * tip. Otherwise it goes to the order list.
     */
    private void print(final Message response, final Long orderId, Activity activity) {
        actionBarMenuHelper.print(response, printer, new Predicate<Boolean>() {
            @Override
            public boolean apply(final Boolean input) {
                if (!posPreferences.isTipItemEnabled() || posPreferences.isTipPrePaymentEnabled() || !response.canAddTip()) {
                    intentFactory.goToActivityClearActivityStack(OrderListActivity.class);
                    return false;
                }
                // The order id travels to the tip screen under the "RECEIPT" key.
                Intent intent = intentFactory.createIntentParametrized(TipActivity.class, "RECEIPT", orderId);
                intentFactory.goToIntentActivityClearActivityStack(intent);
                return false;
            }
        }, activity);
    }

    /**
     * Reads the tip-removal note from the response details. Example: details "#abc" give "abc",
     * while "abc", null details or a null response give an empty string.
     */
    private String getTipDeletedMessage(Message response) {
        if (response == null) {
            return "";
        }
        String messageText = response.getDetails();
        if (messageText == null) {
            return "";
        }
        if (!messageText.startsWith("#")) {
            return "";
        }
        return messageText.substring(1);
    }

    /**
     * Unsubscribing stops pending callbacks from touching views or navigating after the activity
     * is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (customersSubscription != null) {
            customersSubscription.unsubscribe();
        }

        if (cashPaymentSubscription != null) {
            cashPaymentSubscription.unsubscribe();
        }
    }

    /**
     * Back is ignored, so the screen is left only through Cancel or after a successful payment.
     */
    @Override
    public void onBackPressed() {
    }
}
