package hr.selsano.post.client.ui.guestsorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TableLayout;
import android.widget.TextView;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import posserver.PosServer;

@RunWith(RobolectricTestRunner.class)
public class GuestOrdersTest {

    private PosServer server;

    @Before
    public void startServer() throws Exception {
        server = new PosServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static TableLayout table(Activity activity, int rows) {
        TableLayout table = activity.findViewById(R.id.order_union_table);
        AppRun.await(() -> table.getChildCount() == rows);
        return table;
    }

    /** J39: a guest's room-service order is accepted and opens as a real order on its table. */
    @Test
    public void acceptGuestOrder() throws Exception {
        Activity working = AppRun.loginToWorkingScreen(server.url(), "1111");
        working.findViewById(R.id.guest_orders_button).performClick();
        Activity guestOrders = AppRun.next();
        TableLayout table = table(guestOrders, 4);
        System.out.println("GUEST " + AppRun.texts(guestOrders));
        ((TextView) guestOrders.findViewById(R.id.order_list_filter)).setText("9001");
        ShadowLooper.idleMainLooper();
        assertEquals(2, table.getChildCount());
        table.getChildAt(1).performClick();
        System.out.println("CONF " + AppRun.texts(AppRun.awaitDialog()));
        AppRun.pressLabel("OK");
        AppRun.await(() -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity order = AppRun.next();
        System.out.println("ORDER " + order.getClass() + AppRun.texts(order));
    }
}
