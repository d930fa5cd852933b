/*
 * Robolectric tests of payments other than cash, made from an open order against a local POS
 * server. Most tests log in, open an order for a given total, press the total button on the Order
 * tab and pick a payment method. A card is then swiped, or read on the NFC screen, and the outcome
 * is checked by a toast, the printed receipt and the screen started next. Each test uses its own
 * server, which a test must set in the `server` field so that `stopServer` can stop it. Helpers
 * from `OrderScreens` and `PaymentScreens` carry the clicks, dialogs and server checks.
 */
package hr.selsano.post.client.ui.order;

import static hr.selsano.post.client.ui.order.OrderScreens.click;
import static hr.selsano.post.client.ui.order.OrderScreens.pick;
import static hr.selsano.post.client.ui.order.OrderScreens.started;
import static hr.selsano.post.client.ui.order.OrderScreens.toast;
import static hr.selsano.post.client.ui.order.PaymentScreens.openOrder;
import static hr.selsano.post.client.ui.order.PaymentScreens.orderTab;
import static hr.selsano.post.client.ui.order.PaymentScreens.printed;
import static hr.selsano.post.client.ui.order.PaymentScreens.startedScreen;
import static hr.selsano.post.client.ui.order.PaymentScreens.swipe;
import static hr.selsano.post.client.ui.order.PaymentScreens.tap;
import static hr.selsano.post.client.ui.order.PaymentScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;
import hr.selsano.post.client.ui.payments.MobilePaymentActivity;
import hr.selsano.post.client.util.PosPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import posserver.PosServer;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {

    private PosServer server;
    /**
     * Kept so a test can open a second order from the same working screen after the first payment.
     */
    private Activity working;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Order of steps: server, login, order, Order tab, total button, then the payment dialog;
     * `total` must use a comma decimal.
     */
    private Activity payFromOrderTab(String total, String payment) throws Exception {
        server = PaymentScreens.server();
        working = AppRun.loginToWorkingScreen(server.url(), "1111");
        Activity order = orderTab(openOrder(working, total));
        // The total button shows a dot decimal and the currency, e.g. "8,50" becomes "8.50 EUR".
        click(order, total.replace(',', '.') + " EUR");
        // Picks the payment method by its label in the dialog the total button opens.
        pick(payment);
        return order;
    }

    /** Bank card without a terminal; a customer picked and cleared again by a long press. */
    @Test
    public void cardPaymentWithoutTerminal() throws Exception {
        payFromOrderTab("8,50", "Kartica");
        Activity card = started();
        tap(card, R.id.select_customer_button);
        pick("Obrt Kvarner");
        assertEquals("Obrt Kvarner", text(card, R.id.customer_text_view));
        // A long press on the customer field clears the picked customer, so the receipt must carry
        // no customer line ("Kupac").
        card.findViewById(R.id.customer_text_view).performLongClick();
        tap(card, R.id.payment_ok_button);
        toast(R.string.order_paid_success);
        String receipt = printed();
        // The receipt is the assertion message, so a failure shows the whole printed text.
        assertTrue(receipt, receipt.contains("Kartica: 8.50") && !receipt.contains("Kupac"));
        assertEquals("TipActivity", startedScreen());
    }

    /** Paycard read by the card reader pays the whole order from the card's balance. */
    @Test
    public void paycardPayment() throws Exception {
        payFromOrderTab("8,50", "Paycard");
        // Without NFC the card number arrives as a reader swipe on the Order tab itself.
        swipe("PC-1001");
        toast(R.string.order_paid_success);
        String receipt = printed();
        assertTrue(receipt, receipt.contains("Paycard: 8.50") && receipt.contains("Kartica PC-1001"));
        assertEquals("WorkingScreenActivity", startedScreen());
    }

    /** A paycard payment on a device with NFC: the card is read on the mobile payment screen, which hands it back to the order tab. */
    @Test
    public void paycardReadOnTheNfcScreen() throws Exception {
        // These three settings report NFC hardware, the NFC system feature and an enabled adapter,
        // so the paycard payment opens `MobilePaymentActivity` instead of waiting for a swipe.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        payFromOrderTab("8,50", "Paycard");
        Activity reader = started();
        assertTrue(reader instanceof MobilePaymentActivity);
        ((TextView) reader.findViewById(R.id.payload_text_view)).setText("PC-1001\n");
        toast(R.string.order_paid_success);
        // The reader screen finishes itself once the payment succeeds, handing control back to the
        // Order tab.
        assertTrue(reader.isFinishing());
        assertTrue(printed().contains("Kartica PC-1001"));
    }

    /** Too little on the card (402): the card pays its balance, the rest goes through the payment list. */
    @Test
    public void paycardTopUp() throws Exception {
        Activity order = payFromOrderTab("8,50", "Paycard");
        // PC-2002 holds less than 8.50, so the server refuses the full amount and the app offers a
        // top-up.
        swipe("PC-2002");
        assertTrue(AppRun.texts(AppRun.awaitDialog()).contains(order.getString(R.string.info_message_nadoplata_needed)));
        OrderScreens.answer(android.R.string.yes);
        // Once the card has paid its balance, the payment list for the rest no longer offers
        // Paycard.
        assertFalse(AppRun.texts(AppRun.awaitDialog()).toString().contains("Paycard"));
        pick("Gotovina");
        Activity cash = started();
        // The remainder is the total less the card's balance: 8.50 − 3.00 = 5.50.
        assertEquals("5.50 EUR", text(cash, R.id.order_total_text_field));
        tap(cash, R.id.payment_ok_button);
        String receipt = printed();
        assertTrue(receipt, receipt.contains("Paycard: 3.00") && receipt.contains("Gotovina: 5.50") && receipt.contains("UKUPNO EUR: 8.50"));
    }

    /** Wristband and loyalty card pay the order through their own calls; a card that is no loyalty card is refused. */
    @Test
    public void wristbandAndLoyaltyPayments() throws Exception {
        Activity order = payFromOrderTab("8,50", "Narukvica");
        // The same card that is short as a paycard pays the full 8.50 as a wristband, because the
        // wristband payment goes through its own call.
        swipe("PC-2002");
        toast(R.string.order_paid_success);
        assertTrue(printed().contains("Narukvica: 8.50"));
        order = orderTab(openOrder(working, "4,00"));
        click(order, "4.00 EUR");
        // Answers No to the question the total button asks on this second order, which leads on to
        // the payment list.
        OrderScreens.answer(R.string.dialog_no_label);
        pick("Loyalty");
        swipe("PC-1001");
        // PC-1001 is a paycard but not a loyalty card, so the loyalty payment is refused with the
        // card-payment error; the test then retries with OPC-101.
        OrderScreens.message(R.string.error_card_payment);
        click(order, "4.00 EUR");
        OrderScreens.answer(R.string.dialog_no_label);
        pick("Loyalty");
        swipe("OPC-101");
        assertTrue(printed().contains("Loyalty: 4.00"));
    }

    /** The Flexi button charges a meal to the card, a long press asks how many; with no meals left the card is refused. */
    @Test
    public void flexiPension() throws Exception {
        server = PaymentScreens.server();
        working = AppRun.loginToWorkingScreen(server.url(), "1111");
        tap(working, R.id.flexi_pansion_button);
        swipe("PC-1001");
        toast(R.string.order_paid_success);
        // Clears the toast record, so the next check can only pass on a toast from the second
        // charge.
        ShadowToast.reset();
        working.findViewById(R.id.flexi_pansion_button).performLongClick();
        // A long press asks for a count; 4 charges four meals in one swipe.
        OrderScreens.enter("4", android.R.string.ok);
        swipe("PC-1001");
        toast(R.string.order_paid_success);
        tap(working, R.id.flexi_pansion_button);
        swipe("PC-1001");
        // After one meal and then four, a further charge on the same card is refused, so the
        // server's meal balance for it is used up.
        OrderScreens.message(R.string.error_card_payment);
    }

    /** A Worldline session left stored is cleared only with the vendor's temporary code: a wrong code is refused. */
    @Test
    public void stuckWorldlineSession() throws Exception {
        server = PaymentScreens.server();
        Activity tabs = openOrder(AppRun.loginToWorkingScreen(server.url(), "1111"), "8,50");
        Activity menu = OrderScreens.tab(tabs, OrderTabsActivity.MENU_TAB_INDEX);
        // With no session stored, the long press is not handled and returns false.
        assertFalse(menu.findViewById(R.id.payment_button).performLongClick());
        PosPreferences preferences = RoboGuice.getInjector(menu).getInstance(PosPreferences.class);
        preferences.setSessionId("1718000000000-1001-850-1-1-P");
        // With the session id in preferences, the long press is handled and asks for the code.
        assertTrue(menu.findViewById(R.id.payment_button).performLongClick());
        OrderScreens.enter("123456", android.R.string.ok);
        toast(R.string.password_conf_failed);
        // A refused code must leave the stored session id unchanged.
        assertEquals("1718000000000-1001-850-1-1-P", preferences.getSessionId());
    }
}
