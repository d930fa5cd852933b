/*
 * Groups fixed string codes as constants; declares no methods, so implementing it only brings
 * these names into scope.
 */
package hr.selsano.post.client.util.monri;

public interface MonriResponse {
    String CARD_READ = "105";
    String TRANSACTION = "010";
    String TRANSACTION_ERROR = "002";
    String CONFIRM_TRANSACTION = "030";
    String PRINT_TICKET = "045";

    String CARD_PAYMENT_APPROVED = "1";
}
