/*
 * Checks editing of the items of an order from the order tab's row menu. One test adds a coffee
 * and a cake from the grid. It then comments, reprices, changes the quantity and course of the
 * cake, and removes the coffee. Each step is checked by the texts in the table, and at the end by
 * the ticket printed at KUHINJA when the order is left. The edit helper waits for the previous
 * server round trip before opening the next menu.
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
import android.app.ProgressDialog;
import android.view.View;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import posserver.PosServer;

@RunWith(RobolectricTestRunner.class)
public class LineItemEditTest {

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
     * Returns every text in the products table in view order, header cells first, which is the
     * shape the final check expects.
     */
    private static List<String> rows(Activity order) {
        return AppRun.texts(order.findViewById(R.id.order_products_table));
    }

    /** Long-presses the order tab's row that shows the name and picks the menu entry. */
    private static void edit(Activity order, String name, String entry) {
        View table = order.findViewById(R.id.order_products_table);
        // The previous edit's answer must be in before the next one starts, or it redraws the table late.
        AppRun.await(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog)
                .reduce((first, last) -> last).map(d -> !d.isShowing()).orElse(true));
        // find matches the row's name exactly and returns its TextView, so the long press goes to
        // the parent row, whose menu then offers the entry.
        AppRun.await(() -> OrderScreens.find(table, name) != null);
        ((View) OrderScreens.find(table, name).getParent()).performLongClick();
        pick(entry);
    }

    /** Comment from the list and a new one, price, quantity, course, then remove, on the order tab. */
    @Test
    public void editLineItems() throws Exception {
        Activity tabs = newOrder(AppRun.loginToWorkingScreen(server.url(), "1111"), "1 - Sala");
        Activity grid = tab(tabs, OrderTabsActivity.PRODUCT_GRID_TAB_INDEX);
        click(grid, "Kava");
        OrderScreens.added(grid, "Kava");
        click(grid, "Hrana");
        click(grid, "Deserti");
        click(grid, "Torta dana");
        OrderScreens.added(grid, "Torta dana");
        Activity order = tab(tabs, OrderTabsActivity.ORDER_TAB_INDEX);
        edit(order, "Torta dana", "Comment");
        // A comment picked from the list adds the "(P) " prefix to the row's name, so every later
        // edit looks the row up by that text.
        pick("Bez luka");
        shown(order, "(P) Torta dana");
        edit(order, "(P) Torta dana", "Comment");
        // The second comment is typed rather than picked; it is the one that shows up on the
        // printed ticket.
        enter("Sa šlagom", R.string.add_label);
        edit(order, "(P) Torta dana", "Price");
        enter("5.555", android.R.string.ok);
        // 5.555 is shown as "5,56": rounded to two decimals and written with a decimal comma.
        shown(order, "5,56");
        edit(order, "(P) Torta dana", "Change quantity");
        enter("2", android.R.string.ok);
        // 11,12 is 2 × 5,56; with the unrounded 5.555 it would be 11,11, so the total is worked
        // out from the rounded price.
        shown(order, "11,12");
        edit(order, "(P) Torta dana", "Change quantity");
        enter("", android.R.string.ok);
        // An empty quantity is accepted and brings the row back to one piece, so the total falls
        // back to 5,56 and the row later shows 1,000.
        shown(order, "5,56");
        edit(order, "(P) Torta dana", "Course");
        pick("Desert");
        shown(order, "Desert");
        edit(order, "Kava", "Remove");
        // Removal asks for confirmation first; only after Yes does the coffee's row go away.
        answer(android.R.string.yes);
        // The remaining cells follow the header: course, total, quantity and name of the single
        // cake row.
        AppRun.await(() -> rows(order).equals(List.of("Total", "Qty", "Product", "Desert", "5,56", "1,000", "(P) Torta dana")));
        // Leaving the order tab sends the order, so the cake is printed once, with its course and
        // the typed comment on the line below it.
        order.onBackPressed();
        AppRun.await(() -> server.printed("KUHINJA").size() == 1);
        assertTrue(server.printed("KUHINJA").get(0), server.printed("KUHINJA").get(0).endsWith("1 x Torta dana [Desert]\n   Sa šlagom\n"));
    }
}
