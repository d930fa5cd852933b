/*
 * Subtype that NetworkError.getError picks when the error detail contains ECONNREFUSED. It asks
 * for its detail message to be shown and supplies that message from a string resource.
 */
package hr.selsano.post.client.util.retrofitErrors.networkErrors;

import hr.selsano.post.client.R;
import hr.selsano.post.client.util.ErrorMessage;

public class ConnectionRefusedException extends NetworkError {

	private final String errorTypeKey = "ECONNREFUSED";

	public ConnectionRefusedException(ErrorMessage parent) {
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

		// Set first, so the parent getter returns this resource.
		setCustomizedDetail(R.string.error_server_ping_pos_off);
		return super.getCustomizedDetail();
	}
}
