/*
 * Builds fixed Payment objects for tests, one factory per payment type. Each factory starts from
 * Payment.createAgencyPayment() and then sets the identifier, display name, fiscal identifier and
 * name, fiscalization flag and type. Every call returns fresh objects, so a test may change them
 * without affecting other tests. newTestPayments combines only the cash and card factories into a
 * list.
 */
package hr.taltalix.pos.domain.commons.test;

import com.google.common.collect.Lists;

import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.PaymentType;

import java.util.List;

public class PaymentDataTest {

    /**
     * Returns a new mutable list holding a cash payment and then a card payment; the guest,
     * agency, address and Opera payments are not included.
     */
    public static List<Payment> newTestPayments(){
        List<Payment> payments = Lists.newArrayList();
        payments.add(newCash());
        payments.add(newCard());

        return payments;
    }

    public static Payment newCash(){
        Payment payment = Payment.createAgencyPayment();
        payment.setIdentifier("01");
        payment.setName("Gotovina");
        payment.setFiscalIdentifier("G");
        payment.setFiscalName("G");
        // Only the cash payment is marked as requiring fiscalization; every other factory here
        // sets the flag to false.
        payment.setFiscalizationRequired(true);
        // The type is passed as a String, so PaymentType.CASH.name() supplies the text CASH rather
        // than the enum value itself.
        payment.setPaymentType(PaymentType.CASH.name());

        return payment;
    }

    public static Payment newCard(){
        Payment payment = Payment.createAgencyPayment();
        payment.setIdentifier("04");
        payment.setName("Kartica");
        payment.setFiscalIdentifier("K");
        payment.setFiscalName("K");
        payment.setFiscalizationRequired(false);
        payment.setPaymentType(PaymentType.CARD.name());

        return payment;
    }


    public static Payment newGuest(){
        Payment payment = Payment.createAgencyPayment();
        payment.setIdentifier("03");
        payment.setName("Guest");
        payment.setFiscalIdentifier("R");
        payment.setFiscalName("R");
        payment.setFiscalizationRequired(false);
        payment.setPaymentType(PaymentType.GUEST.name());

        return payment;
    }

    public static Payment newAgency(){
        Payment payment = Payment.createAgencyPayment();
        payment.setIdentifier("06");
        payment.setName("Agency");
        payment.setFiscalIdentifier("A");
        payment.setFiscalName("A");
        payment.setFiscalizationRequired(false);
        payment.setPaymentType(PaymentType.AGENCY.name());

        return payment;
    }

    public static Payment newAddress(){
        Payment payment = Payment.createAgencyPayment();
        payment.setIdentifier("09");
        payment.setName("Address");
        payment.setFiscalIdentifier("D");
        payment.setFiscalName("D");
        payment.setFiscalizationRequired(false);
        payment.setPaymentType(PaymentType.ADDRESS.name());

        return payment;
    }

    public static Payment newOpera(){
        Payment payment = Payment.createAgencyPayment();
        payment.setIdentifier("09");
        payment.setName("Opera");
        payment.setFiscalIdentifier("O");
        payment.setFiscalName("O");
        payment.setFiscalizationRequired(false);
        payment.setPaymentType(PaymentType.OPERA.name());

        return payment;
    }

}
