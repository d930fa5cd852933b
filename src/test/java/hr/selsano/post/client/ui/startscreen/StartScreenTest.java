/*
 * Launches the app with no POS configured and checks the start screen. It looks for the three
 * entry labels, and for the info dialog that tapping the logo panel opens. It also checks the
 * login refusal that names the missing URL or POS id, and that exit finishes the activity. No
 * PosServer is started, so nothing here depends on server data.
 */
package hr.selsano.post.client.ui.startscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /** The start screen's entries, the version info on the logo, login refused without a POS, exit. */
    @Test
    public void startScreenInfoLoginWithoutPosAndExit() throws Exception {
        Activity start = AppRun.launch();
        assertTrue(start instanceof StartScreenActivity);
        List<String> texts = AppRun.texts(start);
        assertTrue(texts.toString(), texts.containsAll(List.of(start.getString(R.string.configuration_label),
                start.getString(R.string.login_label), start.getString(R.string.exit_label))));

        start.findViewById(R.id.logo_panel).performClick();
        Dialog info = AppRun.awaitDialog();
        // The protocol and app version appear in one text, separated by a newline, so they are
        // matched as a single string.
        assertTrue(AppRun.texts(info).toString(), AppRun.texts(info).contains("Protocol: 3.8\nApp version: 1.0.0"));
        info.dismiss();

        start.findViewById(R.id.login_button).performClick();
        // Without a configured address and POS id, login stops at this error dialog instead of
        // contacting a server.
        assertTrue(AppRun.texts(AppRun.awaitDialog()).contains(start.getString(R.string.error_missing_url_pos_id)));

        start.findViewById(R.id.exit_button).performClick();
        // Exit finishes the start activity itself rather than opening another screen.
        assertTrue(start.isFinishing());
    }
}
