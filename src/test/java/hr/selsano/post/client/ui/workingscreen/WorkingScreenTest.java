/*
 * Drives the working screen end to end under Robolectric against a local PosServer. Each test
 * first calls login, which records the server, the working activity, the user's auth header and
 * how many bytes the belt printer already holds. The test then clicks buttons and follows the
 * dialogs and activities they open. The helpers pick, nextDialog, printed and startedNext turn the
 * asynchronous UI into awaited steps. stopServer calls server.stop() after every test without a
 * check, so every test must call login before anything else. Assertions check both the screen and
 * what the server recorded, such as printed tickets and session status.
 */
package hr.selsano.post.client.ui.workingscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bixolon.android.library.BxlService;
import com.google.gson.JsonArray;
import com.google.inject.Injector;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.NotificationService;
import hr.selsano.post.client.PostService;
import hr.selsano.post.client.R;
import hr.selsano.post.client.ui.error.ErrorActivity;
import hr.selsano.post.client.ui.login.LoginActivity;
import hr.selsano.post.client.ui.login.LoginTest;
import hr.selsano.post.client.ui.printjobs.PrintJobsActivity;
import hr.selsano.post.client.util.ActionBarMenuList.ActionBarMenuHelper;
import hr.selsano.post.client.util.PosPreferences;
import hr.selsano.post.client.util.UserContext;
import hr.selsano.post.client.util.print.Printer;
import hr.selsano.post.client.util.print.spooler.PrintSpooler;
import hr.taltalix.pos.domain.commons.Message;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import posserver.PosServer;
import roboguice.RoboGuice;

/** The working screen's own functions: message, shift report, print jobs, logout, error details. */
@RunWith(RobolectricTestRunner.class)
public class WorkingScreenTest {

    /**
     * Set by login and stopped by stopServer, so each test has its own server instance.
     */
    private PosServer server;
    private Activity working;
    /**
     * Header of the logged-in session, kept so tests can later ask the server, through
     * LoginTest.status, whether that session is still open.
     */
    private String auth;
    /**
     * Bytes already on the printer address at login. printed() cuts them off so assertions see
     * only this test's output: if 120 bytes existed and 40 more arrive, printed() returns just the
     * last 40 characters.
     */
    private int printedBefore;

