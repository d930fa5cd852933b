/*
 * Extends the base order with table, sharing, hold and guest-count data, and lets lists search it
 * by text and filter it by price list. isConcured serves text search, isOccurred matches one
 * filter object, and the transient toUnion flag marks an item for joining.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.validation.constraints.NotNull;

public class OrdersItem extends AbstractOrder implements Filterable, FieldFilter {
    @SerializedName("holdEnabled")
    protected Boolean holdEnabled;
    @SerializedName("tableNumber")
    @Basic
    @Column(name = "TABLE_NUMBER", nullable = false)
    @NotNull
    protected OrderTable tableNumber;
    @SerializedName("sharedTable")
    protected Boolean sharedTable = true;
    @SerializedName("numberOfGuests")
    protected Long numberOfGuests = OrderNumberOfGuests.NULL_NUMBER_OF_GUESTS_SIGN;

    /**
     * Transient, so both Gson and Java serialization skip this flag.
     */
    private transient Boolean toUnion = false;

    public OrderTable getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(OrderTable tableNumber) {
        this.tableNumber = tableNumber;
    }

    public Boolean getSharedTable() {
        return sharedTable;
    }

    public Long getNumberOfGuests() {
        return numberOfGuests;
    }

    public String getNumberOfGuestsFormatted() {
        return OrderNumberOfGuests.formatNumberOfGuests(numberOfGuests);
    }

    @Override
    public Boolean isConcured(String query) {
        // The identifier is lowercased before matching but the query is not, while table number
        // and total are matched through their toString; identifier, table number and total must
        // all be non-null.
        return this.getIdentifier().toLowerCase().contains(query)
                || this.getTableNumber().toString().contains(query)
                || this.getTotal().toString().contains(query);
    }

    public void setToUnion(Boolean value) {
        toUnion = value;
    }

    public Boolean getToUnion() {
        return toUnion;
    }

    public Boolean isTableSet() {
        // tableNumber must be non-null here; only the NULL_TABLE sentinel counts as unset, and any
        // other table returns true.
        if (tableNumber.equals(OrderTable.NULL_TABLE)) {
            return false;
        }
        return true;
    }

    public Boolean getHoldEnabled() {
        return holdEnabled;
    }

    public void setHoldEnabled(Boolean holdEnabled) {
        this.holdEnabled = holdEnabled;
    }

    @Override
    public Boolean isOccurred(Object filter) {
        return this.getPriceList().equals(filter);
    }
}
