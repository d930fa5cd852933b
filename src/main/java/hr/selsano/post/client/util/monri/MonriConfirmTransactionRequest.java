package hr.selsano.post.client.util.monri;

import hr.taltalix.pos.domain.commons.MonriResponse;

import com.google.common.base.Strings;

public class MonriConfirmTransactionRequest implements MonriRequest {

    private static final String IDENTIFIER = MonriResponse.CONFIRM_TRANSACTION;

    private final String terminalName;
    private final String invoiceNumber;
    private final String confirmFlag;

    private MonriConfirmTransactionRequest(String terminalName, String invoiceNumber, String confirmFlag) {
        this.terminalName = terminalName;
        this.invoiceNumber = invoiceNumber;
        this.confirmFlag = confirmFlag;
    }

    public static MonriConfirmTransactionRequest create(String terminalName, String invoiceNumber, String confirmFlag) throws IllegalArgumentException {
        if (Strings.isNullOrEmpty(terminalName)) {
            throw new IllegalArgumentException("TerminalName je NULL.");
        }
        if (Strings.isNullOrEmpty(invoiceNumber)) {
            throw new IllegalArgumentException("InvoiceNumber je NULL.");
        }
        if (Strings.isNullOrEmpty(confirmFlag)) {
            throw new IllegalArgumentException("ConfirmFlag je NULL.");
        }
        return new MonriConfirmTransactionRequest(terminalName, invoiceNumber, confirmFlag);
    }

    @Override
    public String toString() {
        return '\u0002' + terminalName + "|" + IDENTIFIER + "|" + invoiceNumber + "|" + confirmFlag + '\u0003' + '\n';
    }
}
