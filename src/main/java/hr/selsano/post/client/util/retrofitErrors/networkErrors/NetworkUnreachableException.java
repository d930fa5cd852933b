/*
 * Subtype that NetworkError.getError picks when the error detail contains ENETUNREACH but not
 * EHOSTUNREACH, which is tested first. The detail message is shown and comes from a string
 * resource.
 */
package hr.selsano.post.client.util.retrofitErrors.networkErrors;

import hr.selsano.post.client.R;
import hr.selsano.post.client.util.ErrorMessage;

public class NetworkUnreachableException extends NetworkError {

	private final String errorTypeKey = "ENETUNREACH";

	public NetworkUnreachableException(ErrorMessage parent) {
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

		setCustomizedDetail(R.string.error_server_ping_network_off);
		return super.getCustomizedDetail();
	}
}
