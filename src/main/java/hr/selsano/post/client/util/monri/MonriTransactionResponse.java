/*
 * Wraps a pipe-separated transaction reply, keeping the raw text and taking the invoice number
 * from field 7 and the status from field 12.
 */
package hr.selsano.post.client.util.monri;

public class MonriTransactionResponse implements MonriResponse {

    private final String response;
    private final String invoiceNumber;
    private final String transactionStatus;

    private MonriTransactionResponse(String response, String invoiceNumber, String transactionStatus) {
        this.response = response;
        this.invoiceNumber = invoiceNumber;
        this.transactionStatus = transactionStatus;
    }

    public static MonriTransactionResponse get(String response) {
        // Without a limit, split drops trailing empty fields. The reply therefore needs a
        // non-empty field at index 12 or later, or this throws ArrayIndexOutOfBoundsException.
        String[] responseSeparated = response.split("\\|");
        String invoiceNumber = responseSeparated[7];
        String transactionStatus = responseSeparated[12];
        return new MonriTransactionResponse(response, invoiceNumber, transactionStatus);
    }

    public String getInvoiceNumber() {
        return this.invoiceNumber;
    }

    public String getTransactionStatus() {
        return this.transactionStatus;
    }

    @Override
    public String toString() {
        return this.response == null ? "" : this.response;
    }

}
