/*
 * Gson-mapped table and guest count for a new order, each starting at a sentinel from OrderTable
 * or OrderNumberOfGuests rather than null.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

public class NewOrderParameters {
    private static final String TABLE_NUMBER_NAME = "tableNumber";
    @SerializedName(TABLE_NUMBER_NAME)
    private OrderTable tableNumber = OrderTable.NULL_TABLE;
    private static final String NUMBER_OF_GUESTS_NAME = "numberOfGuests";
    @SerializedName(NUMBER_OF_GUESTS_NAME)
    private Long numberOfGuests = OrderNumberOfGuests.NULL_NUMBER_OF_GUESTS_SIGN;

    public OrderTable getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(OrderTable tableNumber) {
        this.tableNumber = tableNumber;
    }

    public Long getNumberOfGuests() {
        return numberOfGuests;
    }

    /**
     * Setters accept any value, null included, replacing the sentinel.
     */
    public void setNumberOfGuests(Long numberOfGuests) {
        this.numberOfGuests = numberOfGuests;
    }

    /**
     * The table part is printed through its own toString.
     */
    @Override
    public String toString() {
        return "NewOrderParameters{" +
                "tableNumber=" + tableNumber +
                ", numberOfGuests=" + numberOfGuests +
                '}';
    }
}
