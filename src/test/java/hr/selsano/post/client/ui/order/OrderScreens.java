/*
 * Wraps a waiter's actions on the order screens into static helpers for Robolectric tests. server
 * starts a PosServer from a temporary copy of the data file with some POS parameters changed.
 * started, tab and newOrder reach the activities the app opens, and click, pick, answer and enter
 * act on views and dialogs found by their visible texts. Because screens change only after a
 * server answer, most helpers poll with AppRun.await and run the main looper after each action.
 * dialog() always means the newest showing dialog that is not a progress dialog.
 */
package hr.selsano.post.client.ui.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import posserver.PosServer;

/** Order screens as a waiter uses them: the tab host, taps on texts, picks in list dialogs. */
final class OrderScreens {

    /**
     * Only static helpers; no instances.
     */
    private OrderScreens() {
    }

    /** The POS server stand-in with some POS parameters changed, e.g. "graphicTablesEnabled", "false". */
    static PosServer server(String... parameters) throws Exception {
        // The data file is read relative to the working directory of the test run.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/pos-server-data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Parameters come in name, value pairs, and the value is parsed as JSON, so "false"
        // becomes a boolean; an odd count throws ArrayIndexOutOfBoundsException at parameters[i +
        // 1].
        for (int i = 0; i < parameters.length; i += 2) {
            data.getAsJsonObject("posParameters").add(parameters[i], JsonParser.parseString(parameters[i + 1]));
        }
        // Changes go into a temporary copy, so the data file itself stays the same for every test;
        // the copy is removed when the JVM exits.
        File file = File.createTempFile("pos-server-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return new PosServer(file).start();
    }

    /** The activity the program started last, once it has started one. */
    static Activity started() {
        // Waits until the app has queued a start, then clears the queue after taking it, so the
        // next call waits for a new start instead of returning the same one again.
        AppRun.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity activity = AppRun.next();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return activity;
    }

    /** Opens the tab as the user does and returns the tab's activity. */
    static Activity tab(Activity tabs, int index) {
        ((TabActivity) tabs).getTabHost().setCurrentTab(index);
        // Running the main looper lets the tab switch finish before the tab's current activity is
        // read.
        ShadowLooper.idleMainLooper();
        return ((TabActivity) tabs).getLocalActivityManager().getCurrentActivity();
    }

    /** From the working screen: New order, a table from the list; returns the order's tab host. */
    static Activity newOrder(Activity working, String table) {
        working.findViewById(R.id.new_order_button).performClick();
        // pick needs a list dialog, so this works only when tables are offered as a list, not
        // typed.
        pick(table);
        return started();
    }

    /**
     * Depth-first search for the first visible TextView whose whole text equals the given one; "3"
     * does not match "13". Returns null when there is none.
     */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        // The ViewGroup check sits in the loop condition, so a leaf view simply skips the loop.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the screen shows the text and returns its view. */
    static View shown(Activity activity, String text) {
        AppRun.await(() -> find(activity.getWindow().getDecorView(), text) != null);
        // find runs again after the wait to return the view itself; the await condition only
        // reports that it exists.
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Waits until the footer of the grid or search tab shows the product as the last one added. */
    static void added(Activity tab, String name) {
        TextView last = tab.findViewById(R.id.last_added_product_text_view);
        // The comparison is exact, so the wait passes only when the footer names this very
        // product.
        AppRun.await(() -> last.getText().toString().equals(name));
    }

    static void click(Activity activity, String text) {
        shown(activity, text).performClick();
        // Running the main looper lets the tap's posted work run before the caller's next step.
        ShadowLooper.idleMainLooper();
    }

    /** Taps the first row of the showing list dialog that contains the text. */
    static void pick(String text) {
        Dialog dialog = dialog();
        // Comment dialogs use their own comment_list_view; any other dialog is taken to be an
        // AlertDialog with a list, and a dialog that is neither throws ClassCastException.
        ListView list = dialog.findViewById(R.id.comment_list_view) != null
                ? (ListView) dialog.findViewById(R.id.comment_list_view) : ((AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // The match is "contains" and the first row wins, so pick("Hold") takes the first item
            // whose text contains Hold.
            if (list.getItemAtPosition(i).toString().contains(text)) {
                shadowOf(list).performItemClick(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // The error lists all the dialog's texts, so a failing pick shows what was offered.
        throw new AssertionError(text + " is not in " + AppRun.texts(dialog));
    }

    /** Waits for the last shown dialog that still shows, progress dialogs aside, and returns it. */
    static Dialog dialog() {
        // Polls until such a dialog shows, then looks it up again to return it.
        AppRun.await(() -> showing() != null);
        return showing();
    }

    private static Dialog showing() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the newest dialog back; progress dialogs are skipped because they show over
        // the real dialog while a server call runs.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Presses the button of the showing dialog that has the label (android.R.string.ok...). */
    static void answer(int label) {
        // The label resource is resolved to its text, so a button is matched by what it shows,
        // whichever of the three slots holds it.
        String text = RuntimeEnvironment.getApplication().getString(label);
        AlertDialog dialog = (AlertDialog) dialog();
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            // Hidden buttons are passed over even when their text matches.
            if (button != null && button.getVisibility() == View.VISIBLE && text.equals(button.getText().toString())) {
                button.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no " + text + " button on " + AppRun.texts(dialog));
    }

    /** Types into the showing dialog's text field and presses the button with the label. */
    static void enter(String text, int label) {
        enterText(dialog(), text);
        answer(label);
    }

    static void enterText(Dialog dialog, String text) {
        // Fills the first EditText found depth-first in the dialog; a dialog without one gives
        // null here and a NullPointerException.
        find(dialog.getWindow().getDecorView()).setText(text);
        ShadowLooper.idleMainLooper();
    }

    private static EditText find(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = find(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for a toast with the string. */
    static void toast(int text) {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        // Only the latest toast is compared, so a matching toast followed by another one does not
        // satisfy the wait.
        AppRun.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for a dialog that shows the text and closes it. */
    static void message(String text) {
        // dialog() is called on every poll, so the wait passes once the newest dialog contains the
        // text, and that same newest dialog is then dismissed.
        AppRun.await(() -> AppRun.texts(dialog()).toString().contains(text));
        dialog().dismiss();
    }

    static void message(int text) {
        // Resolves the string resource and waits for it as text.
        message(RuntimeEnvironment.getApplication().getString(text));
    }
}
