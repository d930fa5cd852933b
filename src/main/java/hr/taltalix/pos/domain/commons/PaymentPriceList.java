package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * JPA join entity linking one Payment to one PriceList through two many-to-one columns, serialized
 * by Gson under "payment" and "priceList". getPayments and setPayments handle the single linked
 * payment.
 */
public class PaymentPriceList extends AbstractPersistentObject {
    public static final String PAYMENT_ID = "PAYMENT_ID";
    public static final String PAYMENT_ID_NAME = "payment";
    public static final String PRICE_LIST_ID = "PRICE_LIST_ID";
    public static final String PRICE_LIST_ID_NAME = "priceList";

    @SerializedName(PAYMENT_ID_NAME)
    @ManyToOne
    @JoinColumn(name = PAYMENT_ID)
    private Payment payment;

    @SerializedName(PRICE_LIST_ID_NAME)
    @ManyToOne
    @JoinColumn(name = PRICE_LIST_ID)
    private PriceList priceList;

    public PaymentPriceList() {
    }

    public Payment getPayments() {
        return payment;
    }

    public void setPayments(Payment payments) {
        this.payment = payments;
    }

    public PriceList getPriceList() {
        return priceList;
    }

    public void setPriceList(PriceList priceList) {
        this.priceList = priceList;
    }
}
