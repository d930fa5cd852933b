/*
 * Robolectric tests of the login screen against a local POS server that is started before and
 * stopped after each test. Login runs from the start screen, which stores the POS id and server
 * URL, through the PIN pad to either the working screen or the user configuration screen,
 * depending on whether a usable printer is stored. The helpers type a PIN by finding the digit
 * buttons, wait for asynchronous activity starts before taking the next screen, and probe the
 * server with an auth header to see whether that session is still live. `PosPreferences`, read
 * through RoboGuice, carries the auth header and selected printer across logins.
 */
package hr.selsano.post.client.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;
import hr.selsano.post.client.ui.startscreen.StartScreenActivity;
import hr.selsano.post.client.ui.userconfiguration.UserConfigurationActivity;
import hr.selsano.post.client.ui.workingscreen.WorkingScreenActivity;
import hr.selsano.post.client.util.PosPreferences;
import hr.selsano.post.client.util.UserContext;
import hr.selsano.post.client.util.print.PrinterWrapper;
import hr.taltalix.pos.domain.commons.Printer;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import posserver.PosServer;
import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private PosServer server;

    /**
     * A fresh server per test, so sessions and printed documents never leak between tests.
     */
    @Before
    public void startServer() throws Exception {
        server = new PosServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Types the PIN on the login screen's digit pad. */
    public static void typePin(Activity login, String pin) {
        // Each digit must have a button labelled with exactly that character; otherwise
        // `findButton` returns null and the click throws.
        for (char digit : pin.toCharArray()) {
            findButton(login.getWindow().getDecorView(), String.valueOf(digit)).performClick();
        }
    }

    /**
     * Depth-first search from `view`, visiting children in index order and returning the first
     * matching Button, or null when none matches.
     */
    private static Button findButton(View view, String text) {
        // `contentEquals` compares against the `CharSequence` the button holds, which may be a
        // span type rather than a String, so `equals` could miss a match.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs out from the working screen and in again with the PIN; returns the screen login opens. */
    public static Activity logoutAndLogin(Activity working, String pin) {
        working.findViewById(R.id.logout_button).performClick();
        // Logout and login each start their next screen asynchronously, so the code waits for a
        // queued start before asking `AppRun.next` for that screen.
        awaitStarted();
        Activity login = AppRun.next();
        typePin(login, pin);
        login.findViewById(R.id.login_button).performClick();
        awaitStarted();
        return AppRun.next();
    }

    static void awaitStarted() {
        AppRun.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    /** The HTTP status the POS server answers to a call made with this auth header. */
    public static int status(PosServer server, String auth) throws Exception {
        // A plain HTTP call outside the app; `getResponseCode` sends the request and blocks for
        // the answer, e.g. 200 for a live session header and 401 after logout.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/info/messages").openConnection();
        c.setRequestProperty("Authorization", auth);
        return c.getResponseCode();
    }

    /**
     * The PIN logs the cashier in (the server's "basic" header becomes the auth header, the
     * POS parameters are stored); with the printer stored at the first login, the next login
     * selects it on the server and opens the working screen.
     */
    @Test
    public void loginWithPin() throws Exception {
        // The first login stores the printer, so the second login can select it on the server.
        Activity working = AppRun.loginToWorkingScreen(server.url(), "1111");
        PosPreferences prefs = RoboGuice.getInjector(working).getInstance(PosPreferences.class);
        // Kept so the test can show that the second login replaces the header instead of reusing
        // it.
        String firstAuth = prefs.getUserAuthHeader().get();

        Activity again = logoutAndLogin(working, "1111");
        assertTrue(again instanceof WorkingScreenActivity);
        // The selection toast proves the stored printer was sent to the server during the second
        // login.
        assertEquals("Odabran printer: Belt printer", ShadowToast.getTextOfLatestToast());
        assertEquals("Ana Horvat", RoboGuice.getInjector(again).getInstance(UserContext.class).getCurrentCashier().getName());
        String auth = prefs.getUserAuthHeader().get();
        // A new header on each login; the 200 that follows shows the server accepts the new one.
        assertFalse(auth.equals(firstAuth));
        assertEquals(200, status(server, auth));
        assertEquals("EUR", prefs.getCurrentCurrency());
    }

    /** A wrong PIN is refused with the server's reason, the field is cleared and nothing opens. */
    @Test
    public void wrongPinShowsError() throws Exception {
        Activity start = AppRun.launch();
        // Stores the POS id and server URL the start screen needs before its login button can
        // reach the server.
        AppRun.storePos(start, "1", server.url());
        start.findViewById(R.id.login_button).performClick();
        Activity login = AppRun.next();
        typePin(login, "9999");
        // Checks the pad wrote all four digits into the field before the failed attempt clears it.
        assertEquals("9999", ((TextView) login.findViewById(R.id.password_text_view)).getText().toString());
        login.findViewById(R.id.login_button).performClick();
        AppRun.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast is the app's own error text followed by a space and the reason the server
        // gave.
        assertEquals(login.getString(R.string.error_logging_in) + " Pogrešan PIN", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) login.findViewById(R.id.password_text_view)).getText().toString());
        // No screen may be queued after a refused login.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** Logs in from the start screen with no printer stored; returns the screen login opens. */
    private Activity login(String pin) throws Exception {
        Activity start = AppRun.launch();
        AppRun.storePos(start, "1", server.url());
        start.findViewById(R.id.login_button).performClick();
        Activity login = AppRun.next();
        typePin(login, pin);
        login.findViewById(R.id.login_button).performClick();
        awaitStarted();
        return AppRun.next();
    }

    /**
     * With no printer stored, login asks for one; the kitchen printer picked there is
     * selected on the server, which then prints the session's documents on it.
     */
    @Test
    public void choosePrinterWhenNoneStored() throws Exception {
        // PIN 2222 logs in a cashier with no printer stored, so login opens the configuration
        // screen instead of the working screen.
        Activity configuration = login("2222");
        assertTrue(configuration instanceof UserConfigurationActivity);
        assertEquals(configuration.getString(R.string.error_printer_isnot_selected), ShadowToast.getTextOfLatestToast());
        configuration.findViewById(R.id.select_printer_button).performClick();
        Dialog printers = AppRun.awaitDialog();
        assertTrue(AppRun.texts(printers).containsAll(java.util.List.of("Belt printer", "Šank", "Kuhinja")));
        // Item 2 is the third entry, "Kuhinja"; its server id is "KUHINJA", as the stored
        // preference below shows.
        shadowOf(((android.app.AlertDialog) printers).getListView()).performItemClick(2);
        awaitStarted();
        Activity working = AppRun.next();
        assertTrue(working instanceof WorkingScreenActivity);
        PosPreferences prefs = RoboGuice.getInjector(working).getInstance(PosPreferences.class);
        // The picked printer is stored together with its server id.
        assertEquals("KUHINJA", prefs.getSelectedPrinter().get().getPrinter().getId());

        working.findViewById(R.id.shift_review_button).performClick();
        // Printing happens on the server after an asynchronous call, so the test polls until the
        // kitchen printer has a document, then checks the session's cashier name on it.
        AppRun.await(() -> !server.printed("KUHINJA").isEmpty());
        assertTrue(server.printed("KUHINJA").get(0).contains("Marko Babić"));
    }

    /** Back without a printer logs the cashier out and returns to the start screen. */
    @Test
    public void backWithoutPrinterLogsOut() throws Exception {
        Activity configuration = login("1111");
        // Read before Back, while the session is still live, so the same header can be tested
        // after logout.
        String auth = RoboGuice.getInjector(configuration).getInstance(PosPreferences.class).getUserAuthHeader().get();
        configuration.onBackPressed();
        awaitStarted();
        assertTrue(AppRun.next() instanceof StartScreenActivity);
        // 401 shows Back ended the session on the server, not just in the app.
        assertEquals(401, status(server, auth));
    }

    /** A stored printer the server no longer knows is forgotten, and login asks for one. */
    @Test
    public void storedPrinterRejectedIsCleared() throws Exception {
        // Written through the application's injector before any activity exists, so the login that
        // follows finds it as the stored printer.
        PosPreferences prefs = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(PosPreferences.class);
        // Gson parses this JSON leniently, so unquoted names and single-quoted strings are
        // accepted.
        prefs.setSelectedPrinter(new PrinterWrapper(new com.google.gson.Gson().fromJson("{id:'STARI',name:'Stari'}", Printer.class)));
        Activity configuration = login("1111");
        assertTrue(configuration instanceof UserConfigurationActivity);
        assertEquals(configuration.getString(R.string.error_selecting_printer), ShadowToast.getTextOfLatestToast());
        // The rejected printer must be removed from preferences, not just reported, so the next
        // login does not retry it.
        assertFalse(prefs.getSelectedPrinter().isPresent());
    }
}
