/*
 * Tests the product search tab. Typing a filter and pressing the button fills the products table
 * with price and name cells. A tap on a row adds one item, and a long press asks for a quantity.
 * An empty filter lists the whole price list, and a long press on the filter field empties the
 * table. The order tab's table is then checked.
 */
package hr.selsano.post.client.ui.order;

import static hr.selsano.post.client.ui.order.OrderScreens.enter;
import static hr.selsano.post.client.ui.order.OrderScreens.newOrder;
import static hr.selsano.post.client.ui.order.OrderScreens.tab;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;

@RunWith(RobolectricTestRunner.class)
public class ProductSearchTest {

    private PosServer server;

    @Before
    public void startServer() throws Exception {
        server = OrderScreens.server();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static List<String> rows(Activity search) {
        return AppRun.texts(search.findViewById(R.id.products_table));
    }

    /**
     * Finds the name's cell and returns its parent row, which is the view clicked.
     */
    private static View row(Activity search, String name) {
        return (View) OrderScreens.find(search.findViewById(R.id.products_table), name).getParent();
    }

    /** Search by name, tap adds one, long press adds a quantity; an empty search lists the whole price list. */
    @Test
    public void addItemsByNameSearch() throws Exception {
        Activity tabs = newOrder(AppRun.loginToWorkingScreen(server.url(), "1111"), "10 - Terasa");
        Activity search = tab(tabs, OrderTabsActivity.PRODUCT_FILTER_TAB_INDEX);
        ((TextView) search.findViewById(R.id.products_filter_text_view)).setText("kava");
        search.findViewById(R.id.product_filter_button).performClick();
        // "kava" matches one product, giving two cells: price and name.
        AppRun.await(() -> rows(search).equals(List.of("2,00", "Kava")));
        row(search, "Kava").performClick();
        TextView last = search.findViewById(R.id.last_added_product_text_view);
        AppRun.await(() -> last.getText().toString().equals("Kava"));
        ((TextView) search.findViewById(R.id.products_filter_text_view)).setText("");
        search.findViewById(R.id.product_filter_button).performClick();
        // 16 cells means 8 products, at two cells per row.
        AppRun.await(() -> rows(search).size() == 16);
        row(search, "Pivo 0,5").performLongClick();
        enter("3", android.R.string.ok);
        AppRun.await(() -> last.getText().toString().equals("Pivo 0,5"));
        assertEquals("X 3.0", ((TextView) search.findViewById(R.id.last_product_panel_button)).getText().toString());
        // A long press on the filter field clears the table, so no cells remain.
        search.findViewById(R.id.products_filter_text_view).performLongClick();
        assertEquals(List.of(), rows(search));
        Activity order = tab(tabs, OrderTabsActivity.ORDER_TAB_INDEX);
        // Pivo 0,5 at 4,00 each: 3 × 4,00 = 12,00.
        assertEquals(List.of("Total", "Qty", "Product", "2,00", "1,000", "Kava", "12,00", "3,000", "Pivo 0,5"),
                AppRun.texts(order.findViewById(R.id.order_products_table)));
    }
}
