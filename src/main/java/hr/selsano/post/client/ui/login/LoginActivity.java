/*
 * Handles PIN login on a keypad screen and the chain of server calls that follows a successful
 * login. Number buttons append their labels to a password view. The login button builds a
 * UserLogin and calls login on a service created for the stored POS address. parseResponse stores
 * the Cashier from the response body and, when a header named basic is present, saves its value as
 * the auth header and moves on to setPosParamters. That method saves the POS parameters and then
 * calls setPrinter, which selects the stored printer and opens WorkingScreenActivity. Failures
 * along the chain lead to a configuration screen or to a logout that returns to this screen.
 */
package hr.selsano.post.client.ui.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import hr.taltalix.pos.domain.commons.Cashier;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.PosParameters;
import hr.taltalix.pos.domain.commons.Printer;
import hr.taltalix.pos.domain.commons.UserLogin;
import hr.selsano.post.client.PostService;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.ui.configuration.ConfigurationActivity;
import hr.selsano.post.client.ui.userconfiguration.UserConfigurationActivity;
import hr.selsano.post.client.ui.workingscreen.WorkingScreenActivity;
import hr.selsano.post.client.util.DynamicServiceFactory;
import hr.selsano.post.client.util.UserContext;

import javax.inject.Inject;

import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * RoboGuice inflates login_layout and fills the injected buttons and the password view during
 * super.onCreate.
 */
@ContentView(R.layout.login_layout)
public class LoginActivity extends RoboCustomActivity {
    @InjectView(R.id.clear_button)
    private Button clearButton;

    @InjectView(R.id.login_button)
    private Button loginButton;

    @InjectView(R.id.password_text_view)
    private TextView passwordTextView;

    private UserContext userContext;
    private DynamicServiceFactory dynamicServiceFactory;

    /**
     * Each request is bound to this activity through AppObservable. onDestroy unsubscribes
     * loginSubscription.
     */
    private Subscription loginSubscription;
    private Subscription posParametersSubscription;
    private Subscription logoutSubscription;
    private Subscription selectPrinterSubscription;

    private ProgressDialog progressDialog;

    /**
     * Fallback passed as the POS address whenever no address is stored, so createService always
     * receives a present value.
     */
    private static final String INVALID_IP_ADDRESS = "1";

    /**
     * Accepts only a header whose name equals basic, ignoring case. Null headers and null names
     * are rejected before equalsIgnoreCase, so the check never throws. For example, a header named
     * Basic passes and one named Authorization does not.
     */
    public static final Predicate<Header> HEADER_BASIC_AUTH_PREDICATE = new Predicate<Header>() {
        @Override
        public boolean apply(Header header) {
            return Optional.fromNullable(header).isPresent()
                        && Optional.fromNullable(header.getName()).isPresent()
                        && (header.getName().equalsIgnoreCase("basic"));
        }
    };

    @Override
    @Inject
    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    @Inject
    public void setDynamicServiceFactory(DynamicServiceFactory dynamicServiceFactory) {
        this.dynamicServiceFactory = dynamicServiceFactory;
    }

    /**
     * Receives the pressed button and appends its label, so the password is the sequence of
     * pressed labels.
     */
    public void onClickNumberButton(View view) {
        CharSequence charSequence = ((Button) view).getText();
        passwordTextView.append(charSequence);
    }

