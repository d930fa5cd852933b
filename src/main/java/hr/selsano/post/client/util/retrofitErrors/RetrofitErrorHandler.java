/*
 * ConversionError, HttpError and UnexpectedError implement this with themselves as T.
 */
package hr.selsano.post.client.util.retrofitErrors;

import retrofit.RetrofitError;

/**
 * Narrows a Retrofit failure to the most specific error type that describes it.
 */
public interface RetrofitErrorHandler<T> {

    T getSubType(RetrofitError exception);
}
