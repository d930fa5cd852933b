/*
 * Drives the order screen's product grid under Robolectric against a PosServer that
 * OrderScreens.server() supplies before each test and stops after it. Each UI test logs in through
 * AppRun with "1111", opens a new order on "1 - Sala", switches to the grid tab, taps groups and
 * products through the OrderScreens helpers, and waits on the footer text after each change. It
 * then switches to the order tab and compares every cell text of the products table, header cells
 * first, with one expected list in order. The last test builds products in memory and checks only
 * their names.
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

import android.app.Activity;
import android.widget.TextView;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;
import hr.selsano.post.client.util.LineItemTypes.RegularProductLineItem;
import hr.selsano.post.client.util.ProductTypes.ProductBuilder;
import hr.taltalix.pos.domain.commons.Product;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;

@RunWith(RobolectricTestRunner.class)
public class ProductGridTest {

    /**
     * Shared by setup and teardown, so each test gets its own server and leaves none running.
     */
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
     * Joins the last-added product text and the last-product button text with one space. With
     * "Kava" and "X 1.0" the result is "Kava X 1.0". After the last item is removed, the expected
     * pair is "..." and "x".
     */
    private static String footer(Activity grid) {
        return ((TextView) grid.findViewById(R.id.last_added_product_text_view)).getText() + " "
                + ((TextView) grid.findViewById(R.id.last_product_panel_button)).getText();
    }

    /** Groups in and up, a product, one with its required comment and side dish, one with a quantity, also after stepping back up; the footer shows the last. */
    @Test
    public void addItemsFromTheGrid() throws Exception {
        Activity tabs = newOrder(AppRun.loginToWorkingScreen(server.url(), "1111"), "1 - Sala");
        Activity grid = tab(tabs, OrderTabsActivity.PRODUCT_GRID_TAB_INDEX);
        click(grid, "Pića");
        click(grid, "Kava");
        // Waits on the footer through AppRun.await instead of reading it right after the click, so
        // the test does not depend on when the grid updates it.
        AppRun.await(() -> footer(grid).equals("Kava X 1.0"));
        // Tapping the open group again steps back up, the "up" of the description, which brings
        // Hrana into reach.
        click(grid, "Pića");
        click(grid, "Hrana");
        click(grid, "Biftek");
        // These two picks answer the product's required comment and side dish. Only "Grilano
        // povrće" is expected back in the order table, under "(P) Biftek".
        pick("Krvavo");
        pick("Grilano");
        AppRun.await(() -> footer(grid).equals("Biftek X 1.0"));
        shown(grid, "Juha dana").performLongClick();
        // The typed 2.0001 is expected to come back as 2.001 in the footer and as 2,001 in the
        // table.
        enter("2.0001", android.R.string.ok);
        AppRun.await(() -> footer(grid).equals("Juha dana X 2.001"));
        // Entering Deserti and tapping it again must return the group button to Hrana before the
        // soup is long-clicked a second time.
        click(grid, "Deserti");
        shown(grid, "Torta dana");
        click(grid, "Deserti");
        AppRun.await(() -> ((TextView) grid.findViewById(R.id.group_name_button)).getText().toString().equals("Hrana"));
        // This second entry is expected as its own row rather than merged into the first: 3 at
        // 4,00 each gives 12,00, beside 8,00 for the 2,001 row.
        shown(grid, "Juha dana").performLongClick();
        enter("3", android.R.string.ok);
        AppRun.await(() -> footer(grid).equals("Juha dana X 3.0"));
        Activity order = tab(tabs, OrderTabsActivity.ORDER_TAB_INDEX);
        // After the three header cells, each product row gives total, quantity and name. The
        // side-dish line carries a quantity but no total.
        assertEquals(List.of("Total", "Qty", "Product", "1,60", "1,000", "Kava", "24,00", "1,000", "(P) Biftek", "1,000",
                "*Grilano povrće", "8,00", "2,001", "Juha dana", "12,00", "3,000", "Juha dana"), AppRun.texts(order.findViewById(R.id.order_products_table)));
    }

    /** Info mode shows a product without adding it; the footer removes the last item; the course applies to what follows. */
    @Test
    public void infoModeFooterAndCourse() throws Exception {
        Activity tabs = newOrder(AppRun.loginToWorkingScreen(server.url(), "1111"), "1 - Sala");
        Activity grid = tab(tabs, OrderTabsActivity.PRODUCT_GRID_TAB_INDEX);
        click(grid, "Hrana");
        click(grid, "Juha dana");
        AppRun.await(() -> footer(grid).equals("Juha dana X 1.0"));
        // Long-clicking the last-added text enters info mode, so the next product tap only shows
        // Bečki odrezak and its price and adds nothing.
        grid.findViewById(R.id.last_added_product_text_view).performLongClick();
        click(grid, "Bečki odrezak");
        assertEquals("Info: Bečki odrezak", ((TextView) grid.findViewById(R.id.info_product_text_view)).getText().toString());
        assertEquals("12,50", ((TextView) grid.findViewById(R.id.info_product_price_text_view)).getText().toString());
        grid.findViewById(R.id.info_product_text_view).performLongClick();
        // The footer button with the quantity removes the last item once the question is answered
        // yes. The footer then reads "... x", and the first Juha dana is absent from the final
        // table.
        click(grid, "X 1.0");
        answer(android.R.string.yes);
        AppRun.await(() -> footer(grid).equals("... x"));
        // The chosen course shows on its button and heads the following product in the table, as
        // the "Glavno jelo" cell before Bečki odrezak shows.
        click(grid, "No course");
        pick("Glavno jelo");
        shown(grid, "Glavno jelo");
        click(grid, "Bečki odrezak");
        pick("Riža");
        AppRun.await(() -> footer(grid).equals("Bečki odrezak X 1.0"));
        grid.findViewById(R.id.group_name_button).performLongClick();
        shown(grid, "Meni");
        Activity order = tab(tabs, OrderTabsActivity.ORDER_TAB_INDEX);
        assertEquals(List.of("Total", "Qty", "Product", "Glavno jelo", "12,50", "1,000", "Bečki odrezak", "1,000", "*Riža"),
                AppRun.texts(order.findViewById(R.id.order_products_table)));
    }

    /** Prepaid products read the paycard first: a card top-up and a coffee paid from the card; an unknown card adds nothing. */
    @Test
    public void prepaidProductsReadTheCard() throws Exception {
        Activity tabs = newOrder(AppRun.loginToWorkingScreen(server.url(), "1111"), "1 - Sala");
        Activity grid = tab(tabs, OrderTabsActivity.PRODUCT_GRID_TAB_INDEX);
        click(grid, "Kava s kartice");
        // The first card text is one the server does not accept, so the failure message appears
        // and nothing is added. The final table holds only the two later items.
        OrderScreens.enterText(OrderScreens.dialog(), "%XX-9999?\n");
        OrderScreens.message(R.string.failed_to_add_item_to_order);
        click(grid, "Kava s kartice");
        OrderScreens.enterText(OrderScreens.dialog(), "%PC-1001?\n");
        AppRun.await(() -> footer(grid).equals("Kava s kartice X 1.0"));
        click(grid, "Nadoplata kartice 10");
        OrderScreens.enterText(OrderScreens.dialog(), "%PC-1001?\n");
        AppRun.await(() -> footer(grid).equals("Nadoplata kartice 10 X 1.0"));
        Activity order = tab(tabs, OrderTabsActivity.ORDER_TAB_INDEX);
        // The coffee paid from the card totals 0,00, while the card top-up is charged 10,00.
        assertEquals(List.of("Total", "Qty", "Product", "0,00", "1,000", "Kava s kartice", "10,00", "1,000", "Nadoplata kartice 10"),
                AppRun.texts(order.findViewById(R.id.order_products_table)));
    }

    /** A product made with ProductBuilder keeps the name it was given, and its line item shows it. */
    @Test
    public void builtProductsKeepTheirName() {
        // Needs no server or screen: each product type from ProductBuilder must keep the name
        // passed to setNaziv.
        Product pivo = ProductBuilder.create().setSifra("001").setNaziv("Pivo").createRegular();
        assertEquals("Pivo", new RegularProductLineItem(pivo).getName());
        assertEquals("Bon", ProductBuilder.create().setSifra("002").setNaziv("Bon").createPrepaidIn().getName());
        assertEquals("Bon", ProductBuilder.create().setSifra("003").setNaziv("Bon").createPrepaidOut().getName());
    }
}
