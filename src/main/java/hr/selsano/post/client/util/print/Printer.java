package hr.selsano.post.client.util.print;

import hr.taltalix.pos.domain.commons.Message;

import rx.Observable;

/**
 * Printer body request
 * 200 - just print data
 * 307 - redirect print data
 * 400 - bad request
 */
public interface Printer {

	/**
	 * These values follow the HTTP status codes of the same meaning.
	 */
	int OK_PRINT = 200;
	int REDIRECT_PRINT = 307;
	int BAD_REQUEST = 400;

	void printMessageContent(Message message);

	Observable<Message> printList(Message message);
}
