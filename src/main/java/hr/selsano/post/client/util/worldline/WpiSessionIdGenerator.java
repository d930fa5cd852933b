/*
 * Builds session ids by joining the current time in milliseconds, order id, amount, reference id,
 * order identifier and an operation letter (P for purchase, S for storno) with hyphens.
 */
package hr.selsano.post.client.util.worldline;

import hr.taltalix.pos.domain.commons.AbstractOrder;

public class WpiSessionIdGenerator {

    public static String generatePurchase(AbstractOrder order, Long amount, String referenceId) {
        return generate(order, amount, referenceId, "P");
    }

    public static String generateStorno(AbstractOrder order, Long amount, String referenceId) {
        return generate(order, amount, referenceId, "S");
    }

    private static String generate(AbstractOrder order, Long amount, String referenceId, String operationType) {
        Long orderId = order.getId();
        String orderIdentifier = order.getIdentifier();
        // For order id 42, amount 1250, reference "r1" and identifier "A7", a purchase yields
        // "<millis>-42-1250-r1-A7-P"; null values appear as "null".
        return System.currentTimeMillis() + "-" + orderId + "-" + amount + "-" + referenceId + "-" + orderIdentifier + "-" + operationType;
    }

}
