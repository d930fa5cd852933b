/*
 * Builds the pipe-delimited message for a sale or a void; two factories validate the input and
 * toString produces the text that MonriService sends as-is. Sale requests carry an empty invoice
 * and an empty second amount. Void requests carry the invoice, a second amount of 0 and an empty
 * tip.
 */
package hr.selsano.post.client.util.monri;

import com.google.common.base.Strings;

public class MonriTransactionRequest implements MonriRequest {

    private static final String SALE = "010";
    private static final String VOID = "014";

    private static final String ZERO = "0";

    private final String transactionTypeIdentifier;

    private final String terminalName;
    private String invoiceNumber = "";
    private final String transactionAmount1;
    private String transactionAmount2 = "";
    private final String tipAmount;

    /**
     * Sale form: invoiceNumber and transactionAmount2 keep their empty defaults.
     */
    private MonriTransactionRequest(String terminalName, String transactionAmount, String tipAmount) {
        this.terminalName = terminalName;
        this.transactionTypeIdentifier = SALE;
        this.transactionAmount1 = transactionAmount;
        this.tipAmount = tipAmount;
    }

    /**
     * Void form, reachable only through createVoid, which always passes an empty tip.
     */
    private MonriTransactionRequest(String terminalName, String invoiceNumber, String transactionAmount1, String tipAmount) {
        this.terminalName = terminalName;
        this.transactionTypeIdentifier = VOID;
        this.invoiceNumber = invoiceNumber;
        this.transactionAmount1 = transactionAmount1;
        this.transactionAmount2 = ZERO;
        this.tipAmount = tipAmount;
    }

    /**
     * The tip is not validated, so an empty string is accepted and leaves the last field of the
     * message blank.
     */
    public static MonriTransactionRequest createSale(String terminalName, String transactionAmount, String tipAmount) throws IllegalArgumentException {
        if (Strings.isNullOrEmpty(terminalName)) throw new IllegalArgumentException("TerminalName je NULL.");
        if (Strings.isNullOrEmpty(transactionAmount)) throw new IllegalArgumentException("TransactionAmount1 je NULL.");
        return new MonriTransactionRequest(terminalName, transactionAmount, tipAmount);
    }

    public static MonriTransactionRequest createVoid(String terminalName, String invoiceNumber, String transactionAmount) {
        if (Strings.isNullOrEmpty(terminalName)) throw new IllegalArgumentException("TerminalName je NULL.");
        if (Strings.isNullOrEmpty(invoiceNumber)) throw new IllegalArgumentException("InvoiceNumber je NULL.");
        if (Strings.isNullOrEmpty(transactionAmount)) throw new IllegalArgumentException("TransactionAmount1 je NULL.");
        return new MonriTransactionRequest(terminalName, invoiceNumber, transactionAmount, "");
    }

    /**
     * The message has seventeen fields: terminal, type, invoice, amount1, amount2, eleven empty
     * fields and the tip, wrapped in STX/ETX and ended by a newline. Example: createSale("T1",
     * "1250", "") gives STX, then T1|010||1250|, then twelve pipes, then ETX.
     */
    @Override
    public String toString() {
        final char STX = (char) 2;
        final char ETX = (char) 3;
        return STX +
                this.terminalName + "|" +
                this.transactionTypeIdentifier + "|" +
                this.invoiceNumber + "|" +
                this.transactionAmount1 + "|" +
                this.transactionAmount2 + "||||||||||||" +
                this.tipAmount +
                ETX + "\n";
    }
}
