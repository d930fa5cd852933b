/*
 * Serializable value pairing a terminal name with an invoice number, mapped by Gson to the JSON
 * keys held in the two constants.
 */
package hr.selsano.post.client.util.monri;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MonriCardPayment implements Serializable {
    private static final String INVOICE_NUMBER = "invoiceNumber";
    private static final String TERMINAL_NAME = "terminalName";

    @SerializedName(TERMINAL_NAME)
    private String terminalName;
    @SerializedName(INVOICE_NUMBER)
    private String invoiceNumber;


    /**
     * The no-argument constructor leaves both fields null, so Gson can create the object and fill
     * the fields by reflection.
     */
    public MonriCardPayment() {
    }

    public MonriCardPayment(String terminalName, String invoiceNumber) {
        this.terminalName = terminalName;
        this.invoiceNumber = invoiceNumber;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }
}
