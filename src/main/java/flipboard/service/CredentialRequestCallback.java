package flipboard.service;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import flipboard.util.AccountHelper;

/**
 * Handles a credential request result. Request code 128 keeps this result apart from the save
 * (129) and hint (130) flows.
 */
public class CredentialRequestCallback implements ResultCallback {
	final Activity activity;
	final GoogleApiHelper.CredentialResultCallback callback;
	final int code;
	final GoogleApiHelper helper;

	public CredentialRequestCallback(GoogleApiHelper helper, GoogleApiHelper.CredentialResultCallback callback, Activity activity) {
		this.helper = helper;
		this.callback = callback;
		this.activity = activity;
		this.code = 128;
	}

	@Override
	public final void a(Result result) {
		CredentialRequestResult credentialRequestResult = (CredentialRequestResult) result;
		if (credentialRequestResult.b().c()) {
			Credential credential = credentialRequestResult.a();
			String type = null;
			// Only the first ID token is passed on; with an empty list the token stays null.
			if (!credential.e.isEmpty()) {
				com.google.android.gms.auth.api.credentials.IdToken jwt = credential.e.get(0);
				type = jwt.c;
			}
			callback.onCredentialRetrieved(new AccountHelper.UserCredential(credential
					.b, credential.c, credential.f, type, true));
			return;
		}
		Status status = credentialRequestResult
				.b();
		// Only status 6 goes to status.a; if that throws, the flow falls through to
		// onCredentialUnavailable.
		if (status.i == 6) {
			try {
				status.a(activity, code);
				return;
			} catch (IntentSender.SendIntentException e) {
			}
		}
		callback.onCredentialUnavailable();
	}
}
