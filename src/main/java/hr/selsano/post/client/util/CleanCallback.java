/*
 * Retrofit callback base whose failure handler only logs the error message, leaving success to
 * subclasses.
 */
package hr.selsano.post.client.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class CleanCallback<T> implements Callback<T> {

	protected final Logger logger = LoggerFactory.getLogger(getClass().toString());

	@Override
	public void failure(final RetrofitError retrofitError) {
		// Only the message is logged; the stack trace and any response are dropped.
		logger.error(retrofitError.getMessage());
	}

	@Override
	public abstract void success(final T t, final Response response);

}
