/*
 * Request body for a payment, serialised to JSON by WpiProtocol.formatPurchaseRequest, with its
 * field names used as the JSON keys. Currency is fixed to EUR, and a JSON receipt is always
 * requested.
 */
package hr.selsano.post.client.util.worldline;

import hr.taltalix.pos.domain.commons.value.Money;

import java.math.BigDecimal;

public class WpiPurchaseRequest implements WpiRequest {

    private static final String EUR = "EUR";
    private final String currency;
    private final Long requestedAmount;
    private final Long tipAmount;
    private String[] receiptFormat;
    private String reference;

    private WpiPurchaseRequest(Long requestedAmount, Long tipAmount) {
        this.currency = EUR;
        this.requestedAmount = requestedAmount;
        this.tipAmount = tipAmount;
        this.receiptFormat = new String[]{WpiProtocol.JSON};
    }

    private WpiPurchaseRequest(Long requestedAmount, Long tipAmount, String reference) {
        // Chains to the two-argument constructor, so currency, amounts and receipt format are set
        // the same way in both.
        this(requestedAmount, tipAmount);
        this.reference = reference;
        this.receiptFormat = new String[]{WpiProtocol.JSON};
    }

    /**
     * Amounts arrive as BigDecimal and are turned into Long values by Money.getCentsAsLong before
     * storage; reference stays null here, and Gson then leaves it out of the JSON.
     */
    public static WpiPurchaseRequest getInstance(BigDecimal requestedAmount, BigDecimal tipAmount) {
        return new WpiPurchaseRequest(Money.getCentsAsLong(requestedAmount),
                Money.getCentsAsLong(tipAmount));
    }

    public static WpiPurchaseRequest getInstance(BigDecimal requestedAmount, BigDecimal tipAmount, String reference) {
        return new WpiPurchaseRequest(Money.getCentsAsLong(requestedAmount),
                Money.getCentsAsLong(tipAmount), reference);
    }

    public String getCurrency() {
        return currency;
    }

    public Long getRequestedAmount() {
        return requestedAmount;
    }

    public Long getTipAmount() {
        return tipAmount;
    }

    public String getReference() {
        return reference;
    }

    public String[] getReceiptFormat() {
        return receiptFormat;
    }
}
