/*
 * Supplies RestAdapter settings through the GuiceRestAdapter interface. These are an error handler
 * injected under the AppModule.MyCustomErrorHandler qualifier, full request and response logging,
 * and a fixed endpoint constant.
 */
package hr.selsano.post.client.util;

import hr.selsano.post.client.AppModule;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;

@Singleton
public class WebposRestAdapter  implements GuiceRestAdapter {
    public static final String ENDPOINT = "http://10.168.2.71:8080/webpos";

    /**
     * Because this is field injection, errorHandler stays null until the injector has filled it
     * in.
     */
    @AppModule.MyCustomErrorHandler
    @Inject
    private ErrorHandler errorHandler;

    @Override
    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    @Override
    public RestAdapter.LogLevel getLogLevel() {
        return RestAdapter.LogLevel.FULL;
    }

    @Override
    public String getEndpoint() {
        return ENDPOINT;
    }


}
