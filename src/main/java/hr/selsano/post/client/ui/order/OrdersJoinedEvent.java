/*
 * Describes orders being joined, built by one of three factories: order only, order with source
 * tab and payment type, or source tab, payment type and table with no order. Fields a factory
 * leaves out stay null, so readers must check for null. The order can be set later through
 * setOrder, for example after an event that carried only a table. The constants give the expected
 * values for tabFrom and paymentType.
 */
package hr.selsano.post.client.ui.order;

import hr.taltalix.pos.domain.commons.OrderTable;
import hr.taltalix.pos.domain.commons.Orders;

import java.io.Serializable;

/**
 * Serializing an event only works if its Orders and OrderTable values are themselves serializable.
 */
public class OrdersJoinedEvent implements Serializable {

    public static final String ORDER_NEW_TAB = "order";
    public static final String PAYMENT_PARAMETERS_TAB = "paymentParameters";
    public static final String MENU_ITEM_TAB = "menu";

    public static final String PAYMENT_TYPE_QUICK = "quick";
    public static final String PAYMENT_TYPE_CLASSIC =  "classic";

    private Orders order;
    private String tabFrom;
    private String paymentType;

    /**
     * Holds a table object, not a number, despite its name.
     */
    private OrderTable tableNumber;

    private OrdersJoinedEvent(Orders order) {
        this.order = order;
    }

    private OrdersJoinedEvent(Orders order, String tabFrom, String paymentType) {
        this.order = order;
        this.tabFrom = tabFrom;
        this.paymentType = paymentType;
    }

    /**
     * Leaves order null; setOrder can fill it in later.
     */
    private OrdersJoinedEvent(String tabFrom, String paymentType, OrderTable tableNumber) {
        this.tabFrom = tabFrom;
        this.paymentType = paymentType;
        this.tableNumber = tableNumber;
    }

    public static OrdersJoinedEvent newOrderJoinedEvent(Orders order) {
        return new OrdersJoinedEvent(order);
    }

    public static OrdersJoinedEvent newOrderJoinedEvent(Orders order, String tabFrom, String paymentType) {
        return new OrdersJoinedEvent(order, tabFrom, paymentType);
    }

    public static OrdersJoinedEvent newOrderJoinedEvent(String tabFrom, String paymentType, OrderTable tableNumber) {
        return new OrdersJoinedEvent(tabFrom, paymentType, tableNumber);
    }

    public Orders getOrder() {
        return order;
    }

    public String getTabFrom() {
        return tabFrom;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public OrderTable getTableNumber() {
        return tableNumber;
    }

    /**
     * The only mutator: the other fields are fixed once a factory has built the event.
     */
    public void setOrder(Orders order) {
        this.order = order;
    }
}
