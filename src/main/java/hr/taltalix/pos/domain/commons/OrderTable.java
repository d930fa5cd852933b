/*
 * Table and optional chair of an order, parsed from text such as 12 or 12.3 and formatted back. A
 * table of 0 and a chair of -1 mean no table and no chair. NULL_TABLE is the shared empty value,
 * and it is compared by value rather than by identity.
 */
package hr.taltalix.pos.domain.commons;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class OrderTable implements Serializable {

    public static final String TABLE_NAME = "table";
    public static final String CHAIR_NAME = "chair";
    public static final Long NULL_TABLE_SIGN = 0L;
    public static final Long NULL_CHAIR_SIGN = -1L;
    public static final OrderTable NULL_TABLE = new OrderTable();
    /**
     * Allows up to nine digits for the table, then optionally a dot or comma and up to nine chair
     * digits. Nine digits always fit in a Long, so the Long.valueOf calls below cannot overflow.
     */
    private static final String TABLE_PATTERN = "\\d{1,9}([.,]\\d{1,9})?";

    @SerializedName(TABLE_NAME)
    private Long table = NULL_TABLE_SIGN;

    @SerializedName(CHAIR_NAME)
    private Long chair = NULL_CHAIR_SIGN;

    public OrderTable() {
    }

    public OrderTable(Long table, Long chair) {
        this.table = table;
        this.chair = chair;
    }

    public static Boolean isTableValid(String input) {
        // Null or empty input counts as valid and stands for no table.
        return Strings.isNullOrEmpty(input) || input.trim().matches(TABLE_PATTERN);
    }

    public static OrderTable getOrderTable(String input) {
        if (Strings.isNullOrEmpty(input) || !isTableValid(input)) {
            return NULL_TABLE;
        }
        // Trimming before the split turns " 4,2 " into ["4","2"], giving table 4 and chair 2. "7"
        // yields one part, so the chair is -1. Text that fails validation gives NULL_TABLE above
        // instead of an error.
        String[] parts = input.trim().split("[.,]");
        Long chair = parts.length > 1 ? Long.valueOf(parts[1]) : NULL_CHAIR_SIGN;
        return new OrderTable(Long.valueOf(parts[0]), chair);
    }

    public Long getTable() {
        return table;
    }

    public Long getChair() {
        return chair;
    }

    public String getOrderTableNumberFormatted(Boolean chairModeEnabled) {
        // Because this uses equals, any table 0 with chair -1 formats as empty, including one
        // parsed from "0".
        if (this.equals(NULL_TABLE)) {
            return "";
        }
        // The chair is shown only when chair mode is on and a chair is set. Table 5 with chair 2
        // gives "5.2", or "5" when chair mode is off.
        if (chairModeEnabled && !NULL_CHAIR_SIGN.equals(chair)) {
            return table + "." + chair;
        }
        return String.valueOf(table);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrderTable that = (OrderTable) o;
        return Objects.equals(table, that.table) && Objects.equals(chair, that.chair);
    }

    @Override
    public int hashCode() {
        return Objects.hash(table, chair);
    }

    @Override
    public String toString() {
        return getOrderTableNumberFormatted(true);
    }
}
