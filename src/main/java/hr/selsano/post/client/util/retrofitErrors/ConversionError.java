/*
 * Built from the parent ErrorMessage with its detailed message switched on. No narrower type
 * exists, so getSubType returns this same object and ignores its argument.
 */
package hr.selsano.post.client.util.retrofitErrors;

import hr.selsano.post.client.util.ErrorMessage;

import retrofit.RetrofitError;

/**
 * Wraps a Retrofit failure of kind CONVERSION. Its detail is the Retrofit message, shown to the user.
 */
public class ConversionError extends ErrorMessage implements RetrofitErrorHandler<ConversionError> {

    /**
     * The factory is the public way to create one, since the constructor is protected.
     */
    static public ConversionError create(ErrorMessage parent) {
        return new ConversionError(parent);
    }

    protected ConversionError(ErrorMessage parent) {
        super(parent);
        setShowDetailedMessage(true);
    }

    @Override
    public ConversionError getSubType(RetrofitError exception) {
        return this;
    }

    @Override
    public String getErrorMessageStack() {
        return super.resolveStackTrace();
    }
}
