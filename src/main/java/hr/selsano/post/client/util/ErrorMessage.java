/*
 * Exception carrying an error for display: a user message, a technical detail, a stack trace and
 * the Retrofit error it came from. getErrorType fills this state from a RetrofitError and then, by
 * the error's kind, lets the network, HTTP, unexpected or conversion error class pick a subtype,
 * handing this object over. Subtypes take this state through the protected copy constructor.
 * setCustomizedDetail(Integer) resolves localized text through the LocaleStringFactory, which must
 * be set first.
 */
package hr.selsano.post.client.util;

import com.google.common.base.Optional;

import hr.selsano.post.client.util.retrofitErrors.ConversionError;
import hr.selsano.post.client.util.retrofitErrors.HttpError;
import hr.selsano.post.client.util.retrofitErrors.UnexpectedError;
import hr.selsano.post.client.util.retrofitErrors.networkErrors.NetworkError;

import java.io.PrintWriter;
import java.io.StringWriter;

import retrofit.RetrofitError;

public class ErrorMessage extends Exception {

    private String userMessage;
    /**
     * Starts false; both setMessage(detail, ...) overloads set it to true, and
     * isDetailMessageEnabled requires it.
     */
    private Boolean showDetailedMessage = false;
    private String detail;
    /**
     * Kept in its own field, separate from the trace Throwable records for this exception.
     */
    private StackTraceElement[] stackTrace;
    private String resolvedStackTrace;
    private String customizedDetail;
    private RetrofitError retrofitError;

    private LocaleStringFactory localeStringFactory;

    public ErrorMessage() {
    }

    /**
     * Copies the state a subtype needs, including the locale factory, so the subtype can still
     * resolve localized details.
     */
    protected ErrorMessage(ErrorMessage errorMessage) {
        this.userMessage = errorMessage.getUserMessage();
        this.detail = errorMessage.getDetail();
        this.stackTrace = errorMessage.getStackTrace();
        this.showDetailedMessage = errorMessage.getShowDetailMessage();
        this.customizedDetail = errorMessage.getCustomizedDetail();
        this.retrofitError = errorMessage.getRetrofitError();
        this.localeStringFactory = errorMessage.getLocaleStringFactory();
    }

    public void setLocaleStringFactory(LocaleStringFactory localeStringFactory) {
        this.localeStringFactory = localeStringFactory;
    }

    public LocaleStringFactory getLocaleStringFactory() {
        return localeStringFactory;
    }

    public String getResolvedStackTrace() {
        return this.resolvedStackTrace;
    }

    /**
     * Takes the message, the stack trace and the error itself from the Retrofit error.
     */
    private void popuni(final RetrofitError retrofitError) {
        this.detail = retrofitError.getMessage();
        this.stackTrace = retrofitError.getStackTrace();
        this.retrofitError = retrofitError;
    }

    protected void setRetrofitError(RetrofitError retrofitError) {
        this.retrofitError = retrofitError;
    }

    public ErrorMessage getErrorType(final RetrofitError retrofitError) {

        // Runs first, so detail, stack trace and Retrofit error are already set when this object
        // is handed to a subtype factory.
        popuni(retrofitError);

        if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
            return NetworkError.create(this).getSubType(retrofitError);
        } else if (retrofitError.getKind().equals(RetrofitError.Kind.HTTP)) {
            return HttpError.create(this).getSubType(retrofitError);
        } else if (retrofitError.getKind().equals(RetrofitError.Kind.UNEXPECTED)) {
            return UnexpectedError.create(this).getSubType(retrofitError);
        } else if (retrofitError.getKind().equals(RetrofitError.Kind.CONVERSION)) {
            return ConversionError.create(this).getSubType(retrofitError);
        } else {
            // Reached only for a kind outside the four handled above, and the caller then gets
            // null.
            return null;
        }
    }

    /**
     * Sets the detail and turns on the detail flag, and reuses the same text as the customized
     * detail.
     */
    public static ErrorMessage createError(String detailedMessage, StackTraceElement[] stackTrace) {
        ErrorMessage err = new ErrorMessage();
        err.setMessage(detailedMessage, stackTrace);
        err.setCustomizedDetail(detailedMessage);
        return err;
    }

    public ErrorMessage setMessage(String detail, StackTraceElement[] stackTrace) {
        this.detail = detail;
        this.showDetailedMessage = true;
        this.stackTrace = stackTrace;
        return this;
    }

    /**
     * Keeps the trace as an already rendered string in resolvedStackTrace instead of the element
     * array.
     */
    public ErrorMessage setMessage(String detail, String stackTrace) {
        this.detail = detail;
        this.showDetailedMessage = true;
        this.resolvedStackTrace = stackTrace;
        return this;
    }

    public void setMessage(RetrofitError retrofitError) {
        this.retrofitError = retrofitError;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    public String getDetail() {
        return detail;
    }

    public String getCustomizedDetail() {
        return customizedDetail;
    }

    protected String resolveStackTrace() {
        // Renders this exception's printStackTrace output into a string.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        this.printStackTrace(pw);
        return sw.toString();
    }

    protected Boolean getShowDetailMessage() {
        return this.showDetailedMessage;
    }

    protected void setShowDetailedMessage(Boolean showDetailedMessage) {
        this.showDetailedMessage = showDetailedMessage;
    }

    public Boolean isDetailMessageEnabled() {
        // True only when a detail exists and the flag is set; a null flag stored through
        // setShowDetailedMessage would throw on unboxing.
        return Optional.fromNullable(detail).isPresent() && getShowDetailMessage();
    }

    protected void setCustomizedDetail(Integer raw) {
        // Throws NullPointerException if no LocaleStringFactory has been set, since it is
        // dereferenced here.
        this.customizedDetail = localeStringFactory.fetchResource(raw);
    }

    protected void setCustomizedDetail(String detail) {
        this.customizedDetail = detail;
    }

    public RetrofitError getRetrofitError() {
        return retrofitError;
    }

    public String getErrorMessageStack() {
        return null;
    }
}
