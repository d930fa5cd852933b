package hr.selsano.post.client.ui.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;
import hr.selsano.post.client.util.HashConverter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The configuration screen's jobs (J3, J5, J7), run from the start screen. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    private Activity conf;

    /** J3: the first protected action sets the password, then it is changed; wrong ones and temporary codes are refused. */
    @Test
    public void passwordSetChangeAndReset() throws Exception {
        open();
        click(R.id.change_pass_button);
        enter("1234");
        enter("4321");
        assertEquals(s(R.string.password_conf_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("CONF_AUTH"));

        click(R.id.change_pass_button);
        enter("1234");
        enter("1234");
        assertEquals(s(R.string.password_conf_changed_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(HashConverter.sha1Hash("1234"), prefs().getString("CONF_AUTH", null));

        click(R.id.change_pass_button);
        enter("9999");
        assertEquals(s(R.string.password_conf_failed), ShadowToast.getTextOfLatestToast());
        click(R.id.change_pass_button);
        enter("1234");
        enter("5678");
        enter("5678");
        assertEquals(s(R.string.password_conf_changed_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(HashConverter.sha1Hash("5678"), prefs().getString("CONF_AUTH", null));

        conf.findViewById(R.id.change_pass_button).performLongClick();
        assertTrue(AppRun.texts(AppRun.awaitDialog()).contains(s(R.string.password_conf_temp_dialog_msg)));
        enter("20240101");
        assertEquals(s(R.string.password_conf_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(HashConverter.sha1Hash("5678"), prefs().getString("CONF_AUTH", null));
    }

    /** J5: a typed wrong licence is refused and cleared; the activation-code file is read for this device. */
    @Test
    public void licenceTypedOrFromFileIsChecked() throws Exception {
        open();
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

        click(R.id.register_button);
        enter("1234");
        assertShows(s(R.string.error_post_conf_not_found, "postActivationCode"));

        File codes = new File(Environment.getExternalStorageDirectory(), "download/postActivationCode");
        codes.getParentFile().mkdirs();
        Files.writeString(codes.toPath(), "{\"other-device\":\"0123\"}");
        click(R.id.register_button);
        enter("1234");
        assertShows(s(R.string.error_imei_code_not_found));

        String androidId = ((TextView) conf.findViewById(R.id.android_id_viiew)).getText().toString();
        Files.writeString(codes.toPath(), "{\"" + androidId + "\":\"0123\"}");
        click(R.id.register_button);
        enter("1234");
        pressLabel(s(android.R.string.yes));
        assertShows(s(R.string.invalid_licence));
    }

    /** J7: a card read through the reader dialog, a blank read, the reverse chunk size and the QR-scanner box. */
    @Test
    public void cardReaderTestChunkSizeAndQrScanner() throws Exception {
        open();
        click(R.id.test_card_button);
        edit().setText("A123456789\n");
        assertShows(s(R.string.card_reader_test_success));

        click(R.id.test_card_button);
        edit().setText("       ");
        pressLabel(s(android.R.string.ok));
        assertShows(s(R.string.card_reader_test_failure));

        conf.findViewById(R.id.test_card_button).performLongClick();
        enter("1234");
        enter("1234");
        enter("4");
        assertEquals(s(R.string.card_reader_reverse_chunk_conf_msg, 4), ShadowToast.getTextOfLatestToast());
        assertEquals(4, prefs().getInt("CARD_READER_REVERSE_CHUNK_SIZE", 0));
        conf.findViewById(R.id.test_card_button).performLongClick();
        enter("1234");
        enter("");
        assertEquals(4, prefs().getInt("CARD_READER_REVERSE_CHUNK_SIZE", 0));

        CheckBox qr = conf.findViewById(R.id.qrscanner_checkBox);
        assertFalse(qr.isChecked());
        qr.performClick();
        assertTrue(qr.isChecked());
        assertTrue(prefs().getBoolean("MSR_IS_PASSTHROUGH", false));
    }

    private void open() throws Exception {
        Activity start = AppRun.launch();
        start.findViewById(R.id.configuration_button).performClick();
        conf = AppRun.next();
        assertTrue(conf instanceof ConfigurationActivity);
    }

    private void click(int id) {
        conf.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String s(int id, Object... args) {
        return conf.getString(id, args);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
    }

    private static void assertShows(String text) {
        AlertDialog dialog = (AlertDialog) AppRun.awaitDialog();
        assertTrue(AppRun.texts(dialog).toString(), AppRun.texts(dialog).contains(text));
        if (dialog.getButton(AlertDialog.BUTTON_NEGATIVE) == null || !dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown()) {
            dialog.dismiss();
        }
    }

    /** Types into the latest dialog's field and presses its OK button. */
    static void enter(String text) {
        edit().setText(text);
        pressLabel(RuntimeEnvironment.getApplication().getString(android.R.string.ok));
    }

    static EditText edit() {
        return find(AppRun.awaitDialog().getWindow().getDecorView(), EditText.class);
    }

    static void pressLabel(String label) {
        AlertDialog dialog = (AlertDialog) AppRun.awaitDialog();
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getText().toString().equals(label)) {
                button.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no button " + label + " in " + AppRun.texts(dialog));
    }

    static <T extends View> T find(View view, Class<T> type) {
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
