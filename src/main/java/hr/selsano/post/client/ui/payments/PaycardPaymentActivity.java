/*
 * Takes a card payment for an order by magnetic stripe swipe. onCreate connects the reader handler
 * to a callback that stores the latest swipe and shows its three tracks. onStart loads the order
 * from the launching intent, shows its total and binds the buttons. OK tears down the reader and
 * calls paycardPayment, which sends the order id and stored tracks to the post service. Success
 * jumps to the working screen on a cleared stack; failure shows an error and leaves the screen
 * open.
 */
package hr.selsano.post.client.ui.payments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Strings;

import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.ui.workingscreen.WorkingScreenActivity;
import hr.selsano.post.client.util.Callback;
import hr.selsano.post.client.util.print.msr.CallbackMsrMessageHandler;
import hr.selsano.post.client.util.print.msr.InfoMsrHandler;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Observable;
import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

@ContentView(R.layout.payment_paycard_layout)
public class PaycardPaymentActivity extends RoboCustomActivity {

    @InjectView(R.id.order_total)
    private TextView orderTotal;

    @InjectView(R.id.track1_text_field)
    private TextView track1;
    @InjectView(R.id.track2_text_field)
    private TextView track2;
    @InjectView(R.id.track3_text_field)
    private TextView track3;

    @InjectView(R.id.connect_msr_button)
    private Button connectMsrButton;

    @InjectView(R.id.payment_cancel_button)
    private Button cancelButton;

    @InjectView(R.id.payment_ok_button)
    private Button okButton;

    /**
     * Receives reader messages through the callback set in onCreate; it must be handed to
     * msrHandler before msrHandler.create() runs.
     */
    private CallbackMsrMessageHandler callbackMsrMessageHandler;
    private InfoMsrHandler msrHandler;

    /**
     * Latest swipe delivered by the reader callback; null until the first read, and sent unchanged
     * by paycardPayment.
     */
    private TrackDataStringWrapper trackDataStringWrapper;

    /**
     * Kept so onDestroy can unsubscribe a payment request that is still running when the screen
     * closes.
     */
    private Subscription paymentSubscription;

    private ProgressDialog progressDialog;

    @Inject
    public void setMsrHandler(InfoMsrHandler msrHandler) {
        this.msrHandler = msrHandler;
    }

    @Inject
    public void setCallbackMsrMessageHandler(CallbackMsrMessageHandler callbackMsrMessageHandler) {
        this.callbackMsrMessageHandler = callbackMsrMessageHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        eventBus.register(this);

        // Every swipe replaces all three fields: they are cleared first so a track missing from
        // this swipe does not keep text from an earlier one. OK is enabled only if at least one
        // track is non-empty; for example, a swipe with only track 2 blanks tracks 1 and 3 and
        // enables OK.
        callbackMsrMessageHandler.setCallback(new Callback<TrackDataStringWrapper>() {
            @Override
            public void call(TrackDataStringWrapper trackDataStringWrapper) {
                PaycardPaymentActivity.this.trackDataStringWrapper = trackDataStringWrapper;

                String track1Value = trackDataStringWrapper.getMsrTrack1();
                String track2Value = trackDataStringWrapper.getMsrTrack2();
                String track3Value = trackDataStringWrapper.getMsrTrack3();

                track1.setText("");
                track2.setText("");
                track3.setText("");
                if (!Strings.isNullOrEmpty(track1Value)) {
                    track1.setText(track1Value);
                }
                if (!Strings.isNullOrEmpty(track2Value)) {
                    track2.setText(track2Value);
                }
                if (!Strings.isNullOrEmpty(track3Value)) {
                    track3.setText(track3Value);
                }

                if (Strings.isNullOrEmpty(track1Value) && Strings.isNullOrEmpty(track2Value) && Strings.isNullOrEmpty(track3Value)) {
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(true);
                }
            }
        });
        // The handler is attached before create() so reads after creation reach the callback
        // above.
        msrHandler.setMsrMessageHandler(callbackMsrMessageHandler);
        msrHandler.create();

        // The track fields are display-only: no soft keyboard, no focus and no editing.
        track1.setRawInputType(InputType.TYPE_NULL);
        track1.setFocusable(false);
        track1.setEnabled(false);

        track2.setRawInputType(InputType.TYPE_NULL);
        track2.setFocusable(false);
        track2.setEnabled(false);

        track3.setRawInputType(InputType.TYPE_NULL);
        track3.setFocusable(false);
        track3.setEnabled(false);

        // OK stays off until a swipe delivers at least one track, so paycardPayment is not reached
        // without track data from this screen.
        okButton.setEnabled(false);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Created on each start and reused by paycardPayment to show and hide progress.
        progressDialog = postServiceHandler.createProgressDialog(this);


        // Null order or null total shows zero and disables OK. The OK listener below also refuses
        // to pay while the order is null.
        final Orders order = intentFactory.loadExtra(getIntent(), "ORDER");
        if (order != null && order.getTotal() != null) {
            orderTotal.setText(Money.hrk(order.getTotal()).toString());
        } else {
            userFeedback.error(R.string.order_not_valid);
            orderTotal.setText(Money.ZERO.toString());
            okButton.setEnabled(false);
        }

        connectMsrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                msrHandler.findBluetoothPrinters();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (order == null) {
                    userFeedback.error(R.string.order_not_valid);
                    return;
                }
                // The reader handler is torn down before the request is sent; onDestroy calls
                // destroy again when the activity closes.
                msrHandler.destroy();
                paycardPayment(order.getId());
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Reads the user's auth header and builds the payment request from the order id and the stored
     * swipe. The request runs on the IO scheduler and reports on the main thread. doOnSubscribe
     * shows progress and disables OK so a second tap cannot send a duplicate request.
     */
    public void paycardPayment(Long orderNumber) {
        final String userAuthToken = posPreferences.getUserAuthHeader().get();
        Observable<Message> orderObservable = postService.get().orderPaycardPayment(userAuthToken, orderNumber, trackDataStringWrapper);
        // bindActivity ties delivery of results to this activity's lifecycle.
        paymentSubscription = AppObservable.bindActivity(this, orderObservable)
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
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
                    public void call(Message message) {
                        userFeedback.shortToast(localeStringFactory.fetchResource(R.string.order_paid_success));
                        okButton.setEnabled(false);

                        // Clearing the activity stack keeps back navigation from returning to this
                        // payment screen after a successful payment.
                        intentFactory.<WorkingScreenActivity>goToActivityClearActivityStack(WorkingScreenActivity.class);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The error path stops the progress dialog itself, because doOnCompleted
                        // does not run when the request fails.
                        postServiceHandler.stopProgressDialog(progressDialog);

                        userFeedback.error(throwable, R.string.error_card_payment);
                        cancelButton.setEnabled(true);
                    }
                });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        msrHandler.destroy();

        // The subscription stays null if no payment was started, so it is checked first.
        if (paymentSubscription != null) {
            paymentSubscription.unsubscribe();
        }
    }

    @Override
    public void onBackPressed() {
        // disable back button
    }
}
