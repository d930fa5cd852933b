/*
 * Checks the tip screen in three situations: after a cash payment, from a receipt in the receipt
 * list, and before payment when the seed's posParameters enable tipPrePaymentEnabled. Helpers
 * chain the screens. started waits for the next queued activity, and payInCash reaches the cash
 * choice for the first order. tipForFirstReceipt opens the tip screen from the receipt menu, and
 * find locates percentage buttons by their text prefix. Printing is checked by noting the
 * printer's byte count before submitting and reading only the bytes after it, so earlier prints in
 * the same test do not match.
 */
package hr.selsano.post.client.ui.tip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bixolon.android.library.BxlService;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;
import hr.selsano.post.client.ui.order.OrderTabsActivity;
import hr.selsano.post.client.ui.orderslist.OrderListActivity;
import hr.selsano.post.client.ui.workingscreen.WorkingScreenActivity;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import posserver.PosServer;

@RunWith(RobolectricTestRunner.class)
public class TipTest {

    /**
     * Set by each test itself, since tipBeforePayment needs a server built from changed data.
     */
    private PosServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private static Activity started() {
        // Waits until the application has a started activity queued, so the caller never takes a
        // screen before it is launched.
        AppRun.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return AppRun.next();
    }

    /**
     * Searches depth-first from root for the first TextView whose text starts with text and
     * returns null when none does; callers click the result directly, so the text must be on
     * screen.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) {
            return root;
        }
        // The loop condition checks for ViewGroup on every pass, so a plain view ends the search
        // without iterating.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** From the order list: the first order paid in cash, as the waiter does from the order tab. */
    private Activity payInCash() throws Exception {
        Activity working = AppRun.loginToWorkingScreen(server.url(), "1111");
        working.findViewById(R.id.order_list_button).performClick();
        Activity list = started();
        // The 4 children are the header row and three orders.
        AppRun.await(() -> ((ViewGroup) list.findViewById(R.id.orders_table)).getChildCount() == 4);
        ((ViewGroup) list.findViewById(R.id.orders_table)).getChildAt(1).performClick();
        // The order opens inside OrderTabsActivity, and its current tab activity holds the total
        // view.
        Activity order = ((OrderTabsActivity) started()).getLocalActivityManager().getCurrentActivity();
        order.findViewById(R.id.order_total).performClick();
        AppRun.choose("G - Gotovina");
        // Returns the cash payment screen normally, but the tip screen when tipping comes before
        // payment.
        return started();
    }

    /** A tip after a payment: a percentage, then a rounded total; the tip slip is printed. */
    @Test
    public void tipAfterPayment() throws Exception {
        server = new PosServer().start();
        Activity cash = payInCash();
        cash.findViewById(R.id.payment_ok_button).performClick();
        Activity tip = started();
        assertTrue(tip instanceof TipActivity);
        // The suggested tip on the 8.50 total is awaited until it reads 0.43 EUR.
        AppRun.await(() -> "0.43 EUR".equals(text(tip, R.id.tip_amount)));
        assertEquals("8.50 EUR", text(tip, R.id.receipt_total));
        tip.onBackPressed();
        // Back does not finish the tip screen, so a tip has to be submitted to leave it.
        assertFalse(tip.isFinishing());
        find(tip.getWindow().getDecorView(), "10 %").performClick();
        // 10 % of 8.50 is 0.85, giving 8.50 + 0.85 = 9.35.
        assertEquals("9.35 EUR", text(tip, R.id.receipt_total_include_tip));

        tip.findViewById(R.id.round_button).performClick();
        // Rounding the total to 10 makes the tip 10.00 − 8.50 = 1.50.
        AppRun.type("10");
        AppRun.pressLabel(tip.getString(android.R.string.ok));
        AppRun.await(() -> "1.50 EUR".equals(text(tip, R.id.tip_amount)));
        assertEquals("10.00 EUR", text(tip, R.id.receipt_total_include_tip));
        // The bytes printed so far; only output after this offset is checked below.
        int before = BxlService.printedOn(AppRun.PRINTER_ADDRESS).length;
        tip.findViewById(R.id.submit_tip_button).performClick();
        assertTrue(AppRun.texts(AppRun.awaitDialog()).contains(tip.getString(R.string.tip_selected_value_message, "1.50", "EUR")));
        AppRun.pressLabel(tip.getString(android.R.string.yes));
        assertTrue(started() instanceof WorkingScreenActivity);
        // ISO-8859-1 maps each byte to one char, so the earlier byte count is also the right char
        // offset for substring.
        String printed = new String(BxlService.printedOn(AppRun.PRINTER_ADDRESS), StandardCharsets.ISO_8859_1).substring(before);
        // The tip slip is headed NAPOJNICA and pays the 1.50 tip in cash.
        assertTrue(printed, printed.contains("NAPOJNICA") && printed.contains("Gotovina: 1.50"));
    }

