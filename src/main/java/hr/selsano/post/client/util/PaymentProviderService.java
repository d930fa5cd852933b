/*
 * Operations a payment provider offers for a given POS number; each returns an rx Observable that
 * delivers its outcome as a string once subscribed.
 */
package hr.selsano.post.client.util;

import java.math.BigDecimal;

import rx.Observable;

public interface PaymentProviderService {

    Observable<String> purchase(String posNumber, BigDecimal receipt, BigDecimal tip);

    Observable<String> reprint(String posNumber, String receipt);

    Observable<String> storno(String posNumber, String receipt, String autho);

    Observable<String> readCard(String posNumber);

    Observable<String> finalizeTransaction(String posNumber, String approvedAmount, String cashAmount);
}
