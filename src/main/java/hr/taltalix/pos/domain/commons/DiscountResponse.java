/*
 * Holds the single decimal read from a discount reply under the JSON key value; it is null if that
 * key is absent.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class DiscountResponse implements Serializable {

    public static final String VALUE_NAME = "value";

    @SerializedName(VALUE_NAME)
    private BigDecimal value;

    public BigDecimal getValue() {
        return value;
    }
}
