package hr.selsano.post.client.util;

import com.google.common.base.Strings;
import com.google.common.base.Throwables;

import hr.selsano.post.client.util.userFeedback.UserFeedback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * if error occurs in successCall it is catched then userFeedback is signaled and error is logged
 * this is in contrast to SuccessCallback class where user has to take care of error handling
 */
public abstract class SuccessCallbackErrorHandling<T> implements Callback<T> {

    /**
     * Named by the runtime subclass, so log lines identify the concrete callback.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass().toString());
    private final UserFeedback userFeedback;

    protected SuccessCallbackErrorHandling(UserFeedback userFeedback) {
        this.userFeedback = userFeedback;
    }

    @Override
    public void failure(RetrofitError error) {
        userFeedback.error(error.getMessage());
        // Same message goes to the user and to the log.
        logger.error(String.format("Retrofit failure on %s class. Error message '%s'.", getClass(), error.getMessage()));
    }

    @Override
    public void success(T t, Response response) {
        try {
            successCall(t, response);
        } catch (Exception e) {
            // The root cause usually carries the meaningful message rather than a wrapping
            // exception.
            final String msg = Throwables.getRootCause(e).getMessage();
            logger.error(String.format("Retrofit failure on %s class. Error message '%s'.", getClass(), msg));
            // A root cause without a message would show an empty error, so the exception's own
            // description is shown instead.
            if (Strings.isNullOrEmpty(msg)) {
                userFeedback.error(e.toString());
            } else {
                userFeedback.error(msg);
            }
        }
    }

    /**
     * Subclasses put their success handling here instead of overriding success.
     */
    public abstract void successCall(T t, Response response);

}