    private void login(PosServer posServer) throws Exception {
        server = posServer;
        working = AppRun.loginToWorkingScreen(server.url(), "1111");
        auth = RoboGuice.getInjector(working).getInstance(PosPreferences.class).getUserAuthHeader().get();
        printedBefore = BxlService.printedOn(AppRun.PRINTER_ADDRESS).length;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps the row of the list dialog showing the given text. */
    private static void pick(Dialog dialog, String text) {
        // Matches rows by their toString text rather than by position, so tests do not depend on
        // list order. If no row matches, the AssertionError lists all the dialog's texts to help
        // diagnose the failure.
        ListView list = dialog.findViewById(R.id.comment_list_view);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(text)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(text + " not in " + AppRun.texts(dialog));
    }

    private static Dialog nextDialog(Dialog previous) {
        // Waits until awaitDialog returns an object other than previous, compared by identity.
        // This keeps a step from acting on the dialog that is still showing from the step before.
        AppRun.await(() -> AppRun.awaitDialog() != previous);
        return AppRun.awaitDialog();
    }

    /** What the belt printer got since login. */
    private String printed() {
        // ISO-8859-1 decodes each byte to exactly one char, so substring with a byte count starts
        // exactly at the first byte printed after login.
        return new String(BxlService.printedOn(AppRun.PRINTER_ADDRESS), StandardCharsets.ISO_8859_1).substring(printedBefore);
    }

    private static void startedNext() {
        // Only peeks at the started activity, so it stays queued for AppRun.next() to take
        // afterwards.
        AppRun.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    /** A listed message, then a typed one, printed at the preparation point picked for each. */
    @Test
    public void messageToPreparationPoint() throws Exception {
        login(new PosServer().start());
        // The flow is a list of messages, then a list of preparation points, then an info dialog
        // confirming where the message went.
        working.findViewById(R.id.message_button).performClick();
        Dialog messages = AppRun.awaitDialog();
        pick(messages, "Hitno na šank");
        Dialog places = nextDialog(messages);
        pick(places, "Kuhinja");
        Dialog info = nextDialog(places);
        assertTrue(AppRun.texts(info).contains("Poruka poslana: Kuhinja"));
        // server.printed is keyed by the point's code and holds each ticket as text: a header, the
        // logged-in user's name, then the message line.
        assertEquals("PORUKA\nAna Horvat\nHitno na šank\n", server.printed("KUHINJA").get(0));

        info.dismiss();
        working.findViewById(R.id.message_button).performClick();
        // The second open is used for free text: the text goes into the edit field and the
        // positive button confirms it before the points list appears.
        Dialog typed = nextDialog(info);
        ((EditText) typed.findViewById(R.id.comment_edit_text)).setText("Nema leda");
        ((AlertDialog) typed).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pick(nextDialog(typed), "Šank");
        // No info dialog is awaited this time, so the test waits on the server's own record before
        // reading it.
        AppRun.await(() -> !server.printed("SANK").isEmpty());
        assertEquals("PORUKA\nAna Horvat\nNema leda\n", server.printed("SANK").get(0));
    }

    /** With no preparation point to send to, the user is told so and nothing is sent. */
    @Test
    public void messageWithNoPreparationPoints() throws Exception {
        // serverWith replaces mjestaTroska with an empty array, so the server offers no
        // preparation points.
        login(AppRun.serverWith(data -> data.add("mjestaTroska", new JsonArray())));
        working.findViewById(R.id.message_button).performClick();
        Dialog messages = AppRun.awaitDialog();
        pick(messages, "Stol čeka hranu");
        // After a message is picked, the next dialog shows the empty-list error instead of a
        // points list.
        assertTrue(AppRun.texts(nextDialog(messages)).contains(working.getString(R.string.error_empty_response_list)));
    }

    /** The shift report the server makes for this cashier is printed on the belt printer. */
    @Test
    public void shiftReportPrinted() throws Exception {
        login(new PosServer().start());
        working.findViewById(R.id.shift_review_button).performClick();
        // Printing is asynchronous, so the test waits for the total line before checking that the
        // header, cashier and register lines open the report.
        AppRun.await(() -> printed().contains("UKUPNO"));
        assertTrue(printed(), printed().contains("PREGLED SMJENE\nKonobar: Ana Horvat\nKasa: 1\n"));
    }

    /**
     * A document whose printing failed while the printer was off waits in the spooler; once
     * the printer is back, a long press on its row in Print jobs prints it. A failed shift report
     * is not kept (the shift report ignores print failures).
     */
    @Test
    public void reprintFailedJob() throws Exception {
        login(new PosServer().start());
        Injector injector = RoboGuice.getInjector(working);
        // With no bonded devices there is no printer to connect to, so every print in this phase
        // fails.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>());
        working.findViewById(R.id.shift_review_button).performClick();
        AppRun.await(() -> working.getString(R.string.error_printing).equals(ShadowToast.getTextOfLatestToast()));
        PrintSpooler spooler = injector.getInstance(PrintSpooler.class);
        // The failed shift report shows the printing error but is not queued for reprint.
        assertTrue(spooler.getPrintJobs().isEmpty());

        // A receipt sent for printing, as the payment screens print it, fails the same way.
        Message receipt = injector.getInstance(PostService.class).shiftPayments(auth).toBlocking().first();
        // Printed the way the payment screens print; the completion callback just returns false.
        injector.getInstance(ActionBarMenuHelper.class).print(receipt, injector.getInstance(Printer.class), done -> false, working);
        AppRun.await(() -> spooler.getPrintJobs().size() == 1);
        // Nothing reached the printer, yet the job is now waiting in the spooler.
        assertEquals("", printed());

        // Pairing the printer's address again lets the reprint below succeed.
        AppRun.pairPrinter("SPP-R200III", AppRun.PRINTER_ADDRESS);
        working.findViewById(R.id.print_jobs_button).performClick();
        Activity jobs = AppRun.next();
        assertTrue(jobs instanceof PrintJobsActivity);
        TableLayout table = jobs.findViewById(R.id.print_jobs_table);
        // Two rows: a header row plus the single waiting job.
        assertEquals(2, table.getChildCount());
        // Leaving the screen and coming back lists the job once.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(jobs);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(jobs);
        assertEquals(2, table.getChildCount());
        assertTrue(AppRun.texts(table.getChildAt(1)).contains("0 / 1"));
        table.getChildAt(1).performLongClick();
        assertTrue(AppRun.texts(AppRun.awaitDialog()).contains(jobs.getString(R.string.print_job_confirmation)));
        // Cancelling the confirmation leaves the job in the spooler.
        AppRun.press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, spooler.getPrintJobs().size());
        table.getChildAt(1).performLongClick();
        // Confirming prints the job and returns to the working screen.
        AppRun.press(AlertDialog.BUTTON_POSITIVE);
        startedNext();
        assertTrue(AppRun.next() instanceof WorkingScreenActivity);
        // The reprinted content is the payments message fetched above, which carries the shift
        // report text.
        assertTrue(printed(), printed().contains("PREGLED SMJENE\nKonobar: Ana Horvat"));
        assertTrue(spooler.getPrintJobs().isEmpty());
    }

    /** Logout ends the session on the server, stops the notifications and returns to login. */
    @Test
    public void logout() throws Exception {
        login(new PosServer().start());
        working.findViewById(R.id.logout_button).performClick();
        startedNext();
        assertTrue(AppRun.next() instanceof LoginActivity);
        assertEquals(working.getString(R.string.cashier_logout), ShadowToast.getTextOfLatestToast());
        // LoginTest.status answers 401 for the old header once the server has ended the session.
        assertEquals(401, LoginTest.status(server, auth));
        // Confirms that NotificationService was the service stopped by logout.
        assertEquals(NotificationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /** The long-press logout asks first, then leaves locally; the server session stays open. */
    @Test
    public void forcedLogoutIsLocal() throws Exception {
        login(new PosServer().start());
        working.findViewById(R.id.logout_button).performLongClick();
        assertTrue(AppRun.texts(AppRun.awaitDialog()).contains(working.getString(R.string.logout_forced_message)));
        AppRun.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppRun.next() instanceof LoginActivity);
        // The forced logout clears the local user only; the 200 below shows the server still
        // accepts the old header.
        assertNull(RoboGuice.getInjector(working).getInstance(UserContext.class).getCurrentUserLogin());
        assertEquals(200, LoginTest.status(server, auth));
    }

    /** When the server can't be reached, Back tells the logout failed and the cashier stays. */
    @Test
    public void logoutFailsWithoutServer() throws Exception {
        login(new PosServer().start());
        // The server is stopped after login, so the logout request cannot reach it.
        server.stop();
        working.onBackPressed();
        AppRun.await(() -> ShadowToast.getTextOfLatestToast().startsWith(working.getString(R.string.error_logging_out)));
        // No activity was started, so the cashier is still on the working screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(RoboGuice.getInjector(working).getInstance(UserContext.class).getCurrentUserLogin() == null);
    }

    /** A failed server call shows an error popup; its details open the error screen with the trace. */
    @Test
    public void errorDetails() throws Exception {
        login(new PosServer().start());
        server.stop();
        // The shift report needs the server, so with the server stopped it fails with an HTTP
        // service error.
        working.findViewById(R.id.shift_review_button).performClick();
        Dialog error = AppRun.awaitDialog();
        assertTrue(AppRun.texts(error).contains(working.getString(R.string.error_http_service)));
        // The details button closes the popup and opens ErrorActivity.
        error.findViewById(R.id.error_dialog_details).performClick();
        assertFalse(error.isShowing());
        Activity details = AppRun.next();
        assertTrue(details instanceof ErrorActivity);
        String title = ((TextView) details.findViewById(R.id.error_title)).getText().toString();
        String trace = ((TextView) details.findViewById(R.id.error_message)).getText().toString();
        assertTrue(title, title.contains("Connection refused"));
        // A tab followed by "at " is how Throwable.printStackTrace writes stack frames, so this
        // checks that a full trace is shown.
        assertTrue(trace, trace.contains("\tat "));
    }
}
