/*
 * Models an amount of money in kuna (HRK). Every public factory and every arithmetic result goes
 * through hrk(), which rounds the amount to two decimals with HALF_UP. Arithmetic runs at
 * DECIMAL128 precision and only the final result is rounded. Objects have no setters, and static
 * helpers convert between amounts and whole cents and build labels.
 */
package hr.taltalix.pos.domain.commons.value;

import com.google.common.base.Optional;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Locale;

/**
 * Class to represent monetary amounts. Will store the value as well as the currency.
 * Provides means to summarize, multiply and compare different value objects.
 */
public class Money implements Serializable {

    public static final String HRK_CURRENCY = "HRK";
    private static final String MONEY_STRING_FORMAT = "%1$,.2f %2$s";
    private static final String MONEY_STRING_FORMAT_NO_CURRENCY = "%1$,.2f";
    private static final Currency HRK = Currency.getInstance("HRK");
    private static final RoundingMode DEFAULT_ROUNDING = RoundingMode.HALF_UP;
    private static final MathContext DEFAULT_MATH_CONTEXT = MathContext.DECIMAL128;

    /**
     * These constants call hrk(), so HRK and DEFAULT_ROUNDING must stay declared above them;
     * static fields initialize in textual order, and a null currency here would fail class
     * loading.
     */
    public static final Money ZERO = hrk(0);
    public static final Money ONE = hrk(1);
    public static final Money TEN = hrk(10);
    public static final Money HUNDRED = hrk(100);

    private BigDecimal amount;
    private Currency currency;

    public static Money hrk(String value) {
        // The text goes through a double first, so "0.1" becomes 0.1 and then 0.10 after rounding;
        // a malformed string throws NumberFormatException.
        return new Money(BigDecimal.valueOf(Double.parseDouble(value)), HRK);
    }

    public static Money hrk(BigDecimal value) {
        return new Money(value, HRK);
    }

    public static Money hrk(Double value) {
        return new Money(BigDecimal.valueOf(value), HRK);
    }

    public static Money hrk(Long value) {
        return new Money(BigDecimal.valueOf(value), HRK);
    }

    public static Money hrk(Integer value) {
        return new Money(BigDecimal.valueOf(value), HRK);
    }

    public Money abs() {
        return Money.hrk(getAmount().abs(DEFAULT_MATH_CONTEXT));
    }

    public Money negate() {
        return Money.hrk(getAmount().negate(DEFAULT_MATH_CONTEXT));
    }

    public Money add(Money other) {
        return Money.hrk(getAmount().add(other.getAmount(), DEFAULT_MATH_CONTEXT));
    }

    public Money subtract(Money other) {
        return Money.hrk(getAmount().subtract(other.getAmount(), DEFAULT_MATH_CONTEXT));
    }

    public Money divide(Money by) {
        // Example: 10.00 divided by 3.00 gives 3.333… to 34 digits, which is rounded to 3.33;
        // dividing by zero throws ArithmeticException.
        return Money.hrk(getAmount().divide(by.getAmount(), DEFAULT_MATH_CONTEXT));
    }

    public Money multiply(Money by) {
        return Money.hrk(getAmount().multiply(by.getAmount(), DEFAULT_MATH_CONTEXT));
    }

    Money(BigDecimal amount, Currency currency) {
        this(amount, currency, DEFAULT_ROUNDING);
    }

    Money(BigDecimal amount, Currency currency, RoundingMode roundingMode) {
        this.amount = amount;
        this.currency = currency;
        // Every Money gets scale 2 here, so 12 becomes 12.00 and 1.005 becomes 1.01; this keeps
        // equals consistent across factories.
        this.amount = amount.setScale(currency.getDefaultFractionDigits(), roundingMode);
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public static String getCents(BigDecimal amountToConvert) {
        // Example: 12.345 becomes 1234.500 and then 1235, returned as the text "1235".
        return String.valueOf(amountToConvert.multiply(BigDecimal.valueOf(100)).setScale(0, DEFAULT_ROUNDING));
    }

    public static Long getCentsAsLong(BigDecimal amountToConvert) {
        return amountToConvert.multiply(BigDecimal.valueOf(100)).setScale(0, DEFAULT_ROUNDING).longValue();
    }

    public static BigDecimal getCentsAsBigDecimal(Long amountToConvert) {
        if (amountToConvert == null) {
            // A null input gives BigDecimal.ZERO, which has scale 0 rather than the 0.00 of other
            // results.
            return BigDecimal.ZERO;
        }
        // Example: 1235 cents becomes 12.35.
        return new BigDecimal(amountToConvert).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
    }

    private static String getTotalLabeltext(BigDecimal amount, String currency) {
        String totalLabelText;
        if (Optional.fromNullable(currency).isPresent()) {
            // The pattern groups thousands and shows two decimals using the default locale, so
            // 1234.5 with "HRK" gives "1,234.50 HRK" under an English locale.
            totalLabelText = String.format(MONEY_STRING_FORMAT, amount, currency);
        } else {
            totalLabelText = String.format(MONEY_STRING_FORMAT_NO_CURRENCY, amount);
        }
        return totalLabelText;
    }

    public static String getMoneyLabel(Money money, String currency) {
        return getTotalLabeltext(money.getAmount(), currency);
    }

    @Override
    public String toString() {
        // Uses NumberFormatter's fixed separators, so 1234.50 prints as "1.234,50 HRK".
        return toPlainNumberString() + " HRK";
    }

    public String toString(Locale locale) {
        // Unlike toString(), the amount here is neither grouped nor localized (for example
        // "1234.50"); only the currency symbol follows the locale.
        return getAmount() + " " + getCurrency().getSymbol(locale);
    }

    public String toPlainNumberString() {
        return NumberFormatter.create().formatPrice(getAmount());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Money money = (Money) o;

        // BigDecimal.equals also compares scale, which the constructor fixes at 2, so hrk(1) and
        // hrk(1.0) are equal.
        if (!amount.equals(money.amount)) {
            return false;
        }
        if (!currency.equals(money.currency)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = amount.hashCode();
        result = 31 * result + currency.hashCode();
        return result;
    }
}
