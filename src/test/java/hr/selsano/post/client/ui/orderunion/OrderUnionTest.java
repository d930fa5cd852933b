package hr.selsano.post.client.ui.orderunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TableLayout;
import android.widget.TextView;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import posserver.PosServer;

@RunWith(RobolectricTestRunner.class)
public class OrderUnionTest {

    private PosServer server;
    private OrderUnionActivity union;

    @Before
    public void startServer() throws Exception {
        server = new PosServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private TableLayout rows() {
        return union.findViewById(R.id.order_union_table);
    }

    /** J30: orders of one price list are picked, previewed and joined into one. */
    @Test
    public void joinOrders() throws Exception {
        AppRun.seedOrder(server.url(), "1111", 1, "KAVA");
        AppRun.seedOrder(server.url(), "1111", 10, "PIVO");
        AppRun.seedOrder(server.url(), "1111", 2, "JUHA", "SOK");
        Activity working = AppRun.loginToWorkingScreen(server.url(), "1111");
        working.findViewById(R.id.order_union_button).performClick();
        union = (OrderUnionActivity) AppRun.next();
        AppRun.await(() -> rows().getChildCount() == 4);
        System.out.println("DBG " + AppRun.texts(union));

        rows().getChildAt(1).performClick();
        assertEquals(3, rows().getChildCount());
        union.findViewById(R.id.ok_button).performClick();
        assertTrue(AppRun.texts(AppRun.awaitDialog()).contains(union.getString(R.string.union_items_not_selected)));
        AppRun.press(union.getString(android.R.string.ok));

        rows().getChildAt(2).performLongClick();
        AppRun.pick(union.getString(R.string.context_menu_order_preview));
        AppRun.await(() -> org.robolectric.Shadows.shadowOf(union.getApplication()).peekNextStartedActivity() != null);
        Activity preview = AppRun.next();
        System.out.println("DBG " + AppRun.texts(preview));

        rows().getChildAt(2).performClick();
        System.out.println("DBG " + AppRun.texts(union));
        union.findViewById(R.id.ok_button).performClick();
        AppRun.press(union.getString(android.R.string.yes));
        AppRun.await(() -> union.getString(R.string.union_success).equals(ShadowToast.getTextOfLatestToast()));
        Activity list = AppRun.next();
        Activity order = AppRun.next();
        System.out.println("DBG " + list + AppRun.texts(order));
    }
}
