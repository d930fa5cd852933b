/*
 * Checks hold mode, in which new items are kept from the kitchen printer until they are released.
 * The first test turns hold mode on in the grid, sets a course for each item, and adds a soup and
 * a main dish with a side. It then releases one course from the hold button and one item from the
 * order tab, reading the KUHINJA tickets after each release. The second test releases everything
 * from the search tab when nothing is held and expects a failure. Each test gets its own
 * PosServer, started before it and stopped after it.
 */
package hr.selsano.post.client.ui.order;

import static hr.selsano.post.client.ui.order.OrderScreens.click;
import static hr.selsano.post.client.ui.order.OrderScreens.newOrder;
import static hr.selsano.post.client.ui.order.OrderScreens.pick;
import static hr.selsano.post.client.ui.order.OrderScreens.shown;
import static hr.selsano.post.client.ui.order.OrderScreens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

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
public class HoldModeTest {

    private PosServer server;

    @Before
    public void startServer() throws Exception {
        server = OrderScreens.server();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Hold mode: items added in hold mode wait in the kitchen until their course, or the item itself, is released. */
    @Test
    public void holdItemsAndReleaseByCourse() throws Exception {
        Activity tabs = newOrder(AppRun.loginToWorkingScreen(server.url(), "1111"), "1 - Sala");
        Activity grid = tab(tabs, OrderTabsActivity.PRODUCT_GRID_TAB_INDEX);
        // The hold button's label shows the state; shown waits until it reads "(H) ON".
        click(grid, "(H) OFF");
        shown(grid, "(H) ON");
        // The course button opens a list of courses; after the pick it shows Predjelo, which is
        // why the next course change taps "Predjelo".
        click(grid, "No course");
        pick("Predjelo");
        click(grid, "Hrana");
        click(grid, "Juha dana");
        OrderScreens.added(grid, "Juha dana");
        click(grid, "Predjelo");
        pick("Glavno jelo");
        click(grid, "Bečki odrezak");
        // Bečki odrezak asks for a side dish; the Riža picked here is later printed under it as "+
        // 1 x Riža".
        pick("Riža");
        OrderScreens.added(grid, "Bečki odrezak");
        // Both items were added in hold mode, so nothing has been printed at KUHINJA yet.
        assertEquals(List.of(), server.printed("KUHINJA"));

        // A long press on the hold button offers a release by course; picking Predjelo should
        // print only the soup.
        grid.findViewById(R.id.hold_mode_button).performLongClick();
        pick("Predjelo");
        AppRun.await(() -> server.printed("KUHINJA").size() == 1);
        // The ticket itself is the assertion message, so a failure shows what was printed.
        assertTrue(server.printed("KUHINJA").get(0), server.printed("KUHINJA").get(0).endsWith("Ana Horvat\n1 x Juha dana [Predjelo]\n"));
        Activity order = tab(tabs, OrderTabsActivity.ORDER_TAB_INDEX);
        ((View) shown(order, "(H) Bečki odrezak").getParent()).performLongClick();
        pick("Hold");
        // Releasing the current item prints the main dish together with its side, both tagged with
        // the course chosen for them.
        pick("Current item");
        AppRun.await(() -> server.printed("KUHINJA").size() == 2);
        assertTrue(server.printed("KUHINJA").get(1),
                server.printed("KUHINJA").get(1).endsWith("1 x Bečki odrezak [Glavno jelo]\n   + 1 x Riža [Glavno jelo]\n"));
        // Once released, the row loses its "(H) " prefix.
        shown(order, "Bečki odrezak");
        tab(tabs, OrderTabsActivity.PRODUCT_GRID_TAB_INDEX);
        // The grid's button still reads "(H) ON" until it is tapped, which turns hold mode off.
        click(grid, "(H) ON");
        shown(grid, "(H) OFF");
    }

    /** Hold mode on the search tab: releasing with nothing held is refused by the server and reported. */
    @Test
    public void releaseWithNothingHeldFails() throws Exception {
        Activity tabs = newOrder(AppRun.loginToWorkingScreen(server.url(), "1111"), "1 - Sala");
        Activity search = tab(tabs, OrderTabsActivity.PRODUCT_FILTER_TAB_INDEX);
        // With nothing added to the order, a release of all items is refused, the failure dialog
        // is shown, and still nothing is printed.
        search.findViewById(R.id.hold_mode_button).performLongClick();
        pick("All items");
        OrderScreens.message(R.string.order_change_hold_mode_failure);
        assertEquals(List.of(), server.printed("KUHINJA"));
    }
}
