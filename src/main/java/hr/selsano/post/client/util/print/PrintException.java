package hr.selsano.post.client.util.print;

/**
 * Unchecked, so callers need not declare it; carries an optional message or cause.
 */
public class PrintException extends RuntimeException {
	public PrintException() {
	}

	public PrintException(String detailMessage) {
		super(detailMessage);
	}

	public PrintException(Throwable throwable) {
		super(throwable);
	}
}
