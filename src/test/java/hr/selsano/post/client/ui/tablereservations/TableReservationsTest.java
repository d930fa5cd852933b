/*
 * Tests the table reservation list of POS 1 against a PosServer holding three reservations, two on
 * table 2 and one on table 10. The login in @Before leaves working on the working screen.
 * openReservations opens the list from there and waits for an exact child count that includes the
 * header row. Using a reservation opens an order, read back through GuestOrdersTest.openedOrder,
 * whose table and guest count come from that reservation.
 */
package hr.selsano.post.client.ui.tablereservations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TableLayout;
import android.widget.TextView;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;
import hr.selsano.post.client.ui.guestsorder.GuestOrdersTest;
import hr.taltalix.pos.domain.commons.Orders;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import posserver.PosServer;

/** Reservations of the stand-in for POS 1: 7001 Petra Marić and 7003 Ivo Lukić on table 2, 7002 Tomislav Kos on table 10. */
@RunWith(RobolectricTestRunner.class)
public class TableReservationsTest {

    private PosServer server;
    /**
     * The working screen after login; each openReservations call opens a fresh reservation list
     * from it.
     */
    private Activity working;

    @Before
    public void login() throws Exception {
        server = new PosServer().start();
        working = AppRun.loginToWorkingScreen(server.url(), "1111");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Activity openReservations(int rows) {
        working.findViewById(R.id.table_reservation_button).performClick();
        Activity reservations = AppRun.next();
        // rows counts the header too, e.g. 4 means three reservations.
        AppRun.await(() -> table(reservations).getChildCount() == rows);
        return reservations;
    }

    private static TableLayout table(Activity activity) {
        // The reservation list reuses the order_union_table id for its table.
        return activity.findViewById(R.id.order_union_table);
    }

    /** A reservation found by the filter is used and opens as an order on its table. */
    @Test
    public void useReservation() throws Exception {
        Activity reservations = openReservations(4);
        assertTrue(AppRun.texts(reservations).containsAll(List.of("2", "Petra Marić", "19:00", "21:00", "Ivo Lukić", "Tomislav Kos")));
        ((TextView) reservations.findViewById(R.id.order_list_filter)).setText("petra");
        ShadowLooper.idleMainLooper();
        assertEquals(2, table(reservations).getChildCount());
        table(reservations).getChildAt(1).performClick();
        assertTrue(AppRun.texts(AppRun.awaitDialog()).contains("Use the reservation of Petra Marić?"));
        AppRun.pressLabel("OK");
        Orders order = GuestOrdersTest.openedOrder();
        assertEquals(2L, (long) order.getTableNumber().getTable());
        // The opened order takes table 2 and four guests from the reservation.
        assertEquals(4L, (long) order.getNumberOfGuests());
    }

    /** A table reservation from the row menu: the preview, then a second reservation of a table now taken is confirmed and used. */
    @Test
    public void previewAndTakenTable() throws Exception {
        Activity reservations = openReservations(4);
        table(reservations).getChildAt(2).performLongClick();
        AppRun.choose("Preview");
        // Row 2's preview shows table 10, its time range and a guest name.
        assertTrue(AppRun.texts(AppRun.awaitDialog()).containsAll(List.of("10", "20:00 - 22:00", "Marko Babić")));
        AppRun.awaitDialog().dismiss();
        table(reservations).getChildAt(1).performLongClick();
        AppRun.choose("Use reservation");
        AppRun.pressLabel("OK");
        // Using row 1 opens its order on table 2, which occupies that table.
        GuestOrdersTest.openedOrder();

        // The used reservation is gone, so two rows and the header remain.
        reservations = openReservations(3);
        table(reservations).getChildAt(2).performClick();
        AppRun.pressLabel("OK");
        // The remaining table-2 reservation finds the table occupied and asks again before it is
        // used.
        assertTrue(AppRun.texts(AppRun.awaitDialog()).get(0).startsWith("Stol 2 je zauzet"));
        AppRun.pressLabel("OK");
        Orders order = GuestOrdersTest.openedOrder();
        assertEquals(2L, (long) order.getTableNumber().getTable());
        // The second order is also on table 2, with its reservation's three guests.
        assertEquals(3L, (long) order.getNumberOfGuests());
    }
}
