/*
 * Builds Retrofit service proxies for an address chosen at call time, each backed by a newly built
 * RestAdapter that shares the one injected OkHttpClient. Every request carries a fixed set of JSON
 * content-type and client-identification headers. The error handler and log level come from a
 * GuiceRestAdapter fetched from its provider on each build. The HTTP executor is
 * SynchronousExecutor, so asynchronous request work runs on whichever thread starts it.
 */
package hr.selsano.post.client.util;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

@Singleton
public class SyncRetrofitDynamicServiceFactory implements DynamicServiceFactory {

    private final OkHttpClient okHttpClient;
    private final Provider<GuiceRestAdapter> guiceRestAdapter;

    @Inject
    public SyncRetrofitDynamicServiceFactory(OkHttpClient okHttpClient, Provider<GuiceRestAdapter> guiceRestAdapter) {
        this.okHttpClient = okHttpClient;
        this.guiceRestAdapter = guiceRestAdapter;
    }

    /**
     * ipAddressWithPort goes to setEndpoint unchanged, and no adapter is cached, so every
     * createService call pays for a new build.
     */
    private RestAdapter createHttpRest(String ipAddressWithPort) {
        OkClient client = new OkClient(okHttpClient);

        GuiceRestAdapter guiceRestAdapterInstance = guiceRestAdapter.get();
        // The interceptor runs for every request made through this adapter, adding the same four
        // headers each time.
        return new RestAdapter.Builder().setEndpoint(ipAddressWithPort).setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("content-type", "application/json; charset=UTF-8");
                request.addHeader("android-id", "1010101");
                request.addHeader("post-version","1.0.2");
                request.addHeader("post-proto-version", "3.8");
            }
        }).setErrorHandler(guiceRestAdapterInstance.getErrorHandler()).setLogLevel(guiceRestAdapterInstance.getLogLevel())
                .setClient(client).setExecutors(new SynchronousExecutor(), null).build();
    }

    @Override
    public <T> T createService(String ipAddressWithPort, Class<T> serviceClass) {

        RestAdapter httpRest = createHttpRest(ipAddressWithPort);
        return httpRest.create(serviceClass);
    }

    @Override
    public <T> T createNologService(String ipAddressWithPort, Class<T> serviceClass) {
        return  createHttpRest(ipAddressWithPort).create(serviceClass);
    }

    /** Execute {@link Runnable} tasks on the same thread. */
    public final class SynchronousExecutor implements Executor {
        /**
         * Runs the task inline, so execute returns only after the task has finished.
         */
        @Override public void execute(Runnable runnable) {
            runnable.run();
        }
    }
}
