/*
 * Contract for card payments through an external component from an Activity: starting a
 * transaction for an order and payment, starting a storno transaction for a payment id with tid,
 * stan and datum whose result goes to a Predicate, and reprinting a receipt's slip.
 */
package hr.selsano.post.client.util;

import android.app.Activity;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.AbstractOrder;
import hr.taltalix.pos.domain.commons.CardPayment;
import hr.taltalix.pos.domain.commons.Receipt;

public interface ExternalCardPaymentCommunication {

    public abstract void startNewTransaction(Activity activity, AbstractOrder order, CardPayment payment);

    public abstract void startNewStornoTransaction(Activity activity, Long paymentId, String tid, String stan, String datum, Predicate<Boolean> userFeedback);

    public void reprintSlip(Activity currentActivity, Receipt receipt);

}
