/*
 * Built from the parent ErrorMessage with the detailed message switched on. getSubType then reads
 * the server's Message from the Retrofit error body and uses its content as the detail.
 */
package hr.selsano.post.client.util.retrofitErrors;

import hr.selsano.post.client.util.ErrorMessage;
import hr.taltalix.pos.domain.commons.Message;

import retrofit.RetrofitError;

/**
 * Wraps an HTTP error answer of the POS server. The server puts a Message in the body; its content
 * becomes the customized detail shown to the user.
 */
public class HttpError extends ErrorMessage implements RetrofitErrorHandler<HttpError> {

    static public HttpError create(ErrorMessage parent) {
        return new HttpError(parent);
    }

    protected HttpError(ErrorMessage parent) {
        super(parent);
        setShowDetailedMessage(true);
    }

    @Override
    public HttpError getSubType(RetrofitError exception) {
        // The argument is not read; the body comes from getRetrofitError. Without a message or
        // content, the detail stays as it was.
        Message message = getHttpErrorMessage();
        if (message != null && message.getContent() != null) {
            setCustomizedDetail(message.getContent());
        }
        return this;
    }

    /**
     * The server's error body read as a Message, or null when the body holds none.
     */
    public Message getHttpErrorMessage() {
        try {
            // getBodyAs returns Object, hence the cast. A body that does not convert throws a
            // RuntimeException, and the caller then gets null.
            return (Message) getRetrofitError().getBodyAs(Message.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public String getErrorMessageStack() {
        return super.resolveStackTrace();
    }
}
