/*
 * Subtype that NetworkError.getError chooses when the error detail contains EHOSTUNREACH. This key
 * is tested before the others, so it wins even if another key also appears; the detail message is
 * shown and comes from a string resource.
 */
package hr.selsano.post.client.util.retrofitErrors.networkErrors;

import hr.selsano.post.client.R;
import hr.selsano.post.client.util.ErrorMessage;

public class HostUnreachableException extends NetworkError {

	private final String errorTypeKey = "EHOSTUNREACH";

	public HostUnreachableException(ErrorMessage parent) {
		super(parent);
	}

	@Override
	public String getErrorTypeKey() {
		return this.errorTypeKey;
	}

	@Override
	public Boolean getShowDetailMessage() {
		return true;
	}

	@Override
	public String getCustomizedDetail() {

		setCustomizedDetail(R.string.error_server_ping_wrong_ip);
		return super.getCustomizedDetail();
	}
}
