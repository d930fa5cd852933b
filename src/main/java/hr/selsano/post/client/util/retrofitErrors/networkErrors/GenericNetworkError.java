/*
 * Fallback that NetworkError.getError returns when none of the known keys appears in the error
 * detail; its detail message is hidden.
 */
package hr.selsano.post.client.util.retrofitErrors.networkErrors;

import hr.selsano.post.client.R;
import hr.selsano.post.client.util.ErrorMessage;

public class GenericNetworkError extends NetworkError {

	private final String errorTypeKey = "";

	public GenericNetworkError(ErrorMessage parent) {
		super(parent);
	}

	@Override
	public String getErrorTypeKey() {
		return this.errorTypeKey;
	}

	@Override
	public Boolean getShowDetailMessage() {
		return false;
	}

	@Override
	public String getCustomizedDetail() {

		// Stored before the parent getter runs, so that getter returns this resource.
		setCustomizedDetail(R.string.error_server_ping_generic);
		return super.getCustomizedDetail();
	}
}
