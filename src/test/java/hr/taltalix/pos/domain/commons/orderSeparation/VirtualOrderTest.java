/*
 * Exercises splitting one order into numbered virtual parts. A main part is built from all the
 * line items, and further parts receive moved or merged items. The tests also check the bounds for
 * splitting a quantity and the renumbering when a part is removed. Merging is handed to an
 * OrderHelper, here one that sums quantities and totals. Every test starts from the same two-item
 * order, numbered 77.
 */
package hr.taltalix.pos.domain.commons.orderSeparation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;

import hr.taltalix.pos.domain.commons.Course;
import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.Tupple;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

public class VirtualOrderTest {

    /**
     * Item 1 is 2.0 units for 10.00 and item 2 is 1.0 unit for 4.50, so the whole order totals
     * 14.50.
     */
    private final Orders order = order(item(1L, 2.0, "10.00"), item(2L, 1.0, "4.50"));

    /** Merges two parts of one line item by adding their quantities and totals, as the split screen does. */
    private final OrderHelper summingHelper = new OrderHelper() {
        @Override
        public void mergeItems(VirtualOrder currentOrder, VirtualOrderItem itemInOrder, VirtualOrderItem newItem, Predicate<VirtualOrderItem> action) {
            // The merged item keeps the existing item's id. Adding 1.0 units for 5.00 to an item
            // holding the same amount gives 2.0 units for 10.00.
            VirtualOrderItem merged = new VirtualOrderItem(itemInOrder.getItemId(), itemInOrder.getQuantity() + newItem.getQuantity());
            merged.setTotal(itemInOrder.getTotal().add(newItem.getTotal()));
            // The order decides through action what becomes of the merged item; the helper changes
            // neither order itself.
            action.apply(merged);
        }

        // Never calls action, so a split routed through this helper changes nothing.
        @Override
        public void separateItem(VirtualOrder currentOrder, VirtualOrderItem itemInOrder, Double wantedQuantity, Predicate<Tupple<VirtualOrderItem, VirtualOrderItem>> action) {
        }
    };

    @Test
    public void mainOrderHoldsEveryLineItemAndKeepsItsLastOne() {
        MainVirtualOrder main = MainVirtualOrder.createMainVirtualOrder(order);
        assertEquals(new BigDecimal("14.50"), main.getTotal());
        assertEquals("77", main.getOrderNumberLabel());

        VirtualOrder part = VirtualOrder.createNewVirtualOrder(1, order);
        // Moving the 4.50 item leaves 14.50 - 4.50 = 10.00 on the main order.
        assertTrue(main.changeItemOrder(main.getItems().get(1), part, summingHelper));
        assertEquals(new BigDecimal("10.00"), main.getTotal());
        assertEquals(new BigDecimal("4.50"), part.getTotal());
        assertEquals("77-1", part.getOrderNumberLabel());

        VirtualOrderItem last = main.getItems().get(0);
        // The main order refuses to give away its last item, yet taking 1.0 of that item's 2.0
        // units is still allowed.
        assertFalse(main.changeItemOrder(last, part, summingHelper));
        assertTrue(main.removeLineItemEnabled(last, 1.0));
    }

    @Test
    public void splittingNeedsAQuantityBetweenZeroAndTheItemsQuantity() {
        VirtualOrder part = VirtualOrder.createNewVirtualOrder(1, order);
        VirtualOrderItem item = new VirtualOrderItem(order.getLineItems().get(0));
        // Only a quantity strictly between 0 and the item's 2.0 passes: 0, the whole 2.0 and 3.0
        // fail, while 1.0 passes.
        assertFalse(part.itemSplitingCheck(item, 0d));
        assertFalse(part.itemSplitingCheck(item, 2.0));
        assertFalse(part.itemSplitingCheck(item, 3.0));
        assertTrue(part.itemSplitingCheck(item, 1.0));
    }

