/*
 * Built from the parent ErrorMessage with its detailed message switched on. No narrower type
 * exists, so getSubType returns this same object and ignores its argument.
 */
package hr.selsano.post.client.util.retrofitErrors;

import hr.selsano.post.client.util.ErrorMessage;

import retrofit.RetrofitError;

/**
 * Wraps a Retrofit failure of kind UNEXPECTED. Its detail is the Retrofit message, shown to the user.
 */
public class UnexpectedError extends ErrorMessage implements RetrofitErrorHandler<UnexpectedError> {

    /**
     * The factory is the public way to create one, since the constructor is protected.
     */
    static public UnexpectedError create(ErrorMessage parent) {
        return new UnexpectedError(parent);
    }

    protected UnexpectedError(ErrorMessage parent) {
        super(parent);
        setShowDetailedMessage(true);
    }

    @Override
    public UnexpectedError getSubType(RetrofitError exception) {
        return this;
    }

    @Override
    public String getErrorMessageStack() {
        return super.resolveStackTrace();
    }
}
