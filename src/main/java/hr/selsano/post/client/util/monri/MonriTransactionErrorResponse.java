/*
 * Parses a pipe-separated terminal reply into identifier, event type, message and invoice fields.
 * It answers three status questions by checking for identifier 002 together with a fixed
 * event-type code. A reply whose identifier is 010 produces an instance with every field empty, so
 * all three checks return false.
 */
package hr.selsano.post.client.util.monri;

import hr.taltalix.pos.domain.commons.MonriResponse;

public class MonriTransactionErrorResponse implements MonriResponse {

    private static final String ALREADY_VOIDED_CODE = "1050";
    private static final String WAITING_CONFIRM_COMMAND = "1001";
    private static final String FAILED_TO_OBTAIN_CUSTOMER_CARD_DATA_FROM_DEVICE = "6";

    private final String identifier;
    private final String eventType;
    private final String message;
    private final String invoiceNumber;

    private MonriTransactionErrorResponse() {
        this("", "", "", "");
    }

    private MonriTransactionErrorResponse(String identifier, String eventType, String message, String invoiceNumber) {
        this.identifier = identifier;
        this.eventType = eventType;
        this.message = message;
        this.invoiceNumber = invoiceNumber;
    }

    public static MonriTransactionErrorResponse get(String response) {
        // The limit of -1 keeps trailing empty fields, so a reply like 002|x|1001|| still has
        // indexes 2 to 4. A reply with fewer than five fields throws
        // ArrayIndexOutOfBoundsException. Field 1 is never read.
        String[] responseSeparated = response.split("\\|", -1);

        String identifier = responseSeparated[0];

        if(identifier.equalsIgnoreCase("010")) {
            return new MonriTransactionErrorResponse();
        }

        String eventType = responseSeparated[2];
        String message = responseSeparated[3];
        String invoiceNumber = responseSeparated[4];
        return new MonriTransactionErrorResponse(identifier, eventType, message, invoiceNumber);
    }

    public boolean isHostUnavailable() {
        // Example: the reply 002|a|6|text|42 makes this return true, and the getters return text
        // as the message and 42 as the invoice.
        return identifier.equalsIgnoreCase("002") && eventType.equalsIgnoreCase(FAILED_TO_OBTAIN_CUSTOMER_CARD_DATA_FROM_DEVICE);
    }

    public boolean isWaitingConfirmation() {
        return identifier.equalsIgnoreCase("002") && eventType.equalsIgnoreCase(WAITING_CONFIRM_COMMAND);
    }

    public boolean isAlreadyVoided() {
        return identifier.equalsIgnoreCase("002") && eventType.equals(ALREADY_VOIDED_CODE);
    }

    public String getMessage() {
        return this.message;
    }

    public String getInvoiceNumber() {
        return this.invoiceNumber;
    }
}
