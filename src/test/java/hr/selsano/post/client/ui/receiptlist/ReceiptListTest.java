/*
 * Exercises the receipt list against a PosServer whose seed receipts are 101/1/1, paid in cash,
 * and 102/1/1, paid by card. Each test hands a started server to openReceipts, which stores it for
 * stopServer, logs in, opens the list and waits for a data row. Filtering, preview, duplicates,
 * payment changes and cancellation are driven through row clicks and long-press menus. Their
 * results are checked against the bytes that BxlService records for AppRun.PRINTER_ADDRESS,
 * decoded by printed. The last test instead stops the server after login and checks that each list
 * reports its failed fetch.
 */
package hr.selsano.post.client.ui.receiptlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bixolon.android.library.BxlService;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;
import hr.selsano.post.client.ui.orderslist.OrderListActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import posserver.PosServer;

/** Receipts of the stand-in's earlier shift: 101/1/1 cash 7.20, 102/1/1 card 8.00 with a 1.00 tip. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptListTest {

    /**
     * Assigned in openReceipts or in the test itself, so stopServer stops whichever server the
     * test started.
     */
    private PosServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private Activity openReceipts(PosServer server) throws Exception {
        this.server = server;
        Activity working = AppRun.loginToWorkingScreen(server.url(), "1111");
        working.findViewById(R.id.receipt_list_button).performClick();
        Activity receipts = AppRun.next();
        // More than one child means a data row has arrived beyond the header.
        AppRun.await(() -> table(receipts).getChildCount() > 1);
        return receipts;
    }

    private static TableLayout table(Activity receipts) {
        return receipts.findViewById(R.id.receipts_table);
    }

    /** Long-presses the receipt's row and picks the entry of its menu. */
    private static void menu(Activity receipts, int row, String entry) {
        table(receipts).getChildAt(row).performLongClick();
        AppRun.choose(entry);
    }

    private static String printed() {
        // Decodes the bytes BxlService reports for the printer address as UTF-8; the checks use
        // contains, so output around the expected text does not matter.
        return new String(BxlService.printedOn(AppRun.PRINTER_ADDRESS), StandardCharsets.UTF_8);
    }

    /** The list, the filter, a row's preview and a duplicate printed on the belt printer. */
    @Test
    public void listFilterPreviewAndDuplicate() throws Exception {
        Activity receipts = openReceipts(new PosServer().start());
        assertTrue(AppRun.texts(receipts).containsAll(List.of("101/1/1", "Gotovina", "7,20", "102/1/1", "Kartica", "8,00")));

        ((TextView) receipts.findViewById(R.id.receipt_list_filter)).setText("102");
        // Runs the main looper so the filter's pending work is done before rows are counted.
        ShadowLooper.idleMainLooper();
        // "102" leaves the header row and one matching receipt.
        assertEquals(2, table(receipts).getChildCount());
        table(receipts).getChildAt(1).performClick();
        assertTrue(String.join("\n", AppRun.texts(AppRun.awaitDialog())).contains("RAČUN 102/1/1"));
        AppRun.awaitDialog().dismiss();

        ((TextView) receipts.findViewById(R.id.receipt_list_filter)).setText("999");
        ShadowLooper.idleMainLooper();
        // "999" matches nothing, so only the header row stays.
        assertEquals(1, table(receipts).getChildCount());
        ((TextView) receipts.findViewById(R.id.receipt_list_filter)).setText("");
        ShadowLooper.idleMainLooper();
        // With the filter cleared, row 1 is again 101/1/1, whose duplicate repeats its cash line
        // of 7.20.
        menu(receipts, 1, "Duplicate");
        AppRun.await(() -> printed().contains("DUPLIKAT\nRA"));
        assertTrue(printed().contains("Gotovina: 7.20"));
    }

    /** The card receipt is changed to cash on the cash payment screen, printed, and the order list opens. */
    @Test
    public void changePaymentTypeToCash() throws Exception {
        Activity receipts = openReceipts(new PosServer().start());
        // Row 2 is the card receipt 102/1/1 for 8.00, which is changed here to cash.
        menu(receipts, 2, "Change payment");
        AppRun.choose("Gotovina");
        Activity cash = AppRun.next();
        cash.findViewById(R.id.payment_ok_button).performClick();
        AppRun.await(() -> printed().contains("Gotovina: 8.00"));
        // Waits for the order list to be queued once the payment is printed.
        AppRun.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(AppRun.next() instanceof OrderListActivity);
    }

    /** A receipt's payment changed to a paycard: the card is read; an unknown card is refused, a known one pays the receipt. */
    @Test
    public void changePaymentTypeToPaycard() throws Exception {
        Activity receipts = openReceipts(new PosServer().start());
        menu(receipts, 1, "Change payment");
        AppRun.choose("Paycard");
        // The card number is typed with a trailing newline; this first number is refused with a
        // failure dialog.
        AppRun.type("XX-0000\n");
        assertTrue(AppRun.texts(AppRun.awaitDialog()).contains("Card payment failed."));
        AppRun.awaitDialog().dismiss();
        menu(receipts, 1, "Change payment");
        AppRun.choose("Paycard");
        // The second card is accepted and pays the 7.20 of receipt 101/1/1 as Paycard.
        AppRun.type("PC-1001\n");
        AppRun.await(() -> printed().contains("Paycard: 7.20"));
    }

    /** The tipped receipt is cancelled with its tip and a listed remark; the storno prints and is listed. */
    @Test
    public void cancelReceiptWithTipAndRemark() throws Exception {
        Activity receipts = openReceipts(new PosServer().start());
        // Row 2 is 102/1/1, the card receipt with the 1.00 tip.
        menu(receipts, 2, "Cancel receipt");
        AppRun.pressLabel("OK");
        assertTrue(AppRun.texts(AppRun.awaitDialog()).contains("Cancel the tip too?"));
        AppRun.pressLabel("Yes");
        ListView remarks = AppRun.awaitDialog().findViewById(R.id.comment_list_view);
        // Picks the remark at list position 1 with id 1, after which the storno prints.
        remarks.performItemClick(null, 1, 1);
        AppRun.await(() -> printed().contains("102/1/1\nRA"));
        // The storno prints both the tip, negated to -1.00, and the picked remark.
        assertTrue(printed().contains("Napojnica: -1.00\nNapomena: Krivo naru"));
        // The storno's row, 1/1/1, appears in the list once the cancellation is done.
        AppRun.await(() -> AppRun.texts(receipts).contains("1/1/1"));
    }

    /**
     * Cancelling a receipt without the storno permission: the authorisation code is asked; an empty one is refused
     * on the device, a wrong one by the server, a manager's code cancels with a typed remark.
     */
    @Test
    public void cancelReceiptWithAuthorisationCode() throws Exception {
        Activity receipts = openReceipts(AppRun.serverWith(data -> {
            // Entry 0 of cashiers loses the storno permission and entry 1 keeps it, so cancelling
            // now asks for an authorisation code.
            permissions(data, 0).addProperty("receiptStornoEnabled", false);
            permissions(data, 1).addProperty("receiptStornoEnabled", true);
        }));
        menu(receipts, 1, "Cancel receipt");
        AppRun.pressLabel("OK");
        // The second OK submits an empty code, which is refused on the device.
        AppRun.pressLabel("OK");
        assertTrue(AppRun.texts(AppRun.awaitDialog()).contains("Nije unesena lozinka!"));
        AppRun.awaitDialog().dismiss();

        cancelWithCode(receipts, "9999");
        // A wrong code gets through to the server and is refused there.
        assertTrue(AppRun.texts(AppRun.awaitDialog()).contains("Cancelling the receipt failed."));
        AppRun.awaitDialog().dismiss();
        cancelWithCode(receipts, "2222");
        // The second code is accepted, and the typed remark prints on the storno of 101/1/1.
        AppRun.await(() -> printed().contains("Napomena: Gost odustao"));
        assertTrue(printed().contains("101/1/1\nRA"));
        AppRun.await(() -> AppRun.texts(receipts).contains("1/1/1"));
    }

    /** With the server gone, each list (receipts, guest orders, table reservations) says its fetch failed. */
    @Test
    public void listsReportAFailedFetch() throws Exception {
        server = new PosServer().start();
        Activity working = AppRun.loginToWorkingScreen(server.url(), "1111");
        // Stopped after login so that every list's fetch below fails.
        server.stop();
        // buttons and errors are parallel arrays: index i pairs a list with the message its failed
        // load shows, and the last two share one text.
        int[] buttons = {R.id.receipt_list_button, R.id.guest_orders_button, R.id.table_reservation_button};
        String[] errors = {"Loading receipts failed.", "Loading orders failed.", "Loading orders failed."};
        for (int i = 0; i < buttons.length; i++) {
            working.findViewById(buttons[i]).performClick();
            // Takes the opened list off the queue of started activities before its error dialog is
            // read.
            AppRun.next();
            assertTrue(AppRun.texts(AppRun.awaitDialog()).contains(errors[i]));
            AppRun.awaitDialog().dismiss();
        }
    }

    /**
     * Walks the cancel dialogs in order: confirm, type the code, confirm, type a remark and add
     * it.
     */
    private static void cancelWithCode(Activity receipts, String code) {
        menu(receipts, 1, "Cancel receipt");
        AppRun.pressLabel("OK");
        AppRun.type(code);
        AppRun.pressLabel("OK");
        AppRun.type("Gost odustao");
        AppRun.pressLabel("Add");
    }

    private static com.google.gson.JsonObject permissions(com.google.gson.JsonObject data, int cashier) {
        // Returns data.cashiers[cashier].permissions from the seed JSON, so a caller's edits go
        // straight into the data the server is built with.
        return data.getAsJsonArray("cashiers").get(cashier).getAsJsonObject().getAsJsonObject("permissions");
    }
}
