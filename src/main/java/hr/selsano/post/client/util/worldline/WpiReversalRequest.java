/*
 * Request body for cancelling an earlier payment, identified only by its payment solution
 * reference; it carries no amount or currency and asks for a JSON receipt.
 */
package hr.selsano.post.client.util.worldline;

public class WpiReversalRequest implements WpiRequest {

    private final String paymentSolutionReference;
    private final String[] receiptFormat;

    private WpiReversalRequest(String paymentSolutionReference) {
        this.paymentSolutionReference = paymentSolutionReference;
        this.receiptFormat = new String[]{WpiProtocol.JSON};
    }

    public static WpiReversalRequest getInstance(String paymentSolutionReference) {
        return new WpiReversalRequest(paymentSolutionReference);
    }

    public String getPaymentSolutionReference() {
        return paymentSolutionReference;
    }

    public String[] getReceiptFormat() {
        return receiptFormat;
    }
}
