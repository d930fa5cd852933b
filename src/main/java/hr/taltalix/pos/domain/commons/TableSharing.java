/*
 * Holds a table number, the orders on that table and the Cashier serialized under "cashier", which
 * is exposed as the waiter. getWaiterValue joins the cashier's identifier and name with a space
 * and needs that cashier to be non-null.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import javax.persistence.ManyToOne;

public class TableSharing {

    static final String TABLE_NUMBER_NAME = "table";
    static final String TABLE_ORDERS_NAME = "tableOrders";
    static final String CASHIER_NAME = "cashier";

    @SerializedName(TABLE_NUMBER_NAME)
    private Integer tableNumber;

    @ManyToOne
    @SerializedName(TABLE_ORDERS_NAME)
    private List<TableSharingOrder> tableOrders;

    @SerializedName(CASHIER_NAME)
    private Cashier waiter;

    public String getWaiterValue() {
        return waiter.getIdentifier() + " " + waiter.getName();
    }

    public Cashier getWaiter() {
        return waiter;
    }

    public List<TableSharingOrder> getTableOrders() {
        return tableOrders;
    }
}
