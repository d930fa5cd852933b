/*
 * Classifies a network failure by searching its detail text for known error keys and returning the
 * matching subtype, with this error as the subtype's parent. getSubType passes the detail to
 * getError, which tries the host-unreachable, network-unreachable and connection-refused subtypes
 * in that order. If none matches, it falls back to GenericNetworkError.
 */
package hr.selsano.post.client.util.retrofitErrors.networkErrors;

import hr.selsano.post.client.util.ErrorMessage;
import hr.selsano.post.client.util.retrofitErrors.RetrofitErrorHandler;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class NetworkError extends ErrorMessage implements
                                               RetrofitErrorHandler<NetworkError> {

	private final Logger logger = LoggerFactory.getLogger(getClass().toString());

	static public NetworkError create(ErrorMessage parent) {

		return new NetworkError(parent);
	}

	/**
	 * Instances are created through create() or by subclasses.
	 */
	protected NetworkError() {
		super();
	}

	protected NetworkError(ErrorMessage parent) {
		super(parent);
	}

	@Override
	public NetworkError getSubType(RetrofitError exception) {

		// The exception argument is not read; the choice rests only on this error's detail text.
		return getError(this.getDetail());
	}

	private NetworkError getError(String message) {

		// The first match wins. For a detail of "connect failed: ECONNREFUSED", only the third key
		// occurs, so ConnectionRefusedException is returned. A null message throws
		// NullPointerException at contains.
		for (NetworkError errorType : Arrays.asList(new HostUnreachableException(this),
		                                            new NetworkUnreachableException(this),
		                                            new ConnectionRefusedException(this))) {

			if (message.contains(errorType.getErrorTypeKey())) {
				return errorType;
			}
		}

		logger.info("Network error nije pronađen -> genericNetworkError");
		return new GenericNetworkError(this);
	}

	protected String getErrorTypeKey() {

		return "";
	}

	@Override
	protected Boolean getShowDetailMessage() {

		return super.getShowDetailMessage();
	}

	@Override
	public String getErrorMessageStack() {

		return super.resolveStackTrace();
	}
}
