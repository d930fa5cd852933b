/*
 * Represents one order on a shared table, with its id, number, chair and total, plus helpers that
 * turn these values into display text. The total defaults to zero, so getOrderTotalValue has an
 * amount to format even when JSON omits it.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import hr.taltalix.pos.domain.commons.value.Money;

import java.math.BigDecimal;

public class TableSharingOrder {
    static final String ID_NAME = "id";
    static final String IDENTIFIER_NAME = "identifier";
    static final String TOTAL_NAME = "total";
    static final String CHAIR_NAME = "chair";

    @SerializedName(ID_NAME)
    private Long id;
    @SerializedName(IDENTIFIER_NAME)
    private Long identifier;
    @SerializedName(CHAIR_NAME)
    private Long chair;
    @SerializedName(TOTAL_NAME)
    private BigDecimal total = BigDecimal.ZERO;

    public Long getIdentifier() {
        return identifier;
    }

    public BigDecimal getTotal() {
        return total;
    }

    /**
     * String.valueOf on a null identifier yields the text "null".
     */
    public String getOrderNumberValue() {
        return String.valueOf(identifier);
    }

    public String getOrderTotalValue() {
        return Money.getMoneyLabel(Money.hrk(total), "");
    }

    /**
     * Returns an empty string when chair equals OrderTable.NULL_CHAIR_SIGN and the number as text
     * otherwise. chair must be non-null.
     */
    public String getChair() {
        return chair.equals(OrderTable.NULL_CHAIR_SIGN) ? "" : String.valueOf(chair);
    }

}
