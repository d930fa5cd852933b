/*
 * Provides a base activity that holds services supplied by RoboGuice and applies shared setup.
 * RoboGuice fills the protected fields through the @Inject setters. onCreate configures logging,
 * locks portrait orientation and sets pan-style keyboard handling, and attachBaseContext wraps the
 * context for Calligraphy fonts unless the static testing flag is set. A @Subscribe handler turns
 * SyncTaskException events into error feedback, and static helpers show or hide the soft keyboard
 * for views and dialogs.
 */
package hr.selsano.post.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.common.base.Strings;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import hr.selsano.post.client.ui.configuration.Language;
import hr.selsano.post.client.util.ConfigureLog4J;
import hr.selsano.post.client.util.IntentFactory;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.PosPreferences;
import hr.selsano.post.client.util.PostServiceHandler;
import hr.selsano.post.client.util.UserContext;
import hr.selsano.post.client.util.Version;
import hr.selsano.post.client.util.events.SyncErrorHandler;
import hr.selsano.post.client.util.events.SyncTaskException;
import hr.selsano.post.client.util.print.Printer;
import hr.selsano.post.client.util.userFeedback.UserFeedback;
import hr.selsano.post.client.util.userFeedback.cardReaders.CardReader;

import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.RoboGuice;
import roboguice.activity.RoboActivity;

import rx.Scheduler;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RoboCustomActivity extends RoboActivity implements SyncErrorHandler {

    static {
        // Runs once at class load, before any instance is injected, so RoboGuice resolves
        // injections by reflection instead of generated annotation databases.
        RoboGuice.setUseAnnotationDatabases(false);
    }

    final protected Logger logger = LoggerFactory.getLogger(this.getClass().toString());
    /**
     * Public and static so tests can set it before an activity is created. When it is true,
     * attachBaseContext passes the plain context through.
     */
    public static Boolean testing = Boolean.FALSE;

    protected LocaleStringFactory localeStringFactory;
    protected UserContext userContext;
    protected EventBus eventBus;
    protected PostServiceHandler postServiceHandler;
    protected IntentFactory intentFactory;
    protected UserFeedback userFeedback;
    protected PosPreferences posPreferences;
    protected Printer printer;
    protected Scheduler ioScheduler;
    protected Scheduler mainThreadScheduler;
    /**
     * A Provider lets code ask the injector for a PostService at the moment of use, through get(),
     * instead of at injection time.
     */
    protected Provider<PostService> postService;
    protected CardReader cardReader;

    @Inject
    private Version version;

    @Inject
    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    @Inject
    public void setPostServiceHandler(PostServiceHandler postServiceHandler) {
        this.postServiceHandler = postServiceHandler;
    }

    @Inject
    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Inject
    public void setIntentFactory(IntentFactory intentFactory) {
        this.intentFactory = intentFactory;
    }

    @Inject
    public void setUserFeedback(UserFeedback userFeedback) {
        this.userFeedback = userFeedback;
    }

    @Inject
    public void setPosPreferences(PosPreferences posPreferences) {
        this.posPreferences = posPreferences;
    }

    @Inject
    public void setLocaleStringFactory(LocaleStringFactory localeStringFactory) {
        this.localeStringFactory = localeStringFactory;
    }

    @Inject
    public void setPrinter(Printer printer) {
        this.printer = printer;
    }

    /**
     * The qualifier annotation picks which bound Scheduler is injected, and the main-thread setter
     * below uses a different one.
     */
    @Inject
    public void setIoScheduler(@AppModule.IoScheduler Scheduler ioScheduler) {
        this.ioScheduler = ioScheduler;
    }

    @Inject
    public void setMainThreadScheduler(@AppModule.MainThreadScheduler Scheduler mainThreadScheduler) {
        this.mainThreadScheduler = mainThreadScheduler;
    }

    @Inject
    public void setPostService(Provider<PostService> postService) {
        this.postService = postService;
    }

    @Inject
    public void setCardReader(CardReader cardReader) {
        this.cardReader = cardReader;
    }

    @Inject
    public void setVersion(Version version) {
        this.version = version;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigureLog4J.configure(this);
        // SOFT_INPUT_ADJUST_PAN pans the window so the focused field stays visible, instead of
        // resizing the layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping happens before the base context is attached, which lets Calligraphy apply its
        // fonts to views inflated by this activity.
        super.attachBaseContext(getCalligraphyContextWrapper(newBase));
    }

    public static void hideKeyboard(Context ctx, View view) {
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags 0 hides the keyboard regardless of how it was opened, and a null view does
            // nothing.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context ctx, View view) {
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(view, 0);
        }
    }

    public static void showKeyboardAlertDialog(AlertDialog ad) {
        // Makes the keyboard show whenever the dialog's window takes focus, and the hide variant
        // below keeps it hidden.
        ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public static void hideKeyboardAlertDialog(AlertDialog ad) {
        ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Writes the chosen locale into the resources' configuration, so later lookups through this
     * context's resources use that language.
     */
    private void changeLanguage(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = getCurrentLocale();
        res.updateConfiguration(conf, dm);
    }

    private Locale getCurrentLocale() {
        String lang;
        // The stored language name is lowercased to form the locale, so 'EN' becomes 'en'. Without
        // a stored value it falls back to Language.HR, which gives 'hr'.
        if (posPreferences.getLanguage().isPresent()) {
            lang = posPreferences.getLanguage().get().toLowerCase();
        } else {
            lang = Language.HR.name().toLowerCase();
        }
        logger.info("LANG -->  " + lang);

        return new Locale(lang);
    }

    private Context getCalligraphyContextWrapper(Context base) {
        if (testing) {
            return base;
        } else {
            return new CalligraphyContextWrapper(base);
        }
    }

    @Override
    @Subscribe
    public void onSyncErrorHandler(final SyncTaskException e) {
        String reason = e.getReason();
        // The exception's reason text is shown to the user as an error through userFeedback.
        userFeedback.error(reason);
    }

    public String getThrowableMessage(Throwable t, Integer resourceId) {
        // Starts from the localized resource text and appends a space and the throwable's message
        // only when that message is non-empty. For example, 'Save failed' and 'timeout' give 'Save
        // failed timeout'.
        String warehouse = localeStringFactory.fetchResource(resourceId);
        StringBuilder stringBuilder = new StringBuilder(warehouse);
        if (!Strings.isNullOrEmpty(t.getMessage())) {
            stringBuilder.append(" ");
            stringBuilder.append(t.getMessage());
        }
        return stringBuilder.toString();
    }

    public void setActionBarTitle(String customizedTitle) {
        setTitle(customizedTitle);
    }

    protected Integer resolveColor(Integer colorResourceId){
        // Resolves the color resource id to its ARGB int value.
        return getResources().getColor(colorResourceId);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
