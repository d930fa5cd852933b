/*
 * Creates a new PaymentPriceList for tests and hands it the given price list and payment through
 * its setters, with no checks on either argument.
 */
package hr.taltalix.pos.domain.commons.test;

import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.PaymentPriceList;
import hr.taltalix.pos.domain.commons.PriceList;

public class PaymentPriceListDataTest {

    public static PaymentPriceList newPaymentPriceList(PriceList priceList, Payment payment){
        PaymentPriceList paymentPriceList = new PaymentPriceList();

        paymentPriceList.setPayments(payment);
        paymentPriceList.setPriceList(priceList);

        return paymentPriceList;
    }


}
