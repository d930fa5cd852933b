/*
 * Tests the long-press menu on the order list. openList logs in, opens the list and waits for the
 * seeded rows. menu long-presses a row and chooses an entry by its label. The dialogs are then
 * answered by label, and the rows, toasts, dialog texts and printer output are checked. The server
 * is started in each test, some with edited parameters, and stopped after.
 */
package hr.selsano.post.client.ui.orderslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bixolon.android.library.BxlService;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import posserver.PosServer;

/** The order list's long-press menu: cancel, table sharing, change waiter, pre-bill. */
@RunWith(RobolectricTestRunner.class)
public class OrderListMenuTest {

    private PosServer server;
    /**
     * Set by openList, or directly in menuShowsOnlyAllowedEntries, before any row is used.
     */
    private OrderListActivity list;

    @After
    public void stopServer() {
        server.stop();
    }

    private void openList(int rows) throws Exception {
        Activity working = AppRun.loginToWorkingScreen(server.url(), "1111");
        working.findViewById(R.id.order_list_button).performClick();
        list = (OrderListActivity) AppRun.next();
        awaitRows(rows);
    }

    private void awaitRows(int rows) {
        // Child 0 is the header row, so 3 orders make 4 children, and row index 1 is the first
        // order.
        AppRun.await(() -> list.getOrdersTableLayout().getChildCount() == rows + 1);
    }

    private void menu(int row, int entry) {
        list.getOrdersTableLayout().getChildAt(row).performLongClick();
        // Chooses the menu entry whose text equals the given string resource.
        AppRun.choose(list.getString(entry));
    }

    private String dialogText() {
        // Joins the dialog texts by newlines, so contains() can match any one of them.
        return String.join("\n", AppRun.texts(AppRun.awaitDialog()));
    }

    /**
     * Cancelling asks for confirmation, then for the mandatory remark; an empty one is
     * refused. The sent items of the cancelled order are cancelled in the kitchen with the remark.
     */
    @Test
    public void cancelOrderWithMandatoryRemark() throws Exception {
        // Makes the remark mandatory when an order is cancelled.
        server = AppRun.serverWith(data -> data.getAsJsonObject("posParameters").addProperty("obavezanUnosNapomeneKodStornaNarudzbi", true));
        openList(3);

        menu(1, R.string.context_menu_remove_order);
        assertTrue(dialogText().contains(list.getString(R.string.order_cancel_confirmation)));
        AppRun.pressLabel(list.getString(android.R.string.yes));
        // After yes, the remark dialog shows, listing "Krivo naručeno".
        assertTrue(dialogText().contains("Krivo naručeno"));
        // Adding with no remark typed gives the empty-remark error, and the order stays.
        AppRun.pressLabel(list.getString(R.string.add_label));
        assertTrue(dialogText().contains(list.getString(R.string.error_empty_remark)));
        AppRun.pressLabel(list.getString(android.R.string.ok));

        menu(1, R.string.context_menu_remove_order);
        AppRun.pressLabel(list.getString(android.R.string.yes));
        AppRun.type("Gost otišao");
        AppRun.pressLabel(list.getString(R.string.add_label));
        // Three rows become two once the cancellation succeeds.
        awaitRows(2);
        assertEquals(list.getString(R.string.order_cancel_success), ShadowToast.getTextOfLatestToast());
        assertFalse(AppRun.texts(list.getOrdersTableLayout()).contains("8,50"));
        // The kitchen printer gets the remark followed by the order and table line.
        assertTrue(server.printed("KUHINJA").toString(), server.printed("KUHINJA").get(0).contains("Gost otišao\nNarudžba 1, stol 10"));
    }

    /** Every waiter's orders on the row's table, with their totals. */
    @Test
    public void tableSharingOverview() throws Exception {
        server = new PosServer().start();
        // Seeds an order for another waiter on table 11. It is not in this waiter's list, so 3
        // rows remain.
        AppRun.seedOrder(server.url(), "2222", 11, "CAJ");
        openList(3);

        menu(2, R.string.context_menu_table_sharing);
        List<String> texts = AppRun.texts(AppRun.awaitDialog());
        // Per waiter, a name line followed by order number and total pairs. The first waiter has
        // orders 2 (4.00) and 3 (3.00), and the second has order 4 (2.20).
        assertEquals(List.of(list.getString(R.string.table_sharing_dialog_title, 11), "1 Ana Horvat", "2", "4.00 ", "3", "3.00 ",
                "2 Marko Babić", "4", "2.20 ", list.getString(android.R.string.ok)), texts);
    }

    /** The order goes to the waiter whose password is typed, so it leaves this waiter's list; no password is refused. */
    @Test
    public void changeWaiter() throws Exception {
        server = new PosServer().start();
        openList(3);

        menu(1, R.string.context_menu_change_waiter);
        // OK with no password typed is refused.
        AppRun.pressLabel(list.getString(android.R.string.ok));
        assertTrue(dialogText().contains(list.getString(R.string.error_change_waiter)));
        AppRun.pressLabel(list.getString(android.R.string.ok));

        menu(1, R.string.context_menu_change_waiter);
        // Hands the order to the waiter with this password. It leaves the list, so 3 rows drop to
        // 2.
        AppRun.type("2222");
        AppRun.pressLabel(list.getString(android.R.string.ok));
        awaitRows(2);
        assertEquals("Narudžba 1 predana konobaru Marko Babić", ShadowToast.getTextOfLatestToast());
    }

    /** The confirmed pre-bill is printed on the belt printer. */
    @Test
    public void printPrepayment() throws Exception {
        server = new PosServer().start();
        openList(3);
        // Printer byte count before the pre-bill, so that only the new output is checked.
        int before = BxlService.printedOn(AppRun.PRINTER_ADDRESS).length;

        menu(1, R.string.context_menu_prepayment_print);
        assertTrue(dialogText().contains(list.getString(R.string.prepayment_print_confirmation)));
        AppRun.pressLabel(list.getString(android.R.string.yes));
        AppRun.await(() -> BxlService.printedOn(AppRun.PRINTER_ADDRESS).length > before);
        // ISO-8859-1 gives one char per byte, so substring(before) skips exactly the bytes printed
        // earlier.
        String printed = new String(BxlService.printedOn(AppRun.PRINTER_ADDRESS), StandardCharsets.ISO_8859_1).substring(before);
        // 4.00 for the two coffees plus 4.50 for the soup gives the 8.50 total.
        assertTrue(printed, printed.contains("2 x Kava  4.00") && printed.contains("1 x Juha dana  4.50") && printed.contains("8.50"));
    }

    /** Entries the waiter may not use are left out: no storno right, no split or waiter change outside restricted mode. */
    @Test
    public void menuShowsOnlyAllowedEntries() throws Exception {
        // With restricted mode off and logged in with "2222", the menu shows only its title, edit,
        // table sharing, pre-bill and cancel.
        server = AppRun.serverWith(data -> data.getAsJsonObject("posParameters").addProperty("restrictedOrdersMode", false));
        Activity working = AppRun.loginToWorkingScreen(server.url(), "2222");
        working.findViewById(R.id.order_list_button).performClick();
        list = (OrderListActivity) AppRun.next();
        awaitRows(3);
        list.getOrdersTableLayout().getChildAt(1).performLongClick();
        assertEquals(List.of(list.getString(R.string.select_item), list.getString(R.string.context_menu_edit_order),
                list.getString(R.string.context_menu_table_sharing), list.getString(R.string.context_menu_prepayment_print),
                list.getString(android.R.string.cancel)), AppRun.texts(AppRun.awaitDialog()));
    }
}
