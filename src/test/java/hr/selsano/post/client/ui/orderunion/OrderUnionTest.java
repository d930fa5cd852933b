/*
 * Joins orders on the order union screen through Robolectric, against a PosServer started and
 * stopped around each test. joinOrders first adds an order with AppRun.seedOrder, then logs in and
 * works the screen. Picking an order narrows the list, and a single pick cannot be confirmed. A
 * context-menu preview opens another activity. Confirming the join opens the resulting order,
 * followed by the order list. The started helper waits until the application has an activity
 * queued before taking it, so no screen is read before it is launched.
 */
package hr.selsano.post.client.ui.orderunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TableLayout;
import android.widget.TextView;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;
import hr.selsano.post.client.ui.order.OrderTabsActivity;
import hr.selsano.post.client.ui.orderslist.OrderListActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import posserver.PosServer;

@RunWith(RobolectricTestRunner.class)
public class OrderUnionTest {

    private PosServer server;
    /**
     * Set once the union screen opens; rows reads its table through it.
     */
    private OrderUnionActivity union;

    @Before
    public void startServer() throws Exception {
        server = new PosServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private TableLayout rows() {
        return union.findViewById(R.id.order_union_table);
    }

    /** Orders of one price list are picked, one is previewed, and they are joined into one. */
    @Test
    public void joinOrders() throws Exception {
        AppRun.seedOrder(server.url(), "1111", 3, "JUHA", "SOK");
        Activity working = AppRun.loginToWorkingScreen(server.url(), "1111");
        working.findViewById(R.id.order_union_button).performClick();
        union = (OrderUnionActivity) AppRun.next();
        // The 5 children are the header row and four orders, the seeded one included.
        AppRun.await(() -> rows().getChildCount() == 5);

        rows().getChildAt(1).performClick();
        // Picking the first order removes one row, and no remaining row shows Maloprodaja, so only
        // orders that can join the pick stay listed.
        assertEquals(4, rows().getChildCount());
        assertFalse(AppRun.texts(rows()).contains("Maloprodaja"));
        union.findViewById(R.id.ok_button).performClick();
        // With only one order picked, OK shows this warning instead of a join confirmation.
        assertTrue(AppRun.texts(AppRun.awaitDialog()).contains(union.getString(R.string.union_items_not_selected)));
        AppRun.pressLabel(union.getString(android.R.string.ok));

        rows().getChildAt(2).performLongClick();
        AppRun.choose(union.getString(R.string.context_menu_order_preview));
        // The preview is a new activity, not a dialog, so it is taken from the queue of started
        // activities.
        Activity preview = started();
        assertTrue(preview instanceof OrderActivity);
        assertTrue(AppRun.texts(preview).containsAll(List.of("Pivo 0,5", "4.00 EUR")));

        rows().getChildAt(2).performClick();
        // The second pick is kept, as the 12.50 EUR total of both orders shows, and a toast with
        // the table_sharing_orders_exists text appears.
        assertEquals(union.getString(R.string.table_sharing_orders_exists), ShadowToast.getTextOfLatestToast());
        assertEquals("12.50 EUR", ((TextView) union.findViewById(R.id.order_total)).getText().toString());
        union.findViewById(R.id.ok_button).performClick();
        assertTrue(AppRun.texts(AppRun.awaitDialog()).contains(union.getString(R.string.order_union_confirmation)));
        AppRun.pressLabel(union.getString(android.R.string.yes));
        AppRun.await(() -> union.getString(R.string.union_success).equals(ShadowToast.getTextOfLatestToast()));
        // The joined order opens in an OrderTabsActivity; its current tab activity lists the items
        // of all the joined orders.
        Activity order = ((OrderTabsActivity) AppRun.next()).getLocalActivityManager().getCurrentActivity();
        assertTrue(AppRun.texts(order).toString(), AppRun.texts(order).containsAll(List.of("Kava", "Juha dana", "Pivo 0,5")));
        // After the joined order, the order list is the next started activity.
        assertTrue(AppRun.next() instanceof OrderListActivity);
    }

    private static Activity started() {
        AppRun.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return AppRun.next();
    }
}