    /** Receipt list, long press on the first receipt, "Add tip": the tip screen for that receipt. */
    private static Activity tipForFirstReceipt(Activity working) {
        working.findViewById(R.id.receipt_list_button).performClick();
        Activity receipts = started();
        AppRun.await(() -> ((ViewGroup) receipts.findViewById(R.id.receipts_table)).getChildCount() > 1);
        ((ViewGroup) receipts.findViewById(R.id.receipts_table)).getChildAt(1).performLongClick();
        AppRun.choose(receipts.getString(R.string.add_tip_label));
        Activity tip = started();
        // Waits for the suggested tip of 0.36 EUR on the first receipt's 7.20 total.
        AppRun.await(() -> "0.36 EUR".equals(text(tip, R.id.tip_amount)));
        return tip;
    }

    /**
     * A tip from a receipt: a zero tip is not sent and leaves for the working screen; then a tip
     * paid by card, chosen with a long press on OK.
     */
    @Test
    public void tipFromReceipt() throws Exception {
        server = new PosServer().start();
        Activity tip = tipForFirstReceipt(AppRun.loginToWorkingScreen(server.url(), "1111"));
        assertEquals("7.20 EUR", text(tip, R.id.receipt_total));
        // iznos_button asks for a tip amount, and 0 sets the tip to zero.
        tip.findViewById(R.id.iznos_button).performClick();
        AppRun.type("0");
        AppRun.pressLabel(tip.getString(android.R.string.ok));
        AppRun.await(() -> "0.00 EUR".equals(text(tip, R.id.tip_amount)));
        // The zero tip is confirmed but not sent, and the screen goes back to the working screen.
        tip.findViewById(R.id.submit_tip_button).performClick();
        AppRun.pressLabel(tip.getString(android.R.string.yes));
        Activity working = started();
        assertTrue(working instanceof WorkingScreenActivity);

        Activity cardTip = tipForFirstReceipt(working);
        find(cardTip.getWindow().getDecorView(), "10 %").performClick();
        int before = BxlService.printedOn(AppRun.PRINTER_ADDRESS).length;
        // A long press on submit asks for the payment type instead of using cash.
        cardTip.findViewById(R.id.submit_tip_button).performLongClick();
        AppRun.choose("K - Kartica");
        AppRun.pressLabel(cardTip.getString(android.R.string.yes));
        assertTrue(started() instanceof WorkingScreenActivity);
        String printed = new String(BxlService.printedOn(AppRun.PRINTER_ADDRESS), StandardCharsets.ISO_8859_1).substring(before);
        // 10 % of 7.20 gives the 0.72 printed on the card tip slip.
        assertTrue(printed, printed.contains("NAPOJNICA") && printed.contains("Kartica: 0.72"));
    }

    /** A tip before a payment: the tip is chosen first and goes on the receipt of the cash payment. */
    @Test
    public void tipBeforePayment() throws Exception {
        // Enables tipping before payment in the seed's posParameters, so payInCash lands on the
        // tip screen first.
        server = AppRun.serverWith(data -> data.getAsJsonObject("posParameters").addProperty("tipPrePaymentEnabled", true));
        Activity tip = payInCash();
        assertTrue(tip instanceof TipActivity);
        AppRun.await(() -> "0.43 EUR".equals(text(tip, R.id.tip_amount)));
        // 15 % of 8.50 is 1.275, which is printed below as 1.28.
        find(tip.getWindow().getDecorView(), "15 %").performClick();
        tip.findViewById(R.id.submit_tip_button).performClick();
        AppRun.pressLabel(tip.getString(android.R.string.yes));
        Activity cash = started();
        // The cash screen shows the order's 8.50, not 8.50 plus the tip.
        assertEquals("8.50 EUR", text(cash, R.id.order_total_text_field));
        int before = BxlService.printedOn(AppRun.PRINTER_ADDRESS).length;
        cash.findViewById(R.id.payment_ok_button).performClick();
        assertTrue(started() instanceof OrderListActivity);
        String printed = new String(BxlService.printedOn(AppRun.PRINTER_ADDRESS), StandardCharsets.ISO_8859_1).substring(before);
        // The receipt carries both the cash payment of 8.50 and the chosen tip of 1.28.
        assertTrue(printed, printed.contains("Gotovina: 8.50") && printed.contains("Napojnica: 1.28"));
    }
}
