/*
 * Formats prices with two decimals and quantities with three, always using a comma as the decimal
 * separator and dots between thousands, whatever the default locale. Each call builds a fresh
 * DecimalFormat, so no formatter state is shared between calls or threads.
 */
package hr.taltalix.pos.domain.commons.value;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Will take a {@link java.lang.Number} and format its textual representation
 */
public class NumberFormatter {

    static final Integer PRICE_FRACTIONS = 2;
    static final Integer QUANTITY_FRACTIONS = 3;

    public static NumberFormatter create() {
        return new NumberFormatter();
    }

    public String formatPrice(BigDecimal toFormat) {
        return formatNumber(toFormat, PRICE_FRACTIONS);
    }

    public String formatQuantity(BigDecimal toFormat) {
        return formatNumber(toFormat, QUANTITY_FRACTIONS);
    }

    private String formatNumber(Number number, Integer fractions) {
        DecimalFormat df = new DecimalFormat();
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        df.setGroupingSize(3);
        df.setMaximumFractionDigits(fractions);
        df.setMinimumFractionDigits(fractions);
        df.setMinimumIntegerDigits(1);
        // Integer parts are shown in full, with no upper limit on their digits.
        df.setMaximumIntegerDigits(Integer.MAX_VALUE);
        df.setDecimalFormatSymbols(symbols);
        // The value passes through a double and through DecimalFormat's default HALF_EVEN
        // rounding; formatPrice(1234.5) gives "1.234,50" and formatQuantity(0.0625) gives "0,062".
        return df.format(number.doubleValue());
    }


}