    public void onClickClearButton(View view) {
        passwordTextView.setText("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The TYPE_NULL raw input type asks for no editable text input from a keyboard, so digits
        // come from the on-screen buttons, while the view can still take focus.
        passwordTextView.setRawInputType(InputType.TYPE_NULL);
        passwordTextView.setFocusable(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        eventBus.register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        progressDialog = postServiceHandler.createProgressDialog(this);

        // The login handler is attached again on every onStart, next to the freshly created
        // progress dialog.
        loginButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        login();
                    }
                }
        );
    }

    /**
     * Returns false and opens ConfigurationActivity when the licence id or the Android id is null
     * or empty. Otherwise it returns the result of posPreferences.checkLicence and shows an alert
     * when that check fails.
     */
    private boolean isLicensed() {
        String androidId = posPreferences.getAndroidId();
        String licenceId = posPreferences.getLicenceId();

        if(Strings.isNullOrEmpty(licenceId) || Strings.isNullOrEmpty(androidId)) {
            userFeedback.shortToast(localeStringFactory.fetchResource(R.string.missing_licence));

            Intent intent = intentFactory.createIntent(ConfigurationActivity.class);
            intentFactory.startActivityFromIntent(intent);

            return false;
        } else {

            if (posPreferences.checkLicence(licenceId)) {
                return true;
            } else {
                userFeedback.alert(R.string.invalid_licence);
                return false;
            }
        }
    }

    private void login() {
        // A UserLogin cannot be built without a POS identifier, so login stops here, before any
        // request is made or the dialog is started.
        if (!posPreferences.getPosIdentifier().isPresent()) {
            userFeedback.error(R.string.error_missing_url_pos_id);

            return;
        }

        String posIdentifier = posPreferences.getPosIdentifier().get();
        // Carries the POS identifier, the entered password, fixed client strings and the stored
        // licence id.
        final UserLogin userLogin = new UserLogin(posIdentifier,
                getPassword(),
                "1.0b",
                "0.0",
                "Android API",
                posPreferences.getLicenceId());

        String posIpAddress = posPreferences.getPosAndroidIpAddress().or(INVALID_IP_ADDRESS);

        // A new service is created for the stored POS address on every login. The progress dialog
        // starts on subscribe and success leaves it open, because parseResponse continues the
        // chain.
        loginSubscription = AppObservable.bindActivity(this, dynamicServiceFactory.createService(posIpAddress, PostService.class).login(userLogin))
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        postServiceHandler.startProgressDialog(progressDialog);
                    }
                })
                .subscribe(new Action1<Response>() {
                               @Override
                               public void call(Response response) {
                                   parseResponse(response, userLogin);
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // The password is cleared on failure, so the next attempt starts
                                // from an empty entry.
                                postServiceHandler.stopProgressDialog(progressDialog);
                                passwordTextView.setText("");
                                userFeedback.longToast(throwable, R.string.error_logging_in);
                            }
                        });
    }

    /**
     * If the body cannot be converted, the exception is only printed and the cashier is not set.
     * Login still continues when the basic header is present, because the header check does not
     * depend on the body.
     */
    public void parseResponse(Response response, UserLogin userLogin) {
        Gson gson = new Gson();

        GsonConverter gsonConverter = new GsonConverter(gson);

        try {
            Cashier cashier = (Cashier) gsonConverter.fromBody(response.getBody(), new TypeToken<Cashier>(){}.getType());
            userContext.setCurrentCashier(cashier);
        } catch (ConversionException e) {
            e.printStackTrace();
        }

        // first() takes the earliest header that matches the predicate, and its value (not its
        // name) becomes the stored auth header.
        Optional<Header> basicHeader = FluentIterable.from(response.getHeaders())
                .filter(HEADER_BASIC_AUTH_PREDICATE)
                .first();

        if (basicHeader.isPresent()) {
            String headerValue = basicHeader.get().getValue();

            posPreferences.setUserAuthHeader(headerValue);
            userContext.setCurrentUserLogin(userLogin);

            // The header is saved before this call because setPosParamters and setPrinter read it
            // back from preferences.
            setPosParamters();
        } else {
            // Without the header the chain ends here, so the dialog is stopped and the login is
            // reported as invalid.
            postServiceHandler.stopProgressDialog(progressDialog);
            userFeedback.error(R.string.error_invalid_login);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null until login() has run at least once.
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
        }
    }

    private void setPosParamters() {
        // or("") lets the request go out even when no header is stored.
        final String authorization = posPreferences.getUserAuthHeader().or("");
        String posIpAddress = posPreferences.getPosAndroidIpAddress().or(INVALID_IP_ADDRESS);

        posParametersSubscription = AppObservable.bindActivity(this,
                dynamicServiceFactory.createService(posIpAddress, PostService.class)
                        .getPosParameters(authorization, posPreferences.getAndroidId()))
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .subscribe(new Action1<PosParameters>() {
                        @Override
                        public void call(PosParameters posParameters) {
                            // The parameters are saved before setPrinter runs, which makes them
                            // available to the screens opened from it.
                            posPreferences.setPosParamters(posParameters);

                            setPrinter();
                        }
                    },
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            passwordTextView.setText("");
                            // A parameters failure clears the entry and logs out with the header
                            // just obtained. That logout starts LoginActivity again on both
                            // success and failure.
                            logout(authorization);

                            String message = getThrowableMessage(throwable, R.string.error_logging_in);

                            userFeedback.longToast(message);
                    }
                });
    }

    /**
     * Uses postService, not the dynamic factory. With a stored printer it selects that printer on
     * the server and opens WorkingScreenActivity. Without one it sends the user to
     * UserConfigurationActivity to choose a printer.
     */
    private void setPrinter() {
        String authHeader = posPreferences.getUserAuthHeader().or("");

        if (posPreferences.getSelectedPrinter().isPresent()) {
            final Printer printer = posPreferences.getSelectedPrinter().get().getPrinter();

            selectPrinterSubscription = AppObservable.bindActivity(this, postService.get().selectPrinter(authHeader, printer))
                    .subscribeOn(ioScheduler)
                    .observeOn(mainThreadScheduler)
                    .subscribe(new Action1<Message>() {
                                   @Override
                                   public void call(Message message) {
                                       postServiceHandler.stopProgressDialog(progressDialog);

                                       userFeedback.shortToast(message.getDetails());

                                       Intent intent = intentFactory.createIntent(WorkingScreenActivity.class);
                                       // forceReconnect is true only when a notification service
                                       // URL is stored.
                                       intent.putExtra("forceReconnect", posPreferences.getNotificationServiceUrl().isPresent() ? true : false);

                                       intentFactory.startActivityFromIntent(intent);
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    postServiceHandler.stopProgressDialog(progressDialog);
                                    // Clearing the stored printer means the next login takes the
                                    // no-printer branch and goes straight to configuration.
                                    posPreferences.setSelectedPrinter(null);

                                    Intent intent = intentFactory.createIntent(UserConfigurationActivity.class);
                                    intentFactory.startActivityFromIntent(intent);

                                    userFeedback.shortToast(localeStringFactory.fetchResource(R.string.error_selecting_printer));
                                }
                            });
        } else {
            Intent intent = intentFactory.createIntent(UserConfigurationActivity.class);
            intentFactory.startActivityFromIntent(intent);

            userFeedback.shortToast(localeStringFactory.fetchResource(R.string.error_printer_isnot_selected));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each return to the foreground starts with an empty password.
        passwordTextView.setText("");
    }

    /**
     * Shows the progress dialog on subscribe and stops it in both callbacks. Each callback ends by
     * starting LoginActivity, so the user is back at login whether or not the logout succeeds.
     */
    private void logout(String authHeader) {
        logoutSubscription = AppObservable.bindActivity(this, postService.get().logout(authHeader, userContext.getCurrentUserLogin()))
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        postServiceHandler.startProgressDialog(progressDialog);
                    }
                })
                .subscribe(new Action1<Message>() {
                               @Override
                               public void call(Message message) {
                                   postServiceHandler.stopProgressDialog(progressDialog);

                                   userFeedback.shortToast(message.getDetails());

                                   Intent intent = intentFactory.createIntent(LoginActivity.class);
                                   intentFactory.startActivityFromIntent(intent);
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                postServiceHandler.stopProgressDialog(progressDialog);

                                userFeedback.error(throwable, R.string.error_selecting_printer);

                                Intent intent = intentFactory.createIntent(LoginActivity.class);
                                intentFactory.startActivityFromIntent(intent);
                            }
                        });
    }

    public Button getLoginButton() {
        return loginButton;
    }

    public Button getClearButton() {
        return clearButton;
    }

    public TextView getPasswordTextView() {
        return passwordTextView;
    }

    /**
     * Read when login() builds the UserLogin, so it holds whatever labels were appended since the
     * last clear.
     */
    public String getPassword() {
        return passwordTextView.getText().toString();
    }
}
