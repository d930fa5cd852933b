/*
 * Holds permission flags read from JSON through Gson keys; each has a getter and none has a
 * setter. Keys missing from the JSON keep their initializer defaults: discount is on, prepayment
 * print is off, and the two flags chained from it are off. The two flags without initializers stay
 * null.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

public class Permission {

    static final String CHANGE_RECEIPT_PAYMENT_TYPE_NAME = "changeReceiptPaymentType";
    static final String DISCOUNT_ENABLED_NAME = "discountEnabled";
    static final String ORDERS_STORNO_ENABLED = "orderStornoEnabled";
    static final String PREPAYMENT_PRINT_ENABLED = "prepaymentPrintEnabled";
    static final String PRINT_DUPLICATES_ENABLED = "printDuplicatesEnabled";
    static final String RECEIPT_STORNO_ENABLED = "receiptStornoEnabled";

    @SerializedName(CHANGE_RECEIPT_PAYMENT_TYPE_NAME)
    private Boolean changeReceiptPaymentType;

    @SerializedName(DISCOUNT_ENABLED_NAME)
    private Boolean discountEnabled = true;

    @SerializedName(ORDERS_STORNO_ENABLED)
    private Boolean orderStornoEnabled;

    @SerializedName(PREPAYMENT_PRINT_ENABLED)
    private Boolean prepaymentPrintEnabled = false;

    /**
     * Initialized from prepaymentPrintEnabled at construction, in declaration order, so it starts
     * false; a later JSON value for prepaymentPrintEnabled does not change it.
     */
    @SerializedName(PRINT_DUPLICATES_ENABLED)
    private Boolean printDuplicatesEnabled = prepaymentPrintEnabled;

    /**
     * Chains from printDuplicatesEnabled in the same way, so it also starts false.
     */
    @SerializedName(RECEIPT_STORNO_ENABLED)
    private Boolean receiptStornoEnabled = printDuplicatesEnabled;

    public Boolean getChangeReceiptPaymentType() {
        return changeReceiptPaymentType;
    }

    public Boolean getDiscountEnabled() {
        return discountEnabled;
    }

    public Boolean getOrderStornoEnabled() {
        return orderStornoEnabled;
    }

    public Boolean getPrepaymentPrintEnabled() {
        return prepaymentPrintEnabled;
    }

    public Boolean getPrintDuplicatesEnabled() {
        return printDuplicatesEnabled;
    }

    public Boolean getReceiptStornoEnabled() {
        return receiptStornoEnabled;
    }
}
