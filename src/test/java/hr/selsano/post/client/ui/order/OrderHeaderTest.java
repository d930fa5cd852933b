/*
 * Checks the order header on the order and menu tabs. The first test changes the table to one with
 * another price list and confirms. It then sets the guests, reloads the order, and switches to a
 * price list that needs a remark, checking the labels and the recomputed total. The second test
 * reads the header on a new order's menu tab and adds an order remark, refusing a blank one.
 * Labels change only after the server answers, so every check of a changed label waits with
 * AppRun.await.
 */
package hr.selsano.post.client.ui.order;

import static hr.selsano.post.client.ui.order.OrderScreens.answer;
import static hr.selsano.post.client.ui.order.OrderScreens.click;
import static hr.selsano.post.client.ui.order.OrderScreens.enter;
import static hr.selsano.post.client.ui.order.OrderScreens.newOrder;
import static hr.selsano.post.client.ui.order.OrderScreens.pick;
import static hr.selsano.post.client.ui.order.OrderScreens.shown;
import static hr.selsano.post.client.ui.order.OrderScreens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;

@RunWith(RobolectricTestRunner.class)
public class OrderHeaderTest {

    private PosServer server;

    @Before
    public void startServer() throws Exception {
        server = OrderScreens.server();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reads a header label's current text; it is called inside await conditions, so it is
     * evaluated again on every poll.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The order's header on the order tab: a table with another price list (confirmed), guests, reload, a price list that needs a remark. */
    @Test
    public void changeTableGuestsAndPriceList() throws Exception {
        Activity tabs = newOrder(AppRun.loginToWorkingScreen(server.url(), "1111"), "1 - Sala");
        Activity grid = tab(tabs, OrderTabsActivity.PRODUCT_GRID_TAB_INDEX);
        click(grid, "Kava");
        OrderScreens.added(grid, "Kava");
        Activity order = tab(tabs, OrderTabsActivity.ORDER_TAB_INDEX);
        order.findViewById(R.id.table_number_text_view).performClick();
        pick("10 - Terasa");
        // Picking a table whose price list differs brings up a confirmation naming that table and
        // price list before anything changes.
        assertTrue(AppRun.texts(OrderScreens.dialog()).toString().contains("Stol 10 ima cjenik Terasa"));
        answer(android.R.string.yes);
        AppRun.await(() -> text(order, R.id.table_number_text_view).equals("10"));
        order.findViewById(R.id.number_of_guests_text_view).performClick();
        enter("3", android.R.string.ok);
        AppRun.await(() -> text(order, R.id.number_of_guests_text_view).equals("3"));
        // A long press on the order number reloads the order; the price list label shows Terasa
        // only after that, and the total is then checked at once.
        order.findViewById(R.id.order_number_text_view).performLongClick();
        AppRun.await(() -> text(order, R.id.price_list_text_view).equals("Terasa"));
        assertEquals("2.00 EUR", text(order, R.id.order_total));
        order.findViewById(R.id.price_list_text_view).performClick();
        // Zaposlenici asks for a remark from a list before it is applied; after Službeni obrok the
        // same coffee costs 0.80 EUR instead of 2.00 EUR.
        pick("Zaposlenici");
        pick("Službeni obrok");
        AppRun.await(() -> text(order, R.id.price_list_text_view).equals("Zaposlenici"));
        assertEquals("0.80 EUR", text(order, R.id.order_total));
    }

    /** The order's header on the menu tab: an empty remark is refused, a typed one is saved; the labels follow the order. */
    @Test
    public void orderRemark() throws Exception {
        Activity tabs = newOrder(AppRun.loginToWorkingScreen(server.url(), "1111"), "11 - Terasa");
        Activity menu = tab(tabs, OrderTabsActivity.MENU_TAB_INDEX);
        // A new order on "11 - Terasa" starts with that table's number and price list in the menu
        // tab's header.
        assertEquals("11", text(menu, R.id.table_number_text_view));
        assertEquals("Terasa", text(menu, R.id.price_list_text_view));
        menu.findViewById(R.id.order_remark_button).performClick();
        // Two spaces count as an empty remark and are refused with an error dialog, which message
        // dismisses.
        enter("  ", R.string.add_label);
        OrderScreens.message(R.string.error_empty_remark);
        menu.findViewById(R.id.order_remark_button).performClick();
        enter("Bez glutena", R.string.add_label);
        OrderScreens.message(R.string.add_remark_success_message);
        // Guests can also be changed from the menu tab's header, and the label updates once the
        // server answers.
        menu.findViewById(R.id.number_of_guests_text_view).performClick();
        enter("2", android.R.string.ok);
        AppRun.await(() -> text(menu, R.id.number_of_guests_text_view).equals("2"));
    }
}
