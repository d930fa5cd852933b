/*
 * Checks how orders are opened: the New order button on the working screen and on the order list,
 * and opening an existing order from the list. Each test builds its own PosServer with the POS
 * parameters it needs. It then goes through the table and guest dialogs with OrderScreens,
 * checking the error toasts, the guest confirmation, and the tab host that is started with its
 * header labels. The list test also filters the open orders by table and clears the filter again.
 */
package hr.selsano.post.client.ui.order;

import static hr.selsano.post.client.ui.order.OrderScreens.click;
import static hr.selsano.post.client.ui.order.OrderScreens.enter;
import static hr.selsano.post.client.ui.order.OrderScreens.newOrder;
import static hr.selsano.post.client.ui.order.OrderScreens.pick;
import static hr.selsano.post.client.ui.order.OrderScreens.shown;
import static hr.selsano.post.client.ui.order.OrderScreens.started;
import static hr.selsano.post.client.ui.order.OrderScreens.tab;
import static hr.selsano.post.client.ui.order.OrderScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;
import hr.selsano.post.client.ui.order.payment.OrderNewActivity;
import hr.selsano.post.client.ui.order.productgrid.OrderProductGridActivity;
import hr.selsano.post.client.ui.orderslist.OrderListActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import posserver.PosServer;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    private PosServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Table from the server's list and the number of guests, both mandatory; the order opens on the grid. */
    @Test
    public void newOrderWithTableAndGuests() throws Exception {
        // With obavezanUnosBrojaGostiju set to true, a guest count dialog follows the table pick.
        server = OrderScreens.server("obavezanUnosBrojaGostiju", "true");
        Activity working = AppRun.loginToWorkingScreen(server.url(), "1111");
        working.findViewById(R.id.new_order_button).performClick();
        pick("10 - Terasa");
        enter("4", android.R.string.ok);
        Activity tabs = started();
        assertTrue(tabs instanceof OrderTabsActivity);
        // A new order opens with the product grid as its current tab.
        assertTrue(((OrderTabsActivity) tabs).getLocalActivityManager().getCurrentActivity() instanceof OrderProductGridActivity);
        Activity order = tab(tabs, OrderTabsActivity.ORDER_TAB_INDEX);
        assertEquals("10", ((TextView) order.findViewById(R.id.table_number_text_view)).getText().toString());
        assertEquals("4", ((TextView) order.findViewById(R.id.number_of_guests_text_view)).getText().toString());
        assertEquals("Terasa", ((TextView) order.findViewById(R.id.price_list_text_view)).getText().toString());
    }

    /** New order checks: table typed by hand (no graphic tables, chair mode), empty or invalid table, too many guests. */
    @Test
    public void newOrderChecksTableAndGuests() throws Exception {
        // graphicTablesEnabled set to false makes the table a typed entry instead of a list pick,
        // which is why the table is typed with enter below.
        server = OrderScreens.server("obavezanUnosBrojaGostiju", "true", "graphicTablesEnabled", "false",
                "omogucenRadSaStolicama", "true");
        Activity working = AppRun.loginToWorkingScreen(server.url(), "1111");
        working.findViewById(R.id.new_order_button).performClick();
        // An empty table is refused with a toast, and each retry has to press New order again.
        enter("", android.R.string.ok);
        toast(R.string.error_table_selection_required);
        working.findViewById(R.id.new_order_button).performClick();
        // "1.2.3" is refused as an invalid table, while "3.2" is accepted later in the same test.
        enter("1.2.3", android.R.string.ok);
        toast(R.string.error_invalid_table);
        working.findViewById(R.id.new_order_button).performClick();
        enter("3", android.R.string.ok);
        // A valid table followed by an empty guest count is refused with its own toast.
        enter("", android.R.string.ok);
        toast(R.string.error_number_of_guests_selection_required);
        working.findViewById(R.id.new_order_button).performClick();
        enter("3", android.R.string.ok);
        enter("13", android.R.string.ok);
        // 13 guests brings up a confirmation whose text is the big-guests string formatted with
        // 12.
        assertTrue(AppRun.texts(OrderScreens.dialog()).contains(working.getString(R.string.big_number_of_guests_confirmation, 12)));
        OrderScreens.answer(android.R.string.no);
        // Answering No starts no activity, so no order is opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        working.findViewById(R.id.new_order_button).performClick();
        // "3.2" passes as a table, and the 13 guests confirmed with Yes are both shown in the new
        // order's header.
        enter("3.2", android.R.string.ok);
        enter("13", android.R.string.ok);
        OrderScreens.answer(android.R.string.yes);
        Activity order = tab(started(), OrderTabsActivity.ORDER_TAB_INDEX);
        assertEquals("3.2", ((TextView) order.findViewById(R.id.table_number_text_view)).getText().toString());
        assertEquals("13", ((TextView) order.findViewById(R.id.number_of_guests_text_view)).getText().toString());
    }

    /** The open orders, filtered by table; a tapped order opens on the order tab; the list's own New order. */
    @Test
    public void listFilterAndOpenOrder() throws Exception {
        server = OrderScreens.server();
        Activity working = AppRun.loginToWorkingScreen(server.url(), "1111");
        // Both orders are left open; newOrder consumes each started tab host, so the started call
        // below returns the order list.
        newOrder(working, "3 - Sala");
        newOrder(working, "10 - Terasa");
        working.findViewById(R.id.order_list_button).performClick();
        Activity list = started();
        assertTrue(list instanceof OrderListActivity);
        // Unfiltered, the list shows the order on table 3.
        shown(list, "3");
        ((TextView) list.findViewById(R.id.order_list_filter)).setText("10");
        // find requires a visible view whose whole text is exactly "3", so null means the table 3
        // order is hidden by the filter "10".
        assertNull(OrderScreens.find(list.getWindow().getDecorView(), "3"));
        ((View) OrderScreens.find(list.findViewById(R.id.orders_table), "10").getParent()).performClick();
        // Tapping an order's row opens its tab host with OrderNewActivity as the current tab,
        // showing table 10.
        Activity tabs = started();
        Activity order = ((OrderTabsActivity) tabs).getLocalActivityManager().getCurrentActivity();
        assertTrue(order instanceof OrderNewActivity);
        assertEquals("10", ((TextView) order.findViewById(R.id.table_number_text_view)).getText().toString());
        // A long press on the filter clears it, and the table 3 order is shown again.
        list.findViewById(R.id.order_list_filter).performLongClick();
        shown(list, "3");
        // The order list has its own New order button, which opens the same table list as the
        // working screen.
        list.findViewById(R.id.new_order_button).performClick();
        pick("1 - Sala");
        assertTrue(started() instanceof OrderTabsActivity);
    }
}
