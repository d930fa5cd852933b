/*
 * Shows the start screen and turns its four clickable views into navigation. Configuration opens
 * the configuration screen. Login opens the login screen only when a POS address and a POS
 * identifier are stored. The logo panel shows protocol and version info, and exit finishes the
 * activity. All click listeners are attached in onStart, after onCreate has kept the screen awake
 * and registered the activity on the event bus.
 */
package hr.selsano.post.client.ui.startscreen;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.ui.configuration.ConfigurationActivity;
import hr.selsano.post.client.ui.login.LoginActivity;
import hr.selsano.post.client.util.Version;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.start_screen_layout)
public class StartScreenActivity extends RoboCustomActivity {

    @InjectView(R.id.configuration_button)
    private Button configurationButton;

    @InjectView(R.id.login_button)
    private Button loginButton;

    @InjectView(R.id.exit_button)
    private Button exitButton;

    private final String DEFAULT_PASSWORD_DIALOG_HINT = "";

    @InjectView(R.id.logo_panel)
    private RelativeLayout logoPanel;

    /**
     * Injected, and also replaceable through setVersion; showAppInfo reads the version name each
     * time the logo panel is tapped.
     */
    @Inject
    private Version version;

    @Override
    public void setVersion(Version version) {
        this.version = version;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        eventBus.register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Listeners are assigned again on every onStart. Each setOnClickListener replaces the
        // previous listener, so returning to this screen does not stack handlers.
        configurationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentFactory.goToActivity(ConfigurationActivity.class);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLogin();
            }
        });

        logoPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAppInfo();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showAppInfo() {
        // Builds two lines: the localized protocol label followed by the literal 3.8, then the
        // localized app-version label followed by the injected version name.
        String message = localeStringFactory.fetchResource(R.string.info_protocol_label) + "3.8\n" +
                localeStringFactory.fetchResource(R.string.info_app_version_label) + version.getVersionName();
        userFeedback.info(message);
    }

    private void goToLogin() {
        // Login needs both a stored POS address and a POS identifier; if either Optional is
        // absent, the user gets an error and stays on this screen.
        if (posPreferences.getPosAndroidIpAddress().isPresent() && posPreferences.getPosIdentifier().isPresent()) {
            intentFactory.goToActivity(LoginActivity.class);
        } else {
            userFeedback.error(R.string.error_missing_url_pos_id);
        }
    }

    public Button getConfigurationButton() {
        return configurationButton;
    }

    public Button getLoginButton() {
        return loginButton;
    }

    public Button getExitButton() {
        return exitButton;
    }
}
