/*
 * Holds a quantity as a BigDecimal with a fixed scale: three decimals for the quant factories and
 * zero for intQuant, rounded HALF_UP. increase, decrease and negate return new objects built
 * through quant, so their results always have scale 3. toString shows three decimals whatever the
 * scale.
 */
package hr.taltalix.pos.domain.commons.value;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Represents the quantity of an order line item.
 */
public class Quantity {

    private static final Integer DEFAULT_SCALE = 3;
    private static final RoundingMode DEFAULT_ROUNDING = RoundingMode.HALF_UP;
    private static final MathContext DEFAULT_MATH_CONTEXT = MathContext.DECIMAL128;

    private BigDecimal amount = BigDecimal.ZERO;
    private Integer scale = DEFAULT_SCALE;


    public static Quantity quant(BigDecimal quantAmount) {
        return new Quantity(quantAmount);
    }

    public static Quantity intQuant(Integer quantAmount) {
        // Example: intQuant(2) has amount 2 at scale 0 and is not equal to quant(2), which is
        // 2.000 at scale 3.
        return new Quantity(BigDecimal.valueOf(quantAmount), 0, RoundingMode.HALF_UP);
    }

    public static Quantity quant(Integer quantAmount) {
        // A null argument throws NullPointerException when it is unboxed to long.
        return new Quantity(BigDecimal.valueOf((long) quantAmount));
    }

    public static Quantity quant(Long quantAmount) {
        return new Quantity(BigDecimal.valueOf(quantAmount));
    }

    public static Quantity quant(Double quantAmount) {
        // BigDecimal.valueOf uses the double's shortest text, so 0.1 becomes 0.100 rather than a
        // long binary expansion.
        return new Quantity(BigDecimal.valueOf(quantAmount));
    }

    public Quantity increase() {
        // Example: intQuant(2).increase() gives 3.000 with scale 3.
        return Quantity.quant(this.amount.add(BigDecimal.ONE, DEFAULT_MATH_CONTEXT));
    }

    public Quantity decrease() {
        return Quantity.quant(this.amount.subtract(BigDecimal.ONE, DEFAULT_MATH_CONTEXT));
    }

    public Quantity negate() {
        return Quantity.quant(this.amount.negate(DEFAULT_MATH_CONTEXT));
    }

    Quantity(BigDecimal amount) {
        this(amount, DEFAULT_SCALE, DEFAULT_ROUNDING);
    }

    Quantity(BigDecimal amount, Integer scale, RoundingMode roundingMode) {
        this.amount = amount;
        this.scale = scale;
        // Example at scale 3: 1.2345 rounds HALF_UP to 1.235.
        this.amount = amount.setScale(scale, roundingMode);
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Integer getScale() {
        return scale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Quantity quantity = (Quantity) o;

        if (!amount.equals(quantity.amount)) {
            return false;
        }
        if (!scale.equals(quantity.scale)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = amount.hashCode();
        result = 31 * result + scale.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Always shows three decimals with NumberFormatter's separators, so intQuant(5) prints as
        // "5,000".
        return NumberFormatter.create().formatQuantity(getAmount());
    }
}
