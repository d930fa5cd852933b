/*
 * Helpers the payment tests share to reach and drive the payment screens. server() notes how many
 * bytes the belt printer already holds and then starts the server with edited seed data. printed()
 * returns only the bytes added after that mark and moves the mark forward, so server() must run
 * first in each test. openOrder goes from the working screen through the order list to the tapped
 * order. The other helpers wait for a view or a started screen before they act or read.
 */
package hr.selsano.post.client.ui.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bixolon.android.library.BxlService;
import com.google.gson.JsonObject;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import posserver.PosServer;

/** Paying the orders seeded in the stand-in's data file, as a waiter does from the order list. */
final class PaymentScreens {

    /**
     * Count of printer bytes already handed out. It is static, so it is shared across tests in one
     * run, and server() resets it for each test.
     */
    private static int printedBefore;

    private PaymentScreens() {
    }

    /** The stand-in with its seeded data changed by the edit; the printer's output so far is set aside. */
    static PosServer server(Consumer<JsonObject> edit) throws Exception {
        // Taking the mark before the server starts keeps receipts from earlier tests out of
        // printed(). For example, with 120 bytes already on the printer, the next printed() starts
        // at byte 120.
        printedBefore = BxlService.printedOn(AppRun.PRINTER_ADDRESS).length;
        return AppRun.serverWith(edit);
    }

    static PosServer server() throws Exception {
        return server(data -> { });
    }

    /** Order list, tap on the open order with that total: its tabs, on the order tab. */
    static Activity openOrder(Activity working, String total) {
        working.findViewById(R.id.order_list_button).performClick();
        // The total is found as a text view in the list, and its parent view, the row, is the one
        // clicked on the next line.
        Activity list = OrderScreens.started();
        ((View) OrderScreens.shown(list, total).getParent()).performClick();
        return OrderScreens.started();
    }

    /**
     * Returns whichever tab activity is current. Right after openOrder, that is the order tab.
     */
    static Activity orderTab(Activity tabs) {
        return ((OrderTabsActivity) tabs).getLocalActivityManager().getCurrentActivity();
    }

    /** The simple name of the screen the program started last, once it has started one (not built). */
    static String startedScreen() {
        // The peek only waits and leaves the intent queued. The get on the next line takes it off
        // the queue, so a later call sees the next started screen.
        AppRun.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        String name = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getShortClassName();
        // A name such as ".ui.TipActivity" becomes "TipActivity". With no dot, lastIndexOf gives
        // -1 and the whole name is kept.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** A card passes the reader: its data, ended by a new line, in the card reader dialog. */
    static void swipe(String card) {
        // The card data is typed into the focused card reader dialog, and the newline ends the
        // read.
        AppRun.type(card + "\n");
    }

    /** Taps the button as a finger does: only when it shows and is enabled. */
    static void tap(Activity activity, int id) {
        View button = activity.findViewById(id);
        // Waiting here means a click never lands on a hidden or disabled button.
        AppRun.await(() -> button.isShown() && button.isEnabled());
        button.performClick();
        // Runs the work the click posted to the main thread before returning, so the caller sees
        // its effects.
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the belt printer got since the last look, once it got something. */
    static String printed() {
        AppRun.await(() -> BxlService.printedOn(AppRun.PRINTER_ADDRESS).length > printedBefore);
        byte[] all = BxlService.printedOn(AppRun.PRINTER_ADDRESS);
        // ISO-8859-1 maps each byte to one char, so the byte offset is also the char offset. For
        // example, with 300 bytes and a mark of 250, the result is the last 50 characters.
        String text = new String(all, printedBefore, all.length - printedBefore, StandardCharsets.ISO_8859_1);
        // Moving the mark makes the next call return only output printed after this one.
        printedBefore = all.length;
        return text;
    }
}
