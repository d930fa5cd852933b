/*
 * Builds Retrofit REST proxies for an endpoint given at call time. Each createService or
 * createNologService call assembles a new RestAdapter over the shared injected OkHttpClient. That
 * adapter gets a fresh Gson that routes polymorphic domain types through the custom deserializers,
 * a request interceptor adding identity and version headers, and the error handler of a
 * GuiceRestAdapter from the injected provider. The two public methods differ only in log level.
 */
package hr.selsano.post.client.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.ProductGrid;
import hr.taltalix.pos.domain.commons.exclude.Exclude;
import hr.selsano.post.client.util.LineItemTypes.LineItemDeserializator;
import hr.selsano.post.client.util.ProductTypes.ProductDeserializator;
import hr.selsano.post.client.util.ProductTypes.ProductGridDeserializator;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

@Singleton
public class RetrofitDynamicServiceFactory implements DynamicServiceFactory {

    /**
     * Public header names, sent on each request by the interceptor in createHttpRest.
     */
    public static final String ANDROID_ID = "android-id";
    public static final String POST_VERSION = "post-version";
    protected final Logger logger = LoggerFactory.getLogger(getClass().toString());

    private final OkHttpClient okHttpClient;
    private final PosPreferences posPreferences;
    private final Version version;
    private final Provider<GuiceRestAdapter> guiceRestAdapter;
    private final RetrofitLog retrofitLog;

    @Inject
    public RetrofitDynamicServiceFactory(OkHttpClient okHttpClient,
                                         PosPreferences posPreferences,
                                         Version version,
                                         Provider<GuiceRestAdapter> guiceRestAdapter,
                                         RetrofitLog retrofitLog) {
        this.okHttpClient = okHttpClient;
        this.posPreferences = posPreferences;
        this.version = version;
        this.guiceRestAdapter = guiceRestAdapter;
        this.retrofitLog = retrofitLog;
    }

    private Gson getGson() {
        final ProductDeserializator productDeserializator = new ProductDeserializator();
        final ProductGridDeserializator productGridDeserializator = new ProductGridDeserializator();
        final LineItemDeserializator lineItemDeserializator = new LineItemDeserializator();
        final PaymentDeserializator paymentDeserializator = new PaymentDeserializator();
        final MessageDeserializator messageDeserializator = new MessageDeserializator();
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .setExclusionStrategies(new AnnotationExcludeStrategy())
                .registerTypeHierarchyAdapter(ProductGrid.class, productGridDeserializator)
                .registerTypeHierarchyAdapter(Payment.class, paymentDeserializator)
                .registerTypeHierarchyAdapter(Product.class, productDeserializator)
                .registerTypeHierarchyAdapter(LineItem.class, lineItemDeserializator)
                .registerTypeHierarchyAdapter(Message.class, messageDeserializator)
                .serializeNulls()
                .create();
    }

    private class AnnotationExcludeStrategy implements ExclusionStrategy {
        @Override
        public boolean shouldSkipField(FieldAttributes attribute) {
            return attribute.getAnnotation(Exclude.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> aClass) {
            // No whole class is skipped; exclusion happens per field only.
            return false;
        }
    }

    private RestAdapter createHttpRest(String resourceRoot, RestAdapter.LogLevel logLevel) {
        // Mutates the shared client, so the timeout, in seconds, applies to every proxy using it,
        // including those built earlier; a null preference fails on unboxing.
        okHttpClient.setConnectTimeout(posPreferences.getConnectTimeOut(), TimeUnit.SECONDS);
        logger.info("Current connect timeout is set to " + posPreferences.getConnectTimeOut());

        final OkClient okClient = new OkClient(okHttpClient);

        // The provider is asked again on each build, and only its error handler is used.
        final GuiceRestAdapter restAdapter = guiceRestAdapter.get();

        final Gson gson = getGson();

        return new RestAdapter.Builder()
                .setEndpoint(resourceRoot)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("content-type", "application/json; charset=UTF-8");
                        request.addHeader(ANDROID_ID, posPreferences.getAndroidId());
                        request.addHeader(POST_VERSION, version.getVersionName());
                        // Fixed protocol version sent with every request, independent of the app
                        // version header above.
                        request.addHeader("post-proto-version", "3.8");
                    }
                })
                .setConverter(new GsonConverter(gson))
                .setErrorHandler(restAdapter.getErrorHandler())
                .setLogLevel(logLevel)
                .setLog(retrofitLog)
                .setClient(okClient)
                .build();
    }

    @Override
    public <T> T createService(String resourceRoot, Class<T> apiClass) {

        // FULL logs headers and bodies through RetrofitLog, which writes at debug level.
        return createHttpRest(resourceRoot, RestAdapter.LogLevel.FULL).create(apiClass);
    }

    @Override
    public <T> T createNologService(String resourceRoot, Class<T> apiClass) {
        // Same adapter setup with Retrofit logging switched off.
        return createHttpRest(resourceRoot, RestAdapter.LogLevel.NONE).create(apiClass);
    }

}
