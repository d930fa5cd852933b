/*
 * Checks how an order is finished, driving the order screens under Robolectric against a local
 * PosServer. Each test logs in through AppRun and opens an order on a table with OrderScreens. It
 * then acts on the grid and menu tabs and checks three things: the next activity started, the
 * toasts and dialogs, and what the server recorded as printed for each printer id. startServer
 * builds a fresh server before every test and stopServer stops it after, so printed tickets never
 * carry over from one test to the next.
 */
package hr.selsano.post.client.ui.order;

import static hr.selsano.post.client.ui.order.OrderScreens.answer;
import static hr.selsano.post.client.ui.order.OrderScreens.click;
import static hr.selsano.post.client.ui.order.OrderScreens.newOrder;
import static hr.selsano.post.client.ui.order.OrderScreens.started;
import static hr.selsano.post.client.ui.order.OrderScreens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;
import hr.selsano.post.client.ui.orderslist.OrderListActivity;
import hr.selsano.post.client.ui.workingscreen.WorkingScreenActivity;
import hr.selsano.post.client.util.UserContext;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;
import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class FinishOrderTest {

    /**
     * Reassigned by startServer before every test, so each test starts with an empty print
     * history.
     */
    private PosServer server;

    @Before
    public void startServer() throws Exception {
        server = OrderScreens.server();
    }

    @After
    public void stopServer() {
        // Runs after a failed test as well, so every server started in startServer is stopped.
        server.stop();
    }

    /** What the server printed at a preparation place, with the order's number as N. */
    private String ticketsOn(String printerId) {
        // Replacing the digits keeps the expected strings fixed whatever number the order gets,
        // e.g. "Narudžba 17, stol 2" becomes "Narudžba N, stol 2"; the list's toString supplies
        // the surrounding brackets seen in the assertions.
        return server.printed(printerId).toString().replaceAll("Narudžba \\d+,", "Narudžba N,");
    }

    /** The menu tab's Send sends the new items, one ticket per preparation place, and goes to the order list. */
    @Test
    public void finishSendsTicketsToBarAndKitchen() throws Exception {
        Activity tabs = newOrder(AppRun.loginToWorkingScreen(server.url(), "1111"), "2 - Sala");
        Activity grid = tab(tabs, OrderTabsActivity.PRODUCT_GRID_TAB_INDEX);
        click(grid, "Kava");
        // Waiting for the footer to name Kava makes sure the first item is taken before the taps
        // move into the Hrana group.
        OrderScreens.added(grid, "Kava");
        click(grid, "Hrana");
        click(grid, "Juha dana");
        OrderScreens.added(grid, "Juha dana");
        Activity menu = tab(tabs, OrderTabsActivity.MENU_TAB_INDEX);
        // Send is pressed on the menu tab, not the grid; the success toast and the order list are
        // then awaited before the printed tickets are read.
        menu.findViewById(R.id.finish_order_button).performClick();
        OrderScreens.toast(R.string.finish_order_success);
        assertTrue(started() instanceof OrderListActivity);
        // Each printer id gets exactly one ticket, and it holds only its own item: Kava at SANK,
        // Juha dana at KUHINJA.
        assertEquals("[NARUDŽBA\nNarudžba N, stol 2\nKonobar: Ana Horvat\n1 x Kava\n]", ticketsOn("SANK"));
        assertEquals("[NARUDŽBA\nNarudžba N, stol 2\nKonobar: Ana Horvat\n1 x Juha dana\n]", ticketsOn("KUHINJA"));
    }

    /** Back on the grid closes an empty order; sending it again fails; the forced finish only leaves locally. */
    @Test
    public void finishFailureAndForcedFinish() throws Exception {
        Activity tabs = newOrder(AppRun.loginToWorkingScreen(server.url(), "1111"), "3 - Sala");
        // Back on the grid of an order with no items finishes it at once, as the success toast and
        // the order list show.
        tab(tabs, OrderTabsActivity.PRODUCT_GRID_TAB_INDEX).onBackPressed();
        OrderScreens.toast(R.string.finish_order_success);
        assertTrue(started() instanceof OrderListActivity);
        Activity menu = tab(tabs, OrderTabsActivity.MENU_TAB_INDEX);
        // The order is already finished, so a second Send is expected to fail; message waits for
        // the failure dialog and dismisses it.
        menu.findViewById(R.id.finish_order_button).performClick();
        OrderScreens.message(R.string.finish_order_failure);
        // A long press on Send offers the forced finish; the test first checks that the
        // confirmation dialog shows the forced-finish text.
        menu.findViewById(R.id.finish_order_button).performLongClick();
        assertTrue(AppRun.texts(OrderScreens.dialog()).contains(menu.getString(R.string.finish_order_forced_message)));
        answer(android.R.string.yes);
        assertTrue(started() instanceof WorkingScreenActivity);
        // After the forced finish the test expects the UserContext taken from the menu's injector
        // to hold no login, and the working screen to have started.
        assertNull(RoboGuice.getInjector(menu).getInstance(UserContext.class).getCurrentUserLogin());
    }
}
