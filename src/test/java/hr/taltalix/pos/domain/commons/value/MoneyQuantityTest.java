/*
 * Pins down the rounding, arithmetic, cent conversion and comma-decimal formatting of Money and of
 * the three-decimal Quantity.
 */
package hr.taltalix.pos.domain.commons.value;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.math.BigDecimal;

import org.junit.Test;

public class MoneyQuantityTest {

    @Test
    public void moneyRoundsToCentsHalfUpAndSplitsTaxFromAGrossTotal() {
        // The double 1.005 lies just below 1.005, so any rounding of its exact binary value gives
        // 1.00. The expected 1.01 is the half-up result of the written decimal.
        assertEquals(new BigDecimal("1.01"), Money.hrk(1.005).getAmount());
        Money total = Money.hrk("12.50").multiply(Money.hrk(2));
        // This takes the tax out of a gross total: 25.00 × 25 / (100 + 25) = 625 / 125 = 5.00,
        // which leaves a net of 20.00.
        Money pdv = total.multiply(Money.hrk(25)).divide(Money.HUNDRED.add(Money.hrk(25)));
        assertEquals(new BigDecimal("25.00"), total.getAmount());
        assertEquals(Money.hrk(5), pdv);
        assertEquals(Money.hrk(-20), total.subtract(pdv).negate());
    }

    @Test(expected = ArithmeticException.class)
    public void moneyDividedByZeroThrows() {
        Money.ONE.divide(Money.ZERO);
    }

    @Test
    public void centsConvertBothWays() {
        // 12.345 rounds half up to 12.35, that is 1235 cents; a null cent count gives zero.
        assertEquals("1235", Money.getCents(new BigDecimal("12.345")));
        assertEquals(Long.valueOf(1235), Money.getCentsAsLong(new BigDecimal("12.345")));
        assertEquals(new BigDecimal("12.35"), Money.getCentsAsBigDecimal(1235L));
        assertEquals(BigDecimal.ZERO, Money.getCentsAsBigDecimal(null));
    }

    @Test
    public void pricesAndQuantitiesFormatWithCommaDecimalsAndDotGrouping() {
        // Formatting uses a comma for decimals and a dot for thousands. Money keeps two decimals
        // and Quantity three, so 1.2345 rounds to 1,235.
        assertEquals("1.234,50", Money.hrk(1234.5).toPlainNumberString());
        assertEquals("1.234.567,00", Money.hrk(1234567).toPlainNumberString());
        assertEquals("0,00 HRK", Money.ZERO.toString());
        assertEquals("2,000", Quantity.quant(2).toString());
        assertEquals("1,235", Quantity.quant(1.2345).toString());
    }

    @Test
    public void quantityKeepsThreeDecimalsThroughArithmeticAndScaleCountsInEquality() {
        // Both values are 2, but the test expects them to be unequal, so equality counts the
        // scale. Increase, decrease and negate keep three decimals, as -0.500 shows.
        assertNotEquals(Quantity.intQuant(2), Quantity.quant(2));
        assertEquals(Quantity.quant(3), Quantity.intQuant(2).increase());
        assertEquals(Quantity.quant(1), Quantity.quant(2L).decrease());
        assertEquals(new BigDecimal("-0.500"), Quantity.quant(new BigDecimal("0.5")).negate().getAmount());
    }
}
