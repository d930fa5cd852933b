/*
 * Carries the cashier's discount between payment steps, together with a flag saying whether it was
 * set. Java serialization succeeds only if the Discount it holds is serializable too.
 */
package hr.selsano.post.client.ui.payments;

import hr.taltalix.pos.domain.commons.Discount;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * What the cashier set before paying: the discount or surcharge, and whether anything was set.
 */
public class PaymentParameters implements Serializable {

    /**
     * Whether the discount value is a percentage or an amount.
     */
    public enum TYPE {
        POSTOTAK, IZNOS;

        /**
         * The name as it stands, such as POSTOTAK, is the string stored as a Discount's type.
         */
        public String getValue() {
            return name();
        }
    }

    /**
     * Whether the value is taken off the total or added to it.
     */
    public enum MODE {
        POPUST, DODATAK;

        /**
         * The name as it stands, such as POPUST, is the string stored as a Discount's mode.
         */
        public String getValue() {
            return name();
        }
    }

    private final Discount discount;
    private final Boolean paymentParametersDefined;

    /**
     * A discount given this way always counts as defined.
     */
    public PaymentParameters(Discount discount) {
        this(discount, true);
    }

    /**
     * Both arguments may be null here; the Boolean getter then returns null rather than false.
     */
    public PaymentParameters(Discount discount, Boolean paymentParametersDefined) {
        this.discount = discount;
        this.paymentParametersDefined = paymentParametersDefined;
    }

    /**
     * A discount of zero, and nothing defined by the cashier: getDiscountInfo then keeps the total,
     * also after a paycard top-up answer has added loyalty data to it.
     */
    public static PaymentParameters createInitialPaymentParameters() {
        return new PaymentParameters(Discount.DiscountBuilder.aDiscountBuilder().withMode(MODE.POPUST.getValue())
                .withType(TYPE.POSTOTAK.getValue()).withValue(BigDecimal.ZERO).build(), false);
    }

    public Discount getDiscount() {
        return discount;
    }

    public Boolean getPaymentParametersDefined() {
        return paymentParametersDefined;
    }
}
