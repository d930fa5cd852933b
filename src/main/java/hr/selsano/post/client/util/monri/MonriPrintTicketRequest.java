package hr.selsano.post.client.util.monri;

import hr.taltalix.pos.domain.commons.MonriResponse;

import com.google.common.base.Strings;

public class MonriPrintTicketRequest implements MonriRequest {

    private static final String PRINT_REQUEST_IDENTIFIER = MonriResponse.PRINT_TICKET;

    private final String terminalName;
    private final String invoiceNumber;

    private MonriPrintTicketRequest(String terminalName, String invoiceNumber) {
        this.terminalName = terminalName;
        this.invoiceNumber = invoiceNumber;
    }

    public static MonriPrintTicketRequest create(String terminalName, String invoiceNumber) throws Exception {
        if (Strings.isNullOrEmpty(terminalName)) {
            throw new Exception("TerminalName je NULL.");
        }
        if (invoiceNumber == null) {
            throw new Exception("InvoiceNumber je NULL.");
        }

        return new MonriPrintTicketRequest(terminalName, invoiceNumber);
    }

    @Override
    public String toString() {
        return '\u0002' + terminalName + "|" + PRINT_REQUEST_IDENTIFIER + "|" + invoiceNumber + '\u0003' + '\n';
    }
}
