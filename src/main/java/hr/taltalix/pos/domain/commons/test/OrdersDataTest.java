/*
 * Builds Orders fixtures for tests. Each one gets id 20, identifier "20" and an a la carte price
 * list. Optionally it gets line items whose totals become the order total, and a cashier with
 * another price list.
 */
package hr.taltalix.pos.domain.commons.test;

import com.google.common.collect.Lists;

import hr.taltalix.pos.domain.commons.Cashier;
import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.PaymentPriceList;

import java.math.BigDecimal;
import java.util.List;

public class OrdersDataTest {

    public static Orders newEmptyTestOrder() {
        Orders orders = new Orders();
        orders.setId(20L);
        orders.setIdentifier("20");
        orders.setPriceList(PriceListDataTest.createAlaCartePriceList());
        return orders;
    }

    public static Orders newTestOrder() {
        return newTestOrder(Lists.<LineItem>newArrayList());
    }

    public static Orders newTestOrder(List<LineItem> lineItems) {
        Orders orders = newEmptyTestOrder();
        orders.setLineItems(lineItems);
        BigDecimal total = BigDecimal.ZERO;
        for (LineItem lineItem : lineItems) {
            // Sums each item's total: items of 3 and 4.50 give 7.50, and an empty list leaves
            // zero. An item with a null total makes add throw.
            total = total.add(lineItem.getTotal());
        }
        orders.setTotal(total);
        return orders;
    }

    public static Orders newTestOrder(Cashier cashier, PaymentPriceList pl, List<LineItem> lineItems) {
        Orders orders = newTestOrder(lineItems);
        orders.setCashier(cashier);
        // Replaces the a la carte price list set by newEmptyTestOrder with the one held in pl.
        orders.setPriceList(pl.getPriceList());
        return orders;
    }

    public static Orders clearId(Orders orders) {
        // Changes and returns the same instance, so every reference to the order loses its id.
        // Without an id, it equals no other order.
        orders.setId(null);
        return orders;
    }
}
