/*
 * Supplies the error handler, log level and endpoint used with a Retrofit RestAdapter.
 */
package hr.selsano.post.client.util;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;

public interface GuiceRestAdapter {

    ErrorHandler getErrorHandler();

    RestAdapter.LogLevel getLogLevel();

    String getEndpoint();
}
