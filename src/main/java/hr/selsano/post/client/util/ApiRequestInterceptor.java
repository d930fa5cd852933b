/*
 * Adds HTTP Basic authorization for the cashier set through setUser to each outgoing Retrofit
 * request; when no cashier is set, requests go out without the header.
 */
package hr.selsano.post.client.util;

import android.util.Base64;

import hr.taltalix.pos.domain.commons.Cashier;

import retrofit.RequestInterceptor;

public class ApiRequestInterceptor implements RequestInterceptor {

	private Cashier user;

	@Override
	public void intercept(RequestFacade request) {
		if (user != null) {
			request.addHeader("Authorization", encodeCredentialsForBasicAuthorization());
		}
	}

	private String encodeCredentialsForBasicAuthorization() {
		final String userAndPassword = user.getIdentifier() + ":" + user.getPassword();
		// NO_WRAP keeps the Base64 text on one line so the header value has no line break;
		// getBytes uses the platform default charset.
		return "Basic " + Base64.encodeToString(userAndPassword.getBytes(), Base64.NO_WRAP);
	}

	public Cashier getUser() {
		return user;
	}

	public void setUser(Cashier user) {
		this.user = user;
	}
}
