/*
 * Drives the order split screen through Robolectric against a PosServer that is started before
 * each test and stopped after it, so every test begins from the server's seed data. Both tests
 * reach the split screen the same way. They log in, open the order list with openList, long-press
 * the first order and pick the split entry. They then wait until the new activity is queued before
 * taking it. From then on, items reads the screen's product table, whose first three texts are
 * always the header "Total", "Qty", "Product". quantity answers the numeric prompt that a long
 * press on an item opens.
 */
package hr.selsano.post.client.ui.orderslist.orderSplit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TableLayout;
import android.widget.TextView;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;
import hr.selsano.post.client.ui.orderslist.OrderListActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import posserver.PosServer;

@RunWith(RobolectricTestRunner.class)
public class OrderSeparationTest {

    private PosServer server;
    /**
     * Set by each test once the split screen opens; items and quantity read through it, so they
     * must not be called before that.
     */
    private OrderSeparationActivity split;

    @Before
    public void startServer() throws Exception {
        server = new PosServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Waits for rows + 1 children because the orders table keeps a header row, e.g. 3 orders give
     * 4 children.
     */
    private OrderListActivity openList(int rows) throws Exception {
        Activity working = AppRun.loginToWorkingScreen(server.url(), "1111");
        working.findViewById(R.id.order_list_button).performClick();
        OrderListActivity list = (OrderListActivity) AppRun.next();
        AppRun.await(() -> list.getOrdersTableLayout().getChildCount() == rows + 1);
        return list;
    }

    private TableLayout items() {
        return split.findViewById(R.id.order_products_table);
    }

    private void quantity(String value) {
        AppRun.type(value);
        // Confirms with the platform OK label as the split screen resolves it, so the button text
        // matches the app's resources.
        AppRun.pressLabel(split.getString(android.R.string.ok));
    }

    /**
     * A part of an item goes to the split order, the rest of it follows and merges with it,
     * the main order's last item stays, and the split order becomes an order of its own.
     */
    @Test
    public void splitOrder() throws Exception {
        OrderListActivity list = openList(3);
        list.getOrdersTableLayout().getChildAt(1).performLongClick();
        AppRun.choose(list.getString(R.string.context_menu_split_order));
        AppRun.await(() -> shadowOf(list.getApplication()).peekNextStartedActivity() != null);
        split = (OrderSeparationActivity) AppRun.next();
        // Before any split, the main order holds 2 Kava for 4,00 and 1 Juha dana for 4,50.
        assertEquals(List.of("Total", "Qty", "Product", "4,00", "2,000", "Kava", "4,50", "1,000", "Juha dana"), AppRun.texts(items()));
        split.findViewById(R.id.ok_text_view).performClick();
        // Confirming with nothing split is refused with a warning instead of producing an empty
        // split.
        assertTrue(AppRun.texts(AppRun.awaitDialog()).toString().contains(split.getString(R.string.warning_order_separation_no_orders)));
        AppRun.pressLabel(split.getString(android.R.string.ok));

        items().getChildAt(1).performLongClick();
        // 5 exceeds the 2 Kava on the row, so the quantity is rejected and the prompt is answered
        // again below.
        quantity("5");
        assertTrue(AppRun.texts(AppRun.awaitDialog()).contains(split.getString(R.string.warning_order_separation_quantity_error)));
        quantity("1");
        // Splitting 1 of 2 leaves 1 Kava in the main order at half the line total: 4,00 / 2 =
        // 2,00.
        AppRun.await(() -> AppRun.texts(items()).containsAll(List.of("2,00", "1,000", "Kava")));
        // A plain click moves the rest of the Kava line to the split order, where it merges with
        // the part already there.
        items().getChildAt(1).performClick();
        assertEquals(List.of("Total", "Qty", "Product", "4,50", "1,000", "Juha dana"), AppRun.texts(items()));
        // The split order now totals 2 × 2.00 = 4.00 EUR, the same as the original line.
        AppRun.await(() -> "4.00 EUR".equals(split.getVirtualOrders().get(0).getTotalLabelText()));
        split.findViewById(R.id.main_virtual_total_view).performClick();
        // Opening the split order shows one merged Kava line of 2,000 rather than two lines of
        // 1,000.
        assertEquals(List.of("Total", "Qty", "Product", "4,00", "2,000", "Kava"), AppRun.texts(items()));
        split.findViewById(R.id.virtual_total_view).performClick();
        split.findViewById(R.id.main_virtual_rbr_view).performClick();
        assertEquals("2", ((TextView) split.findViewById(R.id.main_virtual_rbr_view)).getText().toString());
        // Juha dana is now the main order's only item, so moving it gets the quantity warning and
        // the main order keeps its last item.
        items().getChildAt(1).performClick();
        assertTrue(AppRun.texts(AppRun.awaitDialog()).contains(split.getString(R.string.warning_order_separation_quantity_error)));
        AppRun.pressLabel(split.getString(android.R.string.cancel));

        split.findViewById(R.id.ok_text_view).performClick();
        AppRun.pressLabel(split.getString(android.R.string.yes));
        // Confirming sends the split to the server, which answers with this toast before the order
        // list reopens.
        AppRun.await(() -> "Odvojene narudžbe: 4".equals(ShadowToast.getTextOfLatestToast()));
        OrderListActivity orders = (OrderListActivity) AppRun.next();
        // The 3 orders from before plus 1 new one, with the header row, make 5 children.
        AppRun.await(() -> orders.getOrdersTableLayout().getChildCount() == 5);
        assertTrue(AppRun.texts(orders).toString(), AppRun.texts(orders).containsAll(List.of("4,50", "4,00")));
    }

    /** Removing a split order gives its items back to the main order, a split part merging with its rest. */
    @Test
    public void removeSplitOrder() throws Exception {
        OrderListActivity list = openList(3);
        list.getOrdersTableLayout().getChildAt(1).performLongClick();
        AppRun.choose(list.getString(R.string.context_menu_split_order));
        AppRun.await(() -> shadowOf(list.getApplication()).peekNextStartedActivity() != null);
        split = (OrderSeparationActivity) AppRun.next();
        // Row 2 is Juha dana, which moves whole to the split order with one click.
        items().getChildAt(2).performClick();
        items().getChildAt(1).performLongClick();
        quantity("1");
        // Splitting 1 of the 2 Kava leaves the main order with only that half line.
        AppRun.await(() -> AppRun.texts(items()).equals(List.of("Total", "Qty", "Product", "2,00", "1,000", "Kava")));

        split.findViewById(R.id.main_remove_view).performClick();
        // The confirmation text is formatted with 1, the argument passed to
        // split_order_remove_confirmation.
        assertTrue(AppRun.texts(AppRun.awaitDialog()).contains(split.getString(R.string.split_order_remove_confirmation, 1)));
        AppRun.pressLabel(split.getString(android.R.string.yes));
        // Removal restores the original lines; the split Kava unit merges back into 2,000 for 4,00
        // instead of appearing as a second line.
        AppRun.await(() -> AppRun.texts(items()).equals(List.of("Total", "Qty", "Product", "4,00", "2,000", "Kava", "4,50", "1,000", "Juha dana")));
        // With its items given back, the total read through main_virtual_total_view drops to zero.
        assertEquals("0.00 EUR", ((TextView) split.findViewById(R.id.main_virtual_total_view)).getText().toString());
    }
}
