/*
 * Common type for reply objects, holding shared string codes; CARD_PAYMENT_APPROVED is compared
 * with a parsed transaction status.
 */
package hr.taltalix.pos.domain.commons;

public interface MonriResponse {
    String TRANSACTION = "010";
    String CONFIRM_TRANSACTION = "030";
    String CHECK_STATUS = "047";
    String PRINT_TICKET = "045";
    String CARD_READ = "105";
    String TRANSACTION_ERROR = "002";
    String CARD_PAYMENT_APPROVED = "1";
}
