/*
 * Holds the order data shared by every order type as it travels as JSON: the identifier, running
 * total, price list, cashier, paycard id and guest order id, on top of the persistent id.
 * Subclasses read and write these protected fields directly.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public abstract class AbstractOrder extends AbstractPersistentObject {

    /**
     * Each constant is the JSON key its field is annotated with, so other code can name that key
     * without repeating the string.
     */
    public static final String IDENTIFIER_NAME = "identifier";
    public static final String TOTAL_NAME = "total";
    public static final String PRICE_LIST_NAME = "priceList";
    public static final String CASHIER_NAME = "cashier";
    public static final String PAYCARD_ID_NAME = "paycardId";
    public static final String GUEST_ORDER_ID_NAME = "guestOrderId";

    @SerializedName(IDENTIFIER_NAME)
    protected String identifier;

    /**
     * Starts at zero rather than null, so a new order has a total that can be added to before any
     * item is added; setTotal can still store null.
     */
    @SerializedName(TOTAL_NAME)
    protected BigDecimal total = BigDecimal.ZERO;

    @SerializedName(PRICE_LIST_NAME)
    protected PriceList priceList;

    @SerializedName(CASHIER_NAME)
    protected Cashier cashier;

    @SerializedName(PAYCARD_ID_NAME)
    protected String paycardId;

    @SerializedName(GUEST_ORDER_ID_NAME)
    protected Long guestOrderId;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public PriceList getPriceList() {
        return priceList;
    }

    public void setPriceList(PriceList priceList) {
        this.priceList = priceList;
    }

    public void setCashier(Cashier cashier) {
        this.cashier = cashier;
    }

    public String getPaycardId() {
        return paycardId;
    }

    public Long getGuestOrderId() {
        return guestOrderId;
    }
}
