/*
 * Tests paying the seeded 8,50 order with room-type payments. Each opens the payment screen of the
 * named type, fills its fields by taps, picks, typed text or a card swipe, and finishes through
 * pay(). pay() checks the toast, the printed charge line and the return to the working screen.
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

import android.app.Activity;
import android.widget.TextView;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;

/** Payments charged to a hotel room, an agency, a company address, or a guest of the Opera or Protel hotel systems. */
@RunWith(RobolectricTestRunner.class)
public class RoomPaymentTest {

    private PosServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Picks the named type from the payment list for the 8,50 order and returns the screen that
     * type starts.
     */
    private Activity paymentScreen(String payment) throws Exception {
        server = PaymentScreens.server();
        Activity order = orderTab(openOrder(AppRun.loginToWorkingScreen(server.url(), "1111"), "8,50"));
        click(order, "8.50 EUR");
        pick(payment);
        return started();
    }

    /**
     * OK must be enabled before paying. These payments return to WorkingScreenActivity rather than
     * TipActivity, and OK stays disabled afterwards.
     */
    private static void pay(Activity screen, String charged) {
        assertTrue(screen.findViewById(R.id.payment_ok_button).isEnabled());
        tap(screen, R.id.payment_ok_button);
        toast(R.string.order_paid_success);
        String receipt = printed();
        assertTrue(receipt, receipt.contains(charged));
        assertEquals("WorkingScreenActivity", startedScreen());
        assertFalse(screen.findViewById(R.id.payment_ok_button).isEnabled());
    }

    /** Room charge: the first facility is preset; rooms searched by the typed text, then the guest of the room. */
    @Test
    public void guestPayment() throws Exception {
        Activity guest = paymentScreen("Na sobu");
        // The first facility is filled in asynchronously. OK stays disabled until a guest is
        // chosen.
        AppRun.await(() -> "Hotel Park".equals(text(guest, R.id.acc_facility_text_view)));
        assertFalse(guest.findViewById(R.id.payment_ok_button).isEnabled());
        ((TextView) guest.findViewById(R.id.room_text_view)).setText("9");
        tap(guest, R.id.select_room_button);
        // Room text "9" finds no rooms and shows the empty-list error. Text "10" then lists room
        // 101.
        OrderScreens.message(R.string.error_empty_response_list);
        ((TextView) guest.findViewById(R.id.room_text_view)).setText("10");
        tap(guest, R.id.select_room_button);
        pick("101 - Soba 101");
        tap(guest, R.id.select_guest_button);
        pick("Hans");
        pay(guest, "Soba 101: Hans M");
    }

    /** Agency of the first organisational unit, with an arrangement. */
    @Test
    public void agencyPayment() throws Exception {
        Activity agency = paymentScreen("Agencija");
        // The first organisational unit is preset, as with the facility above.
        AppRun.await(() -> "Hotel Park".equals(text(agency, R.id.organizational_unit_text_view)));
        tap(agency, R.id.select_agency_button);
        pick("Blue Sea");
        tap(agency, R.id.select_arrangement_button);
        pick("Puni pansion");
        pay(agency, "Blue Sea Travel, Puni pansion");
    }

    /** Company address of another organisational unit: its only address is taken at once. */
    @Test
    public void addressPayment() throws Exception {
        Activity address = paymentScreen("Na račun tvrtke");
        AppRun.await(() -> "Hotel Park".equals(text(address, R.id.organizational_unit_text_view)));
        tap(address, R.id.select_ou_button);
        pick("Kamp Uvala");
        tap(address, R.id.select_address_button);
        // The unit has only one address, so it is filled in without a pick.
        AppRun.await(() -> text(address, R.id.address_text_view).startsWith("Luka d.d."));
        pay(address, "Luka d.d.");
    }

    /** Opera guest found by the guest's card, the only hit taken at once; the guest locks the search. */
    @Test
    public void operaPayment() throws Exception {
        Activity opera = paymentScreen("Opera soba");
        tap(opera, R.id.select_ou_button);
        pick("Hotel Park");
        // Opens the card reader. The swiped card finds a single guest, whose room 101 is filled in
        // and whose guest button is disabled.
        tap(opera, R.id.payard_button);
        swipe("OPC-101");
        AppRun.await(() -> "101".equals(text(opera, R.id.room_text_view)));
        assertFalse(opera.findViewById(R.id.select_guest_button).isEnabled());
        assertEquals("Hotel Park", text(opera, R.id.organizational_unit_text_view));
        pay(opera, "Soba 101");
    }

    /** Protel guest searched by room: the only hit is filled in at once. */
    @Test
    public void protelPayment() throws Exception {
        Activity protel = paymentScreen("Protel soba");
        ((TextView) protel.findViewById(R.id.room_text_view)).setText("202");
        // Room 202 has one guest, so the guest field is filled without a list.
        tap(protel, R.id.select_guest_button);
        AppRun.await(() -> "Novak Petra".equals(text(protel, R.id.guest_text_view)));
        pay(protel, "Soba 202: Novak Petra");
    }
}
