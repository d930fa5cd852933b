/*
 * Base Retrofit callback that leaves success to subclasses and, on any RetrofitError, passes only
 * the error's message to the shared UserFeedback; exceptions thrown from success are not caught
 * here.
 */
package hr.selsano.post.client.util;

import hr.selsano.post.client.util.userFeedback.UserFeedback;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class SuccessCallback<T> implements Callback<T> {

    private final UserFeedback userFeedback;

    protected SuccessCallback(UserFeedback userFeedback) {
        this.userFeedback = userFeedback;
    }

    @Override
    public void failure(RetrofitError error) {
        userFeedback.error(error.getMessage());
    }

    @Override
    public abstract void success(T t, Response response);

}
