/*
 * Checks the paycard reader flows. The reader is a dialog with a text field, and a swipe is typed
 * into it with a trailing newline. The first test reads card info from the working screen and
 * checks the info dialog's texts. It then tries an unknown card from an order's menu tab and
 * expects an error. The second test applies a card's price list to an order, choosing the remark
 * that price list needs, and checks the repriced total. Each test starts and stops its own
 * PosServer.
 */
package hr.selsano.post.client.ui.order;

import static hr.selsano.post.client.ui.order.OrderScreens.click;
import static hr.selsano.post.client.ui.order.OrderScreens.newOrder;
import static hr.selsano.post.client.ui.order.OrderScreens.pick;
import static hr.selsano.post.client.ui.order.OrderScreens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import java.util.List;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;

@RunWith(RobolectricTestRunner.class)
public class PaycardTest {

    private PosServer server;

    @Before
    public void startServer() throws Exception {
        server = OrderScreens.server();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Swipes the card on the keyboard-emulating reader: its dialog gets the track data and a newline. */
    private static void swipe(String track) {
        Dialog reader = OrderScreens.dialog();
        // enterText sets the track and the newline in a single setText call, so the dialog gets
        // the whole swipe in one change.
        OrderScreens.enterText(reader, track + "\n");
    }

    /** The working screen's paycard info shows the card holder, balance and price lists; an unknown card is reported. */
    @Test
    public void paycardInfo() throws Exception {
        Activity working = AppRun.loginToWorkingScreen(server.url(), "1111");
        working.findViewById(R.id.paycard_info_button).performClick();
        swipe("%PC-1001?");
        // The reader dialog comes first and the info dialog only after the server answers, so the
        // test waits for the holder's name before comparing.
        AppRun.await(() -> AppRun.texts(OrderScreens.dialog()).contains("Ivan Perić"));
        // The full text list of the info dialog, in view order from its title through the field
        // labels and values to the OK button.
        assertEquals(List.of("50.00 - PAYCARD", "Paycard", "Customer", "Ivan Perić", "Discount", "10", "Price list 1",
                "ZAP - Zaposlenici", "Price list 2", "-", "Guest Ivan Perić", "OK"), AppRun.texts(OrderScreens.dialog()));
        OrderScreens.dialog().dismiss();
        Activity menu = tab(newOrder(working, "1 - Sala"), OrderTabsActivity.MENU_TAB_INDEX);
        menu.findViewById(R.id.paycard_info_button).performClick();
        swipe("%XX-9999?");
        // A card the server does not know ends in the paycard info error dialog, which message
        // dismisses.
        OrderScreens.message(R.string.error_paycard_info);
    }

    /** The card's price list (one that needs a remark) is put on the order, repricing its items. */
    @Test
    public void cardPriceList() throws Exception {
        Activity tabs = newOrder(AppRun.loginToWorkingScreen(server.url(), "1111"), "1 - Sala");
        Activity grid = tab(tabs, OrderTabsActivity.PRODUCT_GRID_TAB_INDEX);
        click(grid, "Kava");
        OrderScreens.added(grid, "Kava");
        Activity menu = tab(tabs, OrderTabsActivity.MENU_TAB_INDEX);
        menu.findViewById(R.id.card_pricelist_button).performClick();
        swipe(";PC-2002=?");
        // The card offers its price list in a list, and Zaposlenici then asks for a remark, as it
        // does when chosen from the header.
        pick("Zaposlenici");
        pick("Službeni obrok");
        AppRun.await(() -> ((TextView) menu.findViewById(R.id.price_list_text_view)).getText().toString().equals("Zaposlenici"));
        // The coffee is repriced to 0.80 EUR, the same total the header test gets when it picks
        // this price list by hand.
        assertEquals("0.80 EUR", ((TextView) menu.findViewById(R.id.order_total)).getText().toString());
    }
}
