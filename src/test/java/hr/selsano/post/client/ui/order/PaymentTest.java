/*
 * End-to-end payment flows run under Robolectric. Each test starts a server through
 * PaymentScreens.server, sometimes with edited seed data, then logs in and opens a new or seeded
 * order. It then drives the payment screens by taps, list picks and dialog answers. It checks the
 * totals shown, the toasts, the receipt read from the belt printer and the screen started next.
 * The server is started inside each test rather than in a @Before because some tests edit the seed
 * data, and the @After stops it.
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
import static hr.selsano.post.client.ui.order.PaymentScreens.tap;
import static hr.selsano.post.client.ui.order.PaymentScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Assigned at the start of every test, either directly or through paymentParameters, and
     * stopped by stopServer.
     */
    private PosServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Payment: a new order with a coffee; tap its total, pick cash, a customer, OK; the receipt prints. */
    @Test
    public void payByCashWithCustomer() throws Exception {
        server = PaymentScreens.server();
        Activity tabs = OrderScreens.newOrder(AppRun.loginToWorkingScreen(server.url(), "1111"), "3 - Sala");
        Activity grid = OrderScreens.tab(tabs, OrderTabsActivity.PRODUCT_GRID_TAB_INDEX);
        click(grid, "Pića");
        click(grid, "Kava");
        OrderScreens.added(grid, "Kava");
        // Clicking the order's total on the order tab opens the list of payment types, where
        // "Gotovina" picks cash.
        click(OrderScreens.tab(tabs, OrderTabsActivity.ORDER_TAB_INDEX), "1.60 EUR");
        pick("Gotovina");
        Activity cash = started();
        assertEquals("1.60 EUR", text(cash, R.id.order_total_text_field));
        tap(cash, R.id.select_customer_button);
        pick("Turist");
        tap(cash, R.id.payment_ok_button);
        // The receipt is read only after the success toast shows.
        toast(R.string.order_paid_success);
        String receipt = printed();
        assertTrue(receipt, receipt.contains("1 x Kava  1.60") && receipt.contains("Gotovina: 1.60")
                && receipt.contains("Kupac: Turist d.o.o."));
        // A cash payment is followed by TipActivity. startedScreen takes that intent off the
        // queue.
        assertEquals("TipActivity", startedScreen());
    }

    /** A payment type the server marks preferred is taken without the list (menu tab, Payment). */
    @Test
    public void preferredPaymentWithoutTheList() throws Exception {
        // Flags the second entry of the seeded "payments" array with isPreffered. The test expects
        // that entry to be "Kartica", which Payment then opens without showing the list.
        server = PaymentScreens.server(data -> data.getAsJsonArray("payments").get(1).getAsJsonObject().addProperty("isPreffered", true));
        // The order list shows totals with a decimal comma ("8,50"), while the order tab shows
        // "8.50 EUR".
        Activity tabs = openOrder(AppRun.loginToWorkingScreen(server.url(), "1111"), "8,50");
        tap(OrderScreens.tab(tabs, OrderTabsActivity.MENU_TAB_INDEX), R.id.payment_button);
        Activity card = started();
        assertEquals("Kartica", text(card, R.id.payment_type_label));
    }

    /** Two orders of the waiter on the table: No pays this one; Yes joins them first, then pays. */
    @Test
    public void tableSharingJoinPrompt() throws Exception {
        server = PaymentScreens.server();
        Activity working = AppRun.loginToWorkingScreen(server.url(), "1111");
        Activity order = orderTab(openOrder(working, "4,00"));
        // The waiter has a second order on this table, so the first click on the total shows the
        // join message. Later clicks are answered: No pays this order alone, and Yes leads to
        // joining.
        click(order, "4.00 EUR");
        OrderScreens.message(R.string.chair_mode_union_dialog_message);
        click(order, "4.00 EUR");
        OrderScreens.answer(R.string.dialog_no_label);
        pick("Gotovina");
        assertEquals("4.00 EUR", text(started(), R.id.order_total_text_field));
        click(order, "4.00 EUR");
        OrderScreens.answer(R.string.dialog_yes_label);
        // On the union screen, the 4,00 and 3,00 orders are selected by clicking their parent
        // rows, then confirmed with OK.
        Activity union = started();
        ((View) OrderScreens.shown(union, "4,00").getParent()).performClick();
        ((View) OrderScreens.shown(union, "3,00").getParent()).performClick();
        tap(union, R.id.ok_button);
        OrderScreens.answer(android.R.string.ok);
        toast(R.string.union_success);
        pick("Gotovina");
        // The joined order is paid in full: 4.00 + 3.00 = 7.00.
        assertEquals("7.00 EUR", text(started(), R.id.order_total_text_field));
    }

    /** Long press on the total pays at once with what the server picks; from the menu tab after the join prompt; an empty order is refused. */
    @Test
    public void quickPayment() throws Exception {
        server = PaymentScreens.server();
        Activity working = AppRun.loginToWorkingScreen(server.url(), "1111");
        // A long press on the total pays at once with the type the server picks, cash here.
        OrderScreens.shown(orderTab(openOrder(working, "8,50")), "8.50 EUR").performLongClick();
        toast(R.string.order_paid_success);
        assertTrue(printed().contains("Gotovina: 8.50"));
        assertEquals("TipActivity", startedScreen());
        Activity tabs = openOrder(working, "4,00");
        // Quick payment from the menu tab hits the join prompt too, because a 3,00 order shares
        // the table. No pays only the 4.00 order.
        tap(OrderScreens.tab(tabs, OrderTabsActivity.MENU_TAB_INDEX), R.id.quick_payment_button);
        OrderScreens.answer(R.string.dialog_no_label);
        assertTrue(printed().contains("Gotovina: 4.00"));
        // Adds an order with no items on table 3, listed as "0,00".
        AppRun.seedOrder(server.url(), "1111", 3);
        OrderScreens.shown(orderTab(openOrder(working, "0,00")), "0.00 EUR").performLongClick();
        // Quick payment of an empty order is refused with this message, and nothing is printed.
        OrderScreens.message(R.string.error_quick_payment);
    }

    /** Part in cash, the rest by card from the combined payments; an amount over the total is refused. */
    @Test
    public void splitCashPayment() throws Exception {
        server = PaymentScreens.server();
        Activity order = orderTab(openOrder(AppRun.loginToWorkingScreen(server.url(), "1111"), "8,50"));
        click(order, "8.50 EUR");
        pick("Gotovina");
        Activity cash = started();
        ((TextView) cash.findViewById(R.id.primary_payment_total_field)).setText("9");
        // 9 is more than the 8.50 total, so OK shows the over-total error.
        tap(cash, R.id.payment_ok_button);
        OrderScreens.message(R.string.error_payment_amount_over_total);
        ((TextView) cash.findViewById(R.id.primary_payment_total_field)).setText("5");
        // 5 in cash is accepted as part of the payment. The rest, 8.50 − 5.00 = 3.50, is offered
        // for the card picked next.
        tap(cash, R.id.payment_ok_button);
        pick("Kartica");
        assertTrue(AppRun.texts(AppRun.awaitDialog()).contains("3.50 EUR"));
        OrderScreens.answer(android.R.string.ok);
        toast(R.string.order_paid_success);
        String receipt = printed();
        assertTrue(receipt, receipt.contains("Gotovina: 5.00") && receipt.contains("Kartica: 3.50"));
    }

    /** A cash payment the server refuses (an order with no items) shows the error, and OK can be tapped again. */
    @Test
    public void refusedCashPaymentCanBeRetried() throws Exception {
        server = PaymentScreens.server();
        Activity working = AppRun.loginToWorkingScreen(server.url(), "1111");
        AppRun.seedOrder(server.url(), "1111", 3);
        click(orderTab(openOrder(working, "0,00")), "0.00 EUR");
        pick("Gotovina");
        Activity cash = started();
        tap(cash, R.id.payment_ok_button);
        OrderScreens.message(R.string.error_cash_payment);
        // The second tap shows the same error. Since tap waits for the button to be enabled, this
        // also shows that OK is enabled again after a refusal.
        tap(cash, R.id.payment_ok_button);
        OrderScreens.message(R.string.error_cash_payment);
    }

    /**
     * Shared start of the discount tests: it assigns the server field, opens the 8,50 order and
     * taps Payment parameters on the menu tab. It returns the parameters screen.
     */
    private Activity paymentParameters() throws Exception {
        server = PaymentScreens.server();
        Activity tabs = openOrder(AppRun.loginToWorkingScreen(server.url(), "1111"), "8,50");
        tap(OrderScreens.tab(tabs, OrderTabsActivity.MENU_TAB_INDEX), R.id.payment_parameters_button);
        return started();
    }

    /** A 10 % discount that the server calculates, then paid in cash. */
    @Test
    public void discountThenPay() throws Exception {
        Activity parameters = paymentParameters();
        ((TextView) parameters.findViewById(R.id.iznos_popusta)).setText("10");
        // The first tap on naplata_button has the server calculate the result, and the second tap
        // pays.
        tap(parameters, R.id.naplata_button);
        // The server computes the discount: 10 % of 8.50 is 0.85, and 8.50 − 0.85 = 7.65. The
        // result arrives later, hence the wait.
        AppRun.await(() -> "7.65 EUR".equals(text(parameters, R.id.order_popust_total)));
        tap(parameters, R.id.naplata_button);
        pick("Gotovina");
        Activity cash = started();
        assertEquals("7.65 EUR", text(cash, R.id.order_total_text_field));
        tap(cash, R.id.payment_ok_button);
        String receipt = printed();
        assertTrue(receipt, receipt.contains("Popust: -0.85") && receipt.contains("UKUPNO EUR: 7.65"));
    }

    /** Discount and surcharge checks: a surcharge as an amount; a change of mode resets it; an empty value is zero; a discount over the total is refused. */
    @Test
    public void surchargeAndDiscountChecks() throws Exception {
        Activity parameters = paymentParameters();
        // Switches to surcharge and to amount mode, so the 2 typed next is added: 8.50 + 2 =
        // 10.50.
        tap(parameters, R.id.dodatak_button);
        tap(parameters, R.id.iznos_button);
        ((TextView) parameters.findViewById(R.id.iznos_popusta)).setText("2");
        tap(parameters, R.id.naplata_button);
        AppRun.await(() -> "10.50 EUR".equals(text(parameters, R.id.order_popust_total)));
        // After a calculation, the button's label changes from calculate to payment.
        assertEquals(parameters.getString(R.string.payment_button), text(parameters, R.id.naplata_button));
        // Going back to discount mode drops the surcharge. The total returns to 8.50 and the label
        // returns to calculate.
        tap(parameters, R.id.popust_button);
        assertEquals("8.50 EUR", text(parameters, R.id.order_popust_total));
        assertEquals(parameters.getString(R.string.calculate_label), text(parameters, R.id.naplata_button));
        ((TextView) parameters.findViewById(R.id.iznos_popusta)).setText("20");
        tap(parameters, R.id.naplata_button);
        // A 20 discount exceeds the 8.50 total. The refusal shows the error_card_payment message.
        OrderScreens.message(R.string.error_card_payment);
        ((TextView) parameters.findViewById(R.id.iznos_popusta)).setText("");
        // An empty value counts as zero: the total stays 8.50 and the button moves on to payment.
        tap(parameters, R.id.naplata_button);
        assertEquals("8.50 EUR", text(parameters, R.id.order_popust_total));
        assertEquals(parameters.getString(R.string.payment_button), text(parameters, R.id.naplata_button));
    }
}
