/*
 * Request body for a refund against an earlier payment, identified by the payment solution
 * reference that payment returned; currency is fixed to EUR and a JSON receipt is requested.
 */
package hr.selsano.post.client.util.worldline;

public class WpiRefundRequest implements WpiRequest {

    private static final String EUR = "EUR";
    private final String currency;
    private final Long requestedAmount;
    private final String paymentSolutionReference;
    private final String[] receiptFormat;

    private WpiRefundRequest(Long requestedAmount, String paymentSolutionReference) {
        this.currency = EUR;
        this.requestedAmount = requestedAmount;
        this.paymentSolutionReference = paymentSolutionReference;
        this.receiptFormat = new String[]{WpiProtocol.JSON};
    }

    /**
     * Unlike the purchase request, the amount is taken as a Long already, so any BigDecimal
     * conversion falls to the caller.
     */
    public static WpiRefundRequest getInstance(Long requestedAmount, String paymentSolutionReference) {
        return new WpiRefundRequest(requestedAmount, paymentSolutionReference);
    }

    public String getCurrency() {
        return currency;
    }

    public Long getRequestedAmount() {
        return requestedAmount;
    }

    public String getPaymentSolutionReference() {
        return paymentSolutionReference;
    }

    public String[] getReceiptFormat() {
        return receiptFormat;
    }
}
