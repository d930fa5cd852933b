package hr.selsano.post.client.ui.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bixolon.android.library.BxlService;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;
import hr.selsano.post.client.ui.payments.QrCodeScanner;
import hr.selsano.post.client.util.HashConverter;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import posserver.PosServer;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The configuration screens, run from the start screen; the POS server is the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    /**
     * The configuration activity under test, set by open or openAtServer and read by most helpers.
     */
    private Activity conf;
    /**
     * Null when a test never started a server, which stopServer checks.
     */
    private PosServer server;

    @After
    public void stopServer() {
        // Tests that open without a server leave this field null.
        if (server != null) {
            server.stop();
        }
    }

    /** A POS is added after refused saves and pings over https and http, edited, added from a QR scan, switched and deleted. */
    @Test
    public void posConnectionAddEditScanSwitchDelete() throws Exception {
        server = new PosServer().start();
        String port = String.valueOf(URI.create(server.url()).getPort());
        open();
        // With no password stored, pressing the POS id asks for a new one twice and then opens the
        // POS screen.
        click(R.id.pos_id_view);
        enter("1234");
        enter("1234");
        Activity pos = AppRun.next();
        // The scan button is hidden while the QR-scanner box is unchecked. It is used later, after
        // the box is ticked.
        assertEquals(View.GONE, pos.findViewById(R.id.scan_button).getVisibility());
        pos.findViewById(R.id.save_button).performClick();
        assertShows(s(R.string.error_missing_url_pos_id));
        type(pos, R.id.pos_id_view, "1");
        // A space in the address makes it invalid before any ping is tried.
        type(pos, R.id.ip_address_view, "127.0.0.1 x");
        type(pos, R.id.ip_port_view, port);
        pos.findViewById(R.id.test_ip_button).performClick();
        assertShows(s(R.string.error_invalid_ip_address));
        type(pos, R.id.ip_address_view, "127.0.0.1");
        // A long press on the test button offers the protocol, and the button's label then names
        // the choice.
        pos.findViewById(R.id.test_ip_button).performLongClick();
        choose("https");
        assertEquals(s(R.string.ip_address_button, "https"), text(pos, R.id.test_ip_button));
        // Nothing listens on port 1, so the https ping fails.
        type(pos, R.id.ip_port_view, "1");
        pos.findViewById(R.id.test_ip_button).performClick();
        assertShows(s(R.string.error_server_ping));
        pos.findViewById(R.id.test_ip_button).performLongClick();
        choose("http");
        type(pos, R.id.ip_port_view, port);
        pos.findViewById(R.id.test_ip_button).performClick();
        assertShows(s(R.string.success_server_ping));
        // Saving finishes the POS screen. returnTo brings the configuration screen back so its
        // fields show the saved POS.
        pos.findViewById(R.id.save_button).performClick();
        assertTrue(pos.isFinishing());
        returnTo(conf);
        assertEquals("1", text(conf, R.id.pos_id_view));
        // The saved POS is kept as JSON in the POS preference.
        assertTrue(prefs().getString("POS", "").contains("\"protocol\":\"http\""));

        // The long press menu sits behind the password, which now needs a single entry.
        conf.findViewById(R.id.pos_id_view).performLongClick();
        enter("1234");
        choose(s(R.string.pos_configuration_menu_edit));
        pos = AppRun.next();
        assertEquals(List.of("1", "127.0.0.1", port), List.of(text(pos, R.id.pos_id_view), text(pos, R.id.ip_address_view), text(pos, R.id.ip_port_view)));
        type(pos, R.id.ip_port_view, "1");
        pos.findViewById(R.id.save_button).performClick();
        returnTo(conf);
        assertTrue(prefs().getString("POS", "").contains("\"port\":\"1\""));

        ((CheckBox) conf.findViewById(R.id.qrscanner_checkBox)).performClick();
        conf.findViewById(R.id.pos_id_view).performLongClick();
        enter("1234");
        choose(s(R.string.pos_configuration_menu_new));
        pos = AppRun.next();
        pos.findViewById(R.id.scan_button).performClick();
        // The scan is started for a result. The test answers with a JSON payload in SCAN_RESULT,
        // which fills the three fields.
        Intent scan = shadowOf(pos).getNextStartedActivityForResult().intent;
        assertEquals(QrCodeScanner.class.getName(), scan.getComponent().getClassName());
        shadowOf(pos).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT",
                "{\"posId\":\"2\",\"ipAddress\":\"127.0.0.1\",\"port\":\"" + port + "\"}"));
        assertEquals(List.of("2", "127.0.0.1", port), List.of(text(pos, R.id.pos_id_view), text(pos, R.id.ip_address_view), text(pos, R.id.ip_port_view)));
        pos.findViewById(R.id.save_button).performClick();
        returnTo(conf);
        assertEquals("2", text(conf, R.id.pos_id_view));
        // With two POS entries stored, a click on the POS id lists them, and choosing 1 makes it
        // current.
        click(R.id.pos_id_view);
        choose("1");
        assertEquals("1", prefs().getString("POS_IDENTIFIER", null));

        conf.findViewById(R.id.pos_id_view).performLongClick();
        enter("1234");
        choose(s(R.string.pos_configuration_menu_new));
        pos = AppRun.next();
        pos.findViewById(R.id.scan_button).performClick();
        // Cancelling the scan finishes the new-POS screen without saving anything.
        shadowOf(pos).receiveResult(shadowOf(pos).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(pos.isFinishing());
        returnTo(conf);

        conf.findViewById(R.id.pos_id_view).performLongClick();
        enter("1234");
        // Deleting the current POS 1 after confirming leaves POS 2 stored but none current, so the
        // id field is empty and the ping button disabled.
        choose(s(R.string.pos_configuration_menu_delete));
        assertShows(s(R.string.pos_configuration_delete_conf_message));
        pressLabel(s(android.R.string.yes));
        assertEquals(s(R.string.pos_configuration_delete_success_message), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(conf, R.id.pos_id_view));
        assertFalse(conf.findViewById(R.id.pos_id_button).isEnabled());
        assertFalse(prefs().getString("POS", "").contains("\"posId\":\"1\""));
        assertTrue(prefs().getString("POS", "").contains("\"posId\":\"2\""));
    }

    /** The ping button asks the POS server at the stored address; with the server gone the ping fails. */
    @Test
    public void pingServer() throws Exception {
        openAtServer("1");
        click(R.id.pos_id_button);
        assertShows(s(R.string.success_server_ping));
        // With the server stopped, the same ping fails.
        server.stop();
        click(R.id.pos_id_button);
        assertShows(s(R.string.error_server_ping));
    }

    /** Printers from the server's list; only the belt printer, paired over Bluetooth, gets the long press's test print of the device info. */
    @Test
    public void printerPickAndTestPrint() throws Exception {
        // Paired first, so the belt printer's address is bonded when it is chosen.
        AppRun.pairPrinter("SPP-R200III", AppRun.PRINTER_ADDRESS);
        openAtServer("7");
        click(R.id.test_print_button);
        // Choosing a non-belt printer from the server's list sets the button's label, but its
        // long-press test print is refused.
        choose("Šank");
        assertEquals("Šank", text(conf, R.id.test_print_button));
        conf.findViewById(R.id.test_print_button).performLongClick();
        assertShows(s(R.string.printer_test_not_allowed));

        click(R.id.test_print_button);
        choose(PosServer.BELT_PRINTER);
        // Choosing the belt printer connects over Bluetooth, toasts the paired device's name and
        // stores its address in SELECTED_PRINTER.
        assertEquals("Uspješno spojen SPP-R200III", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getString("SELECTED_PRINTER", "").contains(AppRun.PRINTER_ADDRESS));
        conf.findViewById(R.id.test_print_button).performLongClick();
        // printedOn gives the bytes sent to that address. Decoded as ISO-8859-1, they must contain
        // the device info line for POS id 7.
        AppRun.await(() -> new String(BxlService.printedOn(AppRun.PRINTER_ADDRESS), StandardCharsets.ISO_8859_1).contains("POS ID      - 7"));
    }

    /** The connect timeout; the version check downloads the newest package from the server's SMB share and offers none older than the app's; the logs are zipped onto it; no server, no share path. */
    @Test
    public void timeoutVersionCheckAndLogUpload() throws Exception {
        // The share is emptied, so only the packages written here are seen.
        File share = smbShare();
        Files.writeString(new File(share, "post_1.1.3.apk").toPath(), "package 1.1.3");
        Files.writeString(new File(share, "post_1.2.0.apk").toPath(), "package 1.2.0");
        openAtServer("1");
        // The first use of advanced also sets the password.
        advanced(R.string.context_menu_set_timeout);
        enter("5");
        assertEquals(5, prefs().getInt("CONNECT_TIMEOUT", 0));
        advanced(R.string.context_menu_set_timeout);
        // Empty input leaves the stored timeout at 5.
        enter("");
        assertEquals(5, prefs().getInt("CONNECT_TIMEOUT", 0));

        // The download directory is created before the check, as the package is saved there.
        File download = new File(Environment.getExternalStorageDirectory(), "download/post.apk");
        download.getParentFile().mkdirs();
        advanced(R.string.context_menu_check_version);
        // Of 1.1.3 and 1.2.0, the newest, 1.2.0, is offered.
        assertShows(s(R.string.check_version_newer_found, "1.2.0"));
        pressLabel(s(android.R.string.yes));
        // Confirming downloads the package to download/post.apk. The access error dialog still
        // appears, yet the file holds the 1.2.0 package.
        assertShows(s(R.string.error_network_server_access));
        assertEquals("package 1.2.0", Files.readString(download.toPath()));

        // Log upload writes an encrypted zip into the share's logs folder, its name starting with
        // the POS id.
        advanced(R.string.context_menu_save_logs);
        assertShows("Logovi su spremljeni na server");
        File[] logs = new File(share, "logs").listFiles();
        ZipFile zip = new ZipFile(logs[0]);
        assertTrue(logs[0].getName().startsWith("1_"));
        assertTrue(zip.isEncrypted());
        zip.setPassword("1LOG_ZIP_PASSWORD_PLACEHOLDER");
        FileHeader log = (FileHeader) zip.getFileHeaders().get(0);
        assertEquals("post.log", log.getFileName());
        zip.extractFile(log, logs[0].getParent());
        // The extracted log records the SMB path the upload used.
        assertTrue(Files.readString(new File(logs[0].getParent(), "post.log").toPath()).contains("ServerPath --> //127.0.0.1:4450/post/"));

        new File(share, "post_1.2.0.apk").delete();
        new File(share, "post_1.1.3.apk").delete();
        // With only 0.9.1 left, nothing newer than the app is found.
        Files.writeString(new File(share, "post_0.9.1.apk").toPath(), "package 0.9.1");
        advanced(R.string.context_menu_check_version);
        assertShows(s(R.string.check_version_newer_not_found));
        // With the server stopped, the check fails at the HTTP step.
        server.stop();
        advanced(R.string.context_menu_check_version);
        assertShows(s(R.string.error_http_service));
    }

    /** The first protected action sets the password, then it is changed; wrong ones and temporary codes are refused. */
    @Test
    public void passwordSetChangeAndReset() throws Exception {
        open();
        // First use asks for a new password twice, and mismatched entries store nothing.
        click(R.id.change_pass_button);
        enter("1234");
        enter("4321");
        assertEquals(s(R.string.password_conf_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("CONF_AUTH"));

        click(R.id.change_pass_button);
        enter("1234");
        enter("1234");
        assertEquals(s(R.string.password_conf_changed_msg), ShadowToast.getTextOfLatestToast());
        // The password is stored as HashConverter's SHA-1 hash of the PIN.
        assertEquals(HashConverter.sha1Hash("1234"), prefs().getString("CONF_AUTH", null));

        click(R.id.change_pass_button);
        // With a password stored, a wrong one is refused at the first prompt.
        enter("9999");
        assertEquals(s(R.string.password_conf_failed), ShadowToast.getTextOfLatestToast());
        click(R.id.change_pass_button);
        // A change takes the current password, then the new one twice.
        enter("1234");
        enter("5678");
        enter("5678");
        assertEquals(s(R.string.password_conf_changed_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(HashConverter.sha1Hash("5678"), prefs().getString("CONF_AUTH", null));

        // A long press asks for a temporary code. A wrong code leaves the stored hash unchanged.
        conf.findViewById(R.id.change_pass_button).performLongClick();
        assertTrue(AppRun.texts(AppRun.awaitDialog()).contains(s(R.string.password_conf_temp_dialog_msg)));
        enter("20240101");
        assertEquals(s(R.string.password_conf_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(HashConverter.sha1Hash("5678"), prefs().getString("CONF_AUTH", null));
    }

    /** A typed wrong licence is refused and cleared; the activation-code file is read for this device. */
    @Test
    public void licenceTypedOrFromFileIsChecked() throws Exception {
        open();
        // With no licence typed, the long press reports a missing licence.
        conf.findViewById(R.id.register_button).performLongClick();
        assertShows(s(R.string.missing_licence));

        ((TextView) conf.findViewById(R.id.licence_id_view)).setText("0123456789abcdef");
        click(R.id.register_button);
        enter("1234");
        enter("1234");
        assertShows(s(R.string.register_message));
        pressLabel(s(android.R.string.yes));
        assertShows(s(R.string.invalid_licence));
        assertEquals("", prefs().getString("LICENCE_ID", null));

        // With no code file on storage, register reports postActivationCode as missing.
        click(R.id.register_button);
        enter("1234");
        assertShows(s(R.string.error_post_conf_not_found, "postActivationCode"));

        File codes = new File(Environment.getExternalStorageDirectory(), "download/postActivationCode");
        codes.getParentFile().mkdirs();
        // A code file keyed only by another device gives the not-found-for-this-device error.
        Files.writeString(codes.toPath(), "{\"other-device\":\"0123\"}");
        click(R.id.register_button);
        enter("1234");
        assertShows(s(R.string.error_imei_code_not_found));

        // The Android id shown on screen is the key looked up in the code file.
        String androidId = ((TextView) conf.findViewById(R.id.android_id_viiew)).getText().toString();
        Files.writeString(codes.toPath(), "{\"" + androidId + "\":\"0123\"}");
        click(R.id.register_button);
        enter("1234");
        pressLabel(s(android.R.string.yes));
        assertShows(s(R.string.invalid_licence));
    }

    /** A card read through the reader dialog, a blank read, the reverse chunk size and the QR-scanner box. */
    @Test
    public void cardReaderTestChunkSizeAndQrScanner() throws Exception {
        open();
        click(R.id.test_card_button);
        // Text ending in a newline typed into the reader dialog counts as a successful read, with
        // no button pressed.
        edit().setText("A123456789\n");
        assertShows(s(R.string.card_reader_test_success));

        click(R.id.test_card_button);
        // Only spaces, confirmed with OK, count as a failed read.
        edit().setText("       ");
        pressLabel(s(android.R.string.ok));
        assertShows(s(R.string.card_reader_test_failure));

        // The long press needs the password set twice, then takes the chunk size 4.
        conf.findViewById(R.id.test_card_button).performLongClick();
        enter("1234");
        enter("1234");
        enter("4");
        assertEquals(s(R.string.card_reader_reverse_chunk_conf_msg, 4), ShadowToast.getTextOfLatestToast());
        assertEquals(4, prefs().getInt("CARD_READER_REVERSE_CHUNK_SIZE", 0));
        conf.findViewById(R.id.test_card_button).performLongClick();
        enter("1234");
        // Empty input keeps the stored size at 4.
        enter("");
        assertEquals(4, prefs().getInt("CARD_READER_REVERSE_CHUNK_SIZE", 0));

        CheckBox qr = conf.findViewById(R.id.qrscanner_checkBox);
        assertFalse(qr.isChecked());
        // The QR-scanner box is stored as MSR_IS_PASSTHROUGH.
        qr.performClick();
        assertTrue(qr.isChecked());
        assertTrue(prefs().getBoolean("MSR_IS_PASSTHROUGH", false));
    }

    /** Opens the advanced menu (long press on ping) behind the password, set first where there is none, and picks the entry. */
    private void advanced(int entry) {
        // Read before the long press, because entering the password is what sets CONF_AUTH.
        boolean first = !prefs().contains("CONF_AUTH");
        conf.findViewById(R.id.pos_id_button).performLongClick();
        enter("1234");
        if (first) {
            enter("1234");
        }
        choose(s(entry));
    }

    /** The SMB share that the POS server names, started by .ci/smb where it is not running yet, emptied. */
    private static File smbShare() throws Exception {
        // The script has to exit with 0 before the share is used.
        Process smb = new ProcessBuilder(".ci/smb").inheritIO().start();
        assertEquals(0, smb.waitFor());
        File share = new File("/tmp/post-smb/share");
        // Each folder's direct entries are removed before the folder itself, since File.delete
        // removes only empty directories.
        for (File file : share.listFiles()) {
            if (file.isDirectory()) {
                for (File inner : file.listFiles()) {
                    inner.delete();
                }
            }
            file.delete();
        }
        return share;
    }

    /** Brings an activity back after the one it started finished, as Android does. */
    private static void returnTo(Activity activity) {
        // Restart, start and resume, in the order Android calls them when an activity comes back
        // to the front.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        // Runs what the resumed activity posted before the test reads its views.
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the row with that text in the latest list dialog. */
    static void choose(String row) {
        // Matches by exact equality, so "http" never picks "https". performItemClick goes through
        // the list's item click listener.
        ListView list = ((AlertDialog) AppRun.awaitDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).equals(row)) {
                list.performItemClick(list.getChildAt(i), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    /** Starts the POS server, stores its address as POS posId, and opens the configuration screen. */
    private void openAtServer(String posId) throws Exception {
        // The server is kept in the field so stopServer stops it after the test.
        server = new PosServer().start();
        Activity start = AppRun.launch();
        AppRun.storePos(start, posId, server.url());
        start.findViewById(R.id.configuration_button).performClick();
        conf = AppRun.next();
    }

    private void open() throws Exception {
        Activity start = AppRun.launch();
        start.findViewById(R.id.configuration_button).performClick();
        conf = AppRun.next();
        // Also checks that the button leads to ConfigurationActivity.
        assertTrue(conf instanceof ConfigurationActivity);
    }

    private void click(int id) {
        conf.findViewById(id).performClick();
        // Idles afterwards, so a dialog the click posts is showing for the next helper.
        ShadowLooper.idleMainLooper();
    }

    private String s(int id, Object... args) {
        // Formats with args, for example s(R.string.ip_address_button, "https").
        return conf.getString(id, args);
    }

    private static SharedPreferences prefs() {
        // The app's PREFERENCES file, read directly to check what the screens stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
    }

    private static void assertShows(String text) {
        AlertDialog dialog = (AlertDialog) AppRun.awaitDialog();
        // The failure message lists the dialog's texts.
        assertTrue(AppRun.texts(dialog).toString(), AppRun.texts(dialog).contains(text));
        // A dialog without a visible negative button is dismissed, so the next awaitDialog sees a
        // new one. A yes/no dialog stays open for pressLabel.
        if (dialog.getButton(AlertDialog.BUTTON_NEGATIVE) == null || !dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown()) {
            dialog.dismiss();
        }
    }

    /** Types into the latest dialog's field and presses its OK button. */
    static void enter(String text) {
        // The OK label is read from the platform's resources, so it matches the dialog's button in
        // any locale.
        edit().setText(text);
        pressLabel(RuntimeEnvironment.getApplication().getString(android.R.string.ok));
    }

    static EditText edit() {
        // The first EditText found depth first in the latest dialog, or null when it has none.
        return find(AppRun.awaitDialog().getWindow().getDecorView(), EditText.class);
    }

    static void pressLabel(String label) {
        AlertDialog dialog = (AlertDialog) AppRun.awaitDialog();
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            // Matches the exact text, trying positive, negative and neutral in that order.
            if (button != null && button.getText().toString().equals(label)) {
                button.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no button " + label + " in " + AppRun.texts(dialog));
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth first, checking the view itself before its children. Returns null when nothing
        // matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
