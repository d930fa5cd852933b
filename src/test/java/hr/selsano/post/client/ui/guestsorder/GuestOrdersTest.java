/*
 * Robolectric tests of the guest-orders screen against a local POS server: each test logs in,
 * opens the screen from the working screen and waits for the list, then accepts one guest order
 * and checks the order the app opens. `openedOrder` reads what was opened from the queue of
 * started intents, so it must run after the acceptance is confirmed. `openGuestOrders` keeps the
 * server in a field, which the `@After` method stops after every test.
 */
package hr.selsano.post.client.ui.guestsorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TextView;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;
import hr.selsano.post.client.ui.order.OrderTabsActivity;
import hr.selsano.post.client.ui.orderslist.OrderListActivity;
import hr.selsano.post.client.ui.workingscreen.WorkingScreenActivity;
import hr.taltalix.pos.domain.commons.Orders;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import posserver.PosServer;

/** Guest orders of the stand-in: 9001 (table 1), 9002 (table 10), 9003 (table 2, ordered off the terrace price list). */
@RunWith(RobolectricTestRunner.class)
public class GuestOrdersTest {

    /**
     * Set by `openGuestOrders`, so every test must go through it before `stopServer` runs.
     */
    private PosServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private Activity openGuestOrders(PosServer server) throws Exception {
        this.server = server;
        // PIN 1111 must be one the server accepts; the helper returns the working screen once
        // login has finished.
        Activity working = AppRun.loginToWorkingScreen(server.url(), "1111");
        working.findViewById(R.id.guest_orders_button).performClick();
        Activity guestOrders = AppRun.next();
        // Four rows mean the list has loaded. Filtering to one order leaves two rows, and the
        // tests click index 1 for that order, so order rows start at index 1.
        AppRun.await(() -> table(guestOrders).getChildCount() == 4);
        return guestOrders;
    }

    private static TableLayout table(Activity activity) {
        return activity.findViewById(R.id.order_union_table);
    }

    /** The order the program opened on its Order tab, over the order list. */
    public static Orders openedOrder() {
        // The start is queued asynchronously after OK, so the intents are polled only once one
        // exists.
        AppRun.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // `getNextStartedActivity` removes intents in start order: the Order tabs screen comes
        // first and the order list second, so swapping the two reads fails both class checks.
        Intent tabs = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderTabsActivity.class.getName(), tabs.getComponent().getClassName());
        assertEquals(OrderTabsActivity.ORDER_TAB_INDEX, tabs.getSerializableExtra("TAB"));
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), list.getComponent().getClassName());
        // The opened order travels as a serializable extra, so it comes back as a deserialized
        // `Orders`.
        return (Orders) tabs.getSerializableExtra("ORDER");
    }

    /** The room-service order found by the filter is accepted and opens as a real order on its table. */
    @Test
    public void acceptGuestOrder() throws Exception {
        Activity guestOrders = openGuestOrders(new PosServer().start());
        // Checks the unfiltered list shows the ids of all three orders, plus a time and an amount
        // in the list's comma-decimal format.
        assertTrue(AppRun.texts(guestOrders).containsAll(List.of("9001", "08:45", "5,70", "9002", "9003")));
        ((TextView) guestOrders.findViewById(R.id.order_list_filter)).setText("9001");
        // Runs the work the filter posted to the main looper; without it the table would still
        // hold all four rows.
        ShadowLooper.idleMainLooper();
        // One matching order plus the row at index 0.
        assertEquals(2, table(guestOrders).getChildCount());
        table(guestOrders).getChildAt(1).performClick();
        assertTrue(AppRun.texts(AppRun.awaitDialog()).contains("Accept guest order 9001?"));
        AppRun.pressLabel("OK");
        Orders order = openedOrder();
        // Order 9001 belongs to table 1 in the server data listed in the class comment, so the
        // accepted order keeps that table.
        assertEquals(1L, (long) order.getTableNumber().getTable());
        assertEquals(2, order.getLineItems().size());
        assertEquals(9001L, (long) order.getGuestOrderId());
    }

    /**
     * A guest order with the number of guests mandatory: an empty number is refused; the order off the
     * table's price list is confirmed, then sent again past the check; Back leads to the working screen.
     */
    @Test
    public void guestsAskedAndPriceListDifferenceConfirmed() throws Exception {
        // Sets the `obavezanUnosBrojaGostiju` POS parameter to true in the server's data before
        // the server starts, which turns on the guest-count prompt.
        Activity guestOrders = openGuestOrders(AppRun.serverWith(data ->
                data.getAsJsonObject("posParameters").addProperty("obavezanUnosBrojaGostiju", true)));
        // Row 3 is order 9003, the one on table 2 ordered off another price list.
        table(guestOrders).getChildAt(3).performClick();
        AppRun.pressLabel("OK");
        // The first OK accepts the order; the second confirms the guest-count prompt while it is
        // still empty, which must only raise the toast.
        AppRun.pressLabel("OK");
        assertEquals("Enter the number of guests.", ShadowToast.getTextOfLatestToast());

        table(guestOrders).getChildAt(3).performClick();
        AppRun.pressLabel("OK");
        // A count of 3 passes the check, and the price-list dialog follows; only its first text is
        // checked, and only for its ending.
        AppRun.type("3");
        AppRun.pressLabel("OK");
        assertTrue(AppRun.texts(AppRun.awaitDialog()).get(0).endsWith("po cjeniku Terasa. Nastaviti?"));
        AppRun.pressLabel("OK");
        Orders order = openedOrder();
        // Table 2 and the typed count of 3 must both reach the opened order.
        assertEquals(2L, (long) order.getTableNumber().getTable());
        assertEquals(3L, (long) order.getNumberOfGuests());

        // `openedOrder` already removed both order intents, so the next started intent is the one
        // Back produced.
        guestOrders.onBackPressed();
        assertEquals(WorkingScreenActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