    @Test
    public void anItemAlreadyInAPartIsMergedAndRemovingAPartRenumbersTheRest() {
        VirtualOrder first = VirtualOrder.createNewVirtualOrder(1, order);
        VirtualOrder second = VirtualOrder.createNewVirtualOrder(2, order);
        VirtualOrder third = VirtualOrder.createNewVirtualOrder(3, order);
        VirtualOrderItem half = new VirtualOrderItem(1L, 1.0);
        half.setTotal(new BigDecimal("5.00"));
        // The second add of the same item merges instead of appending. That leaves one item of 1.0
        // + 1.0 = 2.0 units for 5.00 + 5.00 = 10.00.
        second.addItem(half, summingHelper);
        second.addItem(half, summingHelper);
        assertEquals(1, second.getItems().size());
        assertEquals(Double.valueOf(2.0), second.getItems().get(0).getQuantity());
        assertEquals(new BigDecimal("10.00"), second.getTotal());

        List<VirtualOrder> parts = Lists.newArrayList(first, second, third);
        second.removeThisOrderFromList(parts);
        assertEquals(Integer.valueOf(2), third.getRbr());
    }

    @Test
    public void movingAllItemsOfAPartAppendsWholeItemsAndMergesPartialOnes() {
        VirtualOrder target = VirtualOrder.createNewVirtualOrder(1, order);
        VirtualOrderItem whole = new VirtualOrderItem(order.getLineItems().get(1));
        // Quantity and total are set after construction so the test doesn't depend on what the
        // copying constructor fills in. This part is 1.0 unit of item 1 for 5.00.
        VirtualOrderItem partial = new VirtualOrderItem(new VirtualOrderItem(order.getLineItems().get(0)), 1.0);
        partial.setQuantity(1.0);
        partial.setTotal(new BigDecimal("5.00"));
        // The target starts with all of item 1: 2.0 units for 10.00.
        target.addItem(new VirtualOrderItem(order.getLineItems().get(0)), summingHelper);
        VirtualOrder source = VirtualOrder.createNewVirtualOrder(2, order);
        source.setItems(Lists.newArrayList(whole, partial));

        final List<VirtualOrderItem> emitted = Lists.newArrayList();
        final List<Boolean> completed = Lists.newArrayList();
        // Only the partial item is expected on the stream, and the subscriber passes it to
        // target.removeItem. Errors are dropped, so a failure shows up only as no completion being
        // recorded.
        target.removeOrderItems(source, summingHelper).subscribe(item -> {
            emitted.add(item);
            target.removeItem(item, summingHelper);
        }, error -> { }, () -> completed.add(true));

        assertEquals(Lists.newArrayList(partial), emitted);
        assertEquals(1, completed.size());
        // The whole item is appended and the partial one is merged into item 1, giving 2.0 + 1.0 =
        // 3.0 units. The total is 10.00 + 4.50 + 5.00 = 19.50.
        assertEquals(2, target.getItems().size());
        assertEquals(Double.valueOf(3.0), target.getItems().get(0).getQuantity());
        assertEquals(new BigDecimal("19.50"), target.getTotal());
    }

    /**
     * The identifier 77 is the number that the part labels, such as 77-1, are built from.
     */
    private static Orders order(LineItem... items) {
        Orders orders = new Orders();
        orders.setIdentifier("77");
        orders.setLineItems(Lists.newArrayList(items));
        return orders;
    }

    private static LineItem item(Long id, Double quantity, String total) {
        LineItem item = new TestLineItem();
        item.setId(id);
        item.setName("item " + id);
        item.setQuantity(quantity);
        item.setTotal(new BigDecimal(total));
        return item;
    }

    /**
     * Gives the listener and price-format methods empty bodies, so a LineItem can be made without
     * any screen. The price string is always null, so nothing here may rely on it.
     */
    private static class TestLineItem extends LineItem {
        public void footerPanelClickListener(Orders o, Object c, String p, String e, LineItem s, Predicate<Orders> u, Object l) {}
        public boolean footerPanelLongPressListener(Orders o, Object c, String p, String e, LineItem s, Predicate<Orders> u, Object l) { return false; }
        public boolean longPressListener(Orders o, Object c, String p, String e, LineItem s, Predicate<Orders> u, Object l) { return false; }
        public void clickRowListener(Product p, Object c, String a, String e, Predicate<Orders> u, Object l) {}
        public void setCurrentCourse(String p, String n, Object c, Predicate<Course> u, Object l) {}
        public String getFormatedPriceString(BigDecimal value) { return null; }
    }
}
