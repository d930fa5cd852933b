package hr.selsano.post.client.ui.orderslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TableLayout;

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
        AppRun.await(() -> list.getOrdersTableLayout().getChildCount() == rows + 1);
    }

    private void menu(int row, int entry) {
        list.getOrdersTableLayout().getChildAt(row).performLongClick();
        AppRun.pick(list.getString(entry));
    }

    private String dialogText() {
        return String.join("\n", AppRun.texts(AppRun.awaitDialog()));
    }

    /** J32: cancelling asks for confirmation, then for the mandatory remark; an empty one is refused. */
    @Test
    public void cancelOrderWithMandatoryRemark() throws Exception {
        server = AppRun.serverWith(data -> data.getAsJsonObject("posParameters").addProperty("obavezanUnosNapomeneKodStornaNarudzbi", true));
        AppRun.seedOrder(server.url(), "1111", 3, "KAVA");
        AppRun.seedOrder(server.url(), "1111", 2, "CAJ");
        openList(2);

        menu(1, R.string.context_menu_remove_order);
        assertTrue(dialogText().contains(list.getString(R.string.order_cancel_confirmation)));
        AppRun.press(list.getString(android.R.string.yes));
        assertTrue(dialogText().contains("Krivo naručeno"));
        AppRun.press(list.getString(R.string.add_label));
        assertTrue(dialogText().contains(list.getString(R.string.error_empty_remark)));
        AppRun.press(list.getString(android.R.string.ok));

        menu(1, R.string.context_menu_remove_order);
        AppRun.press(list.getString(android.R.string.yes));
        AppRun.type(AppRun.awaitDialog().getWindow().getDecorView(), "Gost otišao");
        AppRun.press(list.getString(R.string.add_label));
        awaitRows(1);
        assertEquals(list.getString(R.string.order_cancel_success), ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.texts(list).contains("2"));
    }

    /** J33: every waiter's orders on the row's table, with their totals. */
    @Test
    public void tableSharingOverview() throws Exception {
        server = new PosServer().start();
        AppRun.seedOrder(server.url(), "1111", 3, "KAVA", "KAVA");
        AppRun.seedOrder(server.url(), "2222", 3, "PIVO");
        openList(1);

        menu(1, R.string.context_menu_table_sharing);
        List<String> texts = AppRun.texts(AppRun.awaitDialog());
        assertTrue(texts.toString(), texts.containsAll(List.of(list.getString(R.string.table_sharing_dialog_title, 3),
                "1 Ana Horvat", "2 Marko Babić")));
        assertTrue(texts.toString(), texts.toString().contains("3.20") && texts.toString().contains("3.50"));
    }

    /** J34: the order goes to the waiter whose password is typed, so it leaves this waiter's list. */
    @Test
    public void changeWaiter() throws Exception {
        server = new PosServer().start();
        AppRun.seedOrder(server.url(), "1111", 3, "KAVA");
        AppRun.seedOrder(server.url(), "1111", 2, "CAJ");
        openList(2);

        menu(1, R.string.context_menu_change_waiter);
        AppRun.press(list.getString(android.R.string.ok));
        assertTrue(dialogText().contains(list.getString(R.string.error_change_waiter)));
        AppRun.press(list.getString(android.R.string.ok));

        menu(1, R.string.context_menu_change_waiter);
        AppRun.type(AppRun.awaitDialog().getWindow().getDecorView(), "2222");
        AppRun.press(list.getString(android.R.string.ok));
        awaitRows(1);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Marko Babić"));
    }

    /** J35: the confirmed pre-bill is printed on the belt printer. */
    @Test
    public void printPrepayment() throws Exception {
        server = new PosServer().start();
        AppRun.seedOrder(server.url(), "1111", 3, "KAVA", "JUHA");
        openList(1);
        int before = BxlService.printedOn(AppRun.PRINTER_ADDRESS).length;

        menu(1, R.string.context_menu_prepayment_print);
        assertTrue(dialogText().contains(list.getString(R.string.prepayment_print_confirmation)));
        AppRun.press(list.getString(android.R.string.yes));
        AppRun.await(() -> BxlService.printedOn(AppRun.PRINTER_ADDRESS).length > before);
        String printed = new String(BxlService.printedOn(AppRun.PRINTER_ADDRESS), StandardCharsets.ISO_8859_1).substring(before);
        assertTrue(printed, printed.contains("PREDRA") && printed.contains("Juha dana") && printed.contains("5.60"));
    }
}
