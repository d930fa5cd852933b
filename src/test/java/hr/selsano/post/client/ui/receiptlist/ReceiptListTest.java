package hr.selsano.post.client.ui.receiptlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bixolon.android.library.BxlService;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import posserver.PosServer;

@RunWith(RobolectricTestRunner.class)
public class ReceiptListTest {

    private PosServer server;

    @Before
    public void startServer() throws Exception {
        server = new PosServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Activity openReceipts() throws Exception {
        Activity working = AppRun.loginToWorkingScreen(server.url(), "1111");
        working.findViewById(R.id.receipt_list_button).performClick();
        Activity receipts = AppRun.next();
        TableLayout table = receipts.findViewById(R.id.receipts_table);
        AppRun.await(() -> table.getChildCount() > 1);
        return receipts;
    }

    /** Row i (0 = header) of the receipts table. */
    private static android.view.View row(Activity receipts, int i) {
        return ((TableLayout) receipts.findViewById(R.id.receipts_table)).getChildAt(i);
    }

    /** Picks the entry of the latest list dialog whose text holds the label. */
    static void choose(String label) {
        AlertDialog dialog = (AlertDialog) AppRun.awaitDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).contains(label)) {
                shadowOf(dialog).clickOnItem(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no " + label + " in " + AppRun.texts(dialog));
    }

    @Test
    public void listFilterPreviewAndDuplicate() throws Exception {
        Activity receipts = openReceipts();
        System.out.println("TEXTS " + AppRun.texts(receipts));
        assertTrue(AppRun.texts(receipts).containsAll(java.util.List.of("101/1/1", "Gotovina", "7,20", "102/1/1", "Kartica", "8,00")));

        ((TextView) receipts.findViewById(R.id.receipt_list_filter)).setText("102");
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((TableLayout) receipts.findViewById(R.id.receipts_table)).getChildCount());

        row(receipts, 1).performClick();
        AlertDialog preview = (AlertDialog) AppRun.awaitDialog();
        System.out.println("PREVIEW " + AppRun.texts(preview));
        assertTrue(String.join("\n", AppRun.texts(preview)).contains("RAČUN 102/1/1"));
        preview.dismiss();

        row(receipts, 1).performLongClick();
        choose("Duplicate");
        AppRun.await(() -> new String(BxlService.printedOn(AppRun.PRINTER_ADDRESS), StandardCharsets.ISO_8859_1).contains("DUPLIKAT"));
    }
}
