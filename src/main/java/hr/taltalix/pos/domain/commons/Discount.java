package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Discount value of mode, type, amount and loyalty data, built through DiscountBuilder because the
 * full constructor is private. Gson reads and writes mode, type and value under the discount keys.
 * loyaltyData has no key annotation and no getter. Fields the builder never sets are null in the
 * built Discount.
 */
public class Discount implements Serializable {

    static final String MODE_NAME = "discountMode";
    @SerializedName(MODE_NAME)
    private String mode;

    static final String TYPE_NAME = "discountType";
    @SerializedName(TYPE_NAME)
    private String type;

    static final String VALUE_NAME = "discountValue";
    @SerializedName(VALUE_NAME)
    private BigDecimal value;

    private LoyaltyData loyaltyData;

    public Discount() {}

    private Discount(String mode, String type, BigDecimal value, LoyaltyData loyaltyData) {
        this.mode = mode;
        this.type = type;
        this.value = value;
        this.loyaltyData = loyaltyData;
    }

    public String getMode() {
        return mode;
    }

    public String getType() {
        return type;
    }

    public BigDecimal getValue() {
        return value;
    }

    /**
     * Each with method stores one field and returns the builder, so calls chain, and a later call
     * overwrites an earlier one.
     */
    public static class DiscountBuilder {
        private String mode;
        private String type;
        private BigDecimal value;
        private LoyaltyData loyaltyData;

        public static DiscountBuilder aDiscountBuilder() {
            return new DiscountBuilder();
        }

        public DiscountBuilder withMode(String mode) {
            this.mode = mode;
            return this;
        }

        public DiscountBuilder withType(String type) {
            this.type = type;
            return this;
        }

        public DiscountBuilder withValue(BigDecimal value) {
            this.value = value;
            return this;
        }

        public DiscountBuilder withLoyaltyData(LoyaltyData loyaltyData) {
            this.loyaltyData = loyaltyData;
            return this;
        }

        /**
         * Copies mode, type and value from an existing Discount but keeps the builder's
         * loyaltyData. A null discount leaves the builder unchanged. Because this overwrites,
         * withValue(10) followed by withDiscount(d) ends with d's value.
         */
        public DiscountBuilder withDiscount(Discount discount) {
            if (discount == null) {
                return this;
            }
            this.mode = discount.getMode();
            this.type = discount.getType();
            this.value = discount.getValue();
            return this;
        }

        public Discount build() {
            return new Discount(mode, type, value, loyaltyData);
        }
    }

}
