/*
 * Wires the client's interfaces to their implementations for Guice. Most bindings are fixed in
 * configure. The provider methods build their objects at injection time: the payment provider
 * service, the Retrofit error handler qualified by MyCustomErrorHandler, the POS server client,
 * and the card reader, which depends on the stored terminal name and on NFC. Rx code picks its
 * thread through the IoScheduler or MainThreadScheduler qualifier on a Scheduler.
 */
package hr.selsano.post.client;

import com.google.common.base.Strings;
import com.google.common.eventbus.EventBus;
import com.google.inject.AbstractModule;
import com.google.inject.BindingAnnotation;
import com.google.inject.Injector;
import com.google.inject.Provides;

import hr.selsano.post.client.util.AndroidLocaleStringFactory;
import hr.selsano.post.client.util.AndroidPosPreferences;
import hr.selsano.post.client.util.DefaultIntentFactory;
import hr.selsano.post.client.util.DefaultSharingFileHandler;
import hr.selsano.post.client.util.DefaultTablesFactory;
import hr.selsano.post.client.util.DynamicServiceFactory;
import hr.selsano.post.client.util.ErrorMessage;
import hr.selsano.post.client.util.ExternalCardPaymentCommunication;
import hr.selsano.post.client.util.ExternalCardReadCommunication;
import hr.selsano.post.client.util.GuiceRestAdapter;
import hr.selsano.post.client.util.IntentFactory;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.PaymentProvider;
import hr.selsano.post.client.util.PaymentProviderService;
import hr.selsano.post.client.util.PaymentProviderServiceFactory;
import hr.selsano.post.client.util.PosPreferences;
import hr.selsano.post.client.util.PostServiceFactory;
import hr.selsano.post.client.util.RetrofitDynamicServiceFactory;
import hr.selsano.post.client.util.SharingFileHandler;
import hr.selsano.post.client.util.TablesFactory;
import hr.selsano.post.client.util.UrlValidatorFactory;
import hr.selsano.post.client.util.WebposRestAdapter;
import hr.selsano.post.client.util.monri.MonriCardReadCommunication;
import hr.selsano.post.client.util.monri.MonriCommunication;
import hr.selsano.post.client.util.userFeedback.DefaultUserFeedback;
import hr.selsano.post.client.util.userFeedback.UserFeedback;
import hr.selsano.post.client.util.userFeedback.cardReaders.AbstractCardReader;
import hr.selsano.post.client.util.userFeedback.cardReaders.MonriPassThroughCardReader;
import hr.selsano.post.client.util.userFeedback.cardReaders.PassThroughCardReader;
import hr.selsano.post.client.util.userFeedback.nfcCardReaders.PassThroughNfcCardReader;

import org.apache.commons.validator.routines.UrlValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import retrofit.ErrorHandler;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The application's bindings: each injected interface to the class that implements it, the two
 * schedulers, the Retrofit error handler, the POS server client and the card reader.
 */
public class AppModule extends AbstractModule {

    /**
     * Qualifier for the Scheduler bound to Schedulers.io(). An injection point needs it because
     * two Scheduler bindings exist.
     */
    @BindingAnnotation
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface IoScheduler {
    }

    /**
     * Qualifier for the Scheduler that runs work on the Android main thread, where views may be
     * touched.
     */
    @BindingAnnotation
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface MainThreadScheduler {
    }

    /**
     * Qualifier that selects the ErrorHandler built by provideErrorHandler.
     */
    @BindingAnnotation
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface MyCustomErrorHandler {
    }

    @Override
    protected void configure() {
        bind(LocaleStringFactory.class).to(AndroidLocaleStringFactory.class);
        bind(PosPreferences.class).to(AndroidPosPreferences.class);
        bind(UserFeedback.class).to(DefaultUserFeedback.class);
        bind(DynamicServiceFactory.class).to(RetrofitDynamicServiceFactory.class);
        bind(TablesFactory.class).to(DefaultTablesFactory.class);
        bind(IntentFactory.class).to(DefaultIntentFactory.class);
        bind(ExternalCardReadCommunication.class).to(MonriCardReadCommunication.class);
        bind(ExternalCardPaymentCommunication.class).to(MonriCommunication.class);
        bind(GuiceRestAdapter.class).to(WebposRestAdapter.class);
        bind(SharingFileHandler.class).to(DefaultSharingFileHandler.class);
        // toInstance makes every injection share this one bus, so events posted by one class reach
        // subscribers registered by another.
        bind(EventBus.class).toInstance(new EventBus());
        // Each call of the factory builds a new validator. It accepts only http and https and,
        // through ALLOW_LOCAL_URLS, also hosts such as localhost or a bare machine name.
        bind(UrlValidatorFactory.class).toInstance(
                () -> new UrlValidator(new String[]{"http", "https"}, UrlValidator.ALLOW_LOCAL_URLS));
        // Schedulers.io() grows its thread pool as needed for blocking work such as network calls.
        bind(Scheduler.class).annotatedWith(IoScheduler.class).toInstance(Schedulers.io());
        bind(Scheduler.class).annotatedWith(MainThreadScheduler.class).toInstance(AndroidSchedulers.mainThread());
    }

    @Provides
    PaymentProviderService providePaymentProviderService() {
        // The provider is fixed to MONRI, whatever terminal name is stored.
        return PaymentProviderServiceFactory.get(PaymentProvider.MONRI);
    }

    /**
     * Turns every Retrofit failure into the ErrorMessage subtype that describes it.
     */
    @Provides
    @MyCustomErrorHandler
    ErrorHandler provideErrorHandler(final LocaleStringFactory localeStringFactory) {
        // A fresh ErrorMessage for each failure keeps state from one failure out of the next;
        // getErrorType chooses the subtype from the cause.
        return cause -> {
            ErrorMessage errorMessage = new ErrorMessage();
            errorMessage.setLocaleStringFactory(localeStringFactory);
            return errorMessage.getErrorType(cause);
        };
    }

    /**
     * The client of the POS server at the stored address; without one the user is told so.
     */
    @Provides
    PostService providePostService(PostServiceFactory postServiceFactory) {
        // orNull turns an absent service into null. Guice accepts a null from a provider only
        // where the injection point is marked @Nullable.
        return postServiceFactory.newPostService().orNull();
    }

    /**
     * A payment terminal other than Worldline reads cards itself and hands the card id on; else
     * the NFC screen is used where the device has NFC, and the card reader dialog where not.
     */
    @Provides
    AbstractCardReader provideCardReader(PosPreferences posPreferences, Injector injector) {
        // The provider is unscoped, so this runs on each injection, and a terminal name changed in
        // preferences is used the next time a reader is injected.
        String terminalName = posPreferences.getTerminalName();
        // Example: a stored name MONRI is neither empty nor WORLDLINE's string in any letter case,
        // so the Monri reader is returned. A null or empty name, or WORLDLINE, goes on to the NFC
        // check.
        if (!Strings.isNullOrEmpty(terminalName)
                && !terminalName.equalsIgnoreCase(PaymentProvider.WORLDLINE.toString())) {
            return injector.getInstance(MonriPassThroughCardReader.class);
        }
        // This reader is always created in order to ask about NFC, and it is returned only when
        // the device lacks NFC.
        AbstractCardReader passThroughCardReader = injector.getInstance(PassThroughCardReader.class);
        return passThroughCardReader.isNfcAvailable()
                ? injector.getInstance(PassThroughNfcCardReader.class)
                : passThroughCardReader;
    }
}
