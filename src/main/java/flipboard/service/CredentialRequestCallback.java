/*
 * Handles the result of a stored-credential request. On success it turns the returned credential
 * into an AccountHelper.UserCredential and passes it to the caller's callback. On failure it may
 * launch the system resolution UI on the activity. If no resolution is launched, the callback
 * hears that no credential is available.
 */
package flipboard.service;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.credentials.IdToken;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import flipboard.util.AccountHelper;

public class CredentialRequestCallback implements ResultCallback {
	final Activity activity;
	final GoogleApiHelper.CredentialResultCallback callback;
	final int code;
	final GoogleApiHelper helper;

	public CredentialRequestCallback(GoogleApiHelper helper, GoogleApiHelper.CredentialResultCallback callback, Activity activity) {
		this.helper = helper;
		this.callback = callback;
		this.activity = activity;
		// Request code given to startResolutionForResult, so the activity's result for the
		// resolution UI comes back tagged with 128.
		this.code = 128;
	}

	@Override
	public final void onResult(Result result) {
		CredentialRequestResult credentialRequestResult = (CredentialRequestResult) result;
		if (credentialRequestResult.getStatus().isSuccess()) {
			Credential credential = credentialRequestResult.getCredential();
			String idToken = null;
			// Only the first ID token is used; with an empty list idToken stays null and the
			// credential is still delivered.
			if (!credential.idTokens.isEmpty()) {
				IdToken jwt = credential.idTokens.get(0);
				idToken = jwt.idToken;
			}
			callback.onCredentialRetrieved(new AccountHelper.UserCredential(credential
					.id, credential.name, credential.password, idToken, true));
			return;
		}
		Status status = credentialRequestResult
				.getStatus();
		// Only RESOLUTION_REQUIRED starts the resolution; if that throws, the flow falls through to
		// onCredentialUnavailable.
		if (status.statusCode == Status.RESOLUTION_REQUIRED) {
			try {
				status.startResolutionForResult(activity, code);
				// Returning here skips onCredentialUnavailable, because the outcome now arrives
				// later as an activity result instead.
				return;
			} catch (IntentSender.SendIntentException e) {
			}
		}
		callback.onCredentialUnavailable();
	}
}
