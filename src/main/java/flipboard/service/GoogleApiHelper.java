package flipboard.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.credentials.IdToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.zzab;
import com.google.android.gms.internal.zzqi;
import com.google.android.gms.plus.Plus;

import flipboard.util.AccountHelper;

import java.io.IOException;

public class GoogleApiHelper {
	public GoogleApiClient apiClient;
	public GoogleSignInAccount signInAccount;
	public String accessToken;

	/**
	 * If the availability check fails, fallback runs and apiClient stays null, so every method
	 * that uses apiClient must check for null first.
	 */
	public GoogleApiHelper(final FragmentActivity activity, final Runnable fallback) {
		if (GoogleApiAvailability.a().a(activity) != ConnectionResult.SUCCESS) {
			fallback.run();
		}
		else {
			// Connection failures after construction also end in fallback, so fallback may run
			// later, after the constructor returns.
			GoogleApiClient.OnConnectionFailedListener failedListener = new GoogleApiClient.OnConnectionFailedListener() {
				@Override
				public final void a(ConnectionResult connectionResult) {
					fallback.run();
				}
			};
			GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.d);
			builder.a.add(GoogleSignInOptions.b);
			GoogleSignInOptions gso = builder.b().c();
			GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(activity);
			// let the activity's lifecycle manage the client (client id 0)
			zzqi lifecycleActivity = new zzqi(activity);
			zzab.b(true, "clientId must be non-negative");
			clientBuilder.b = 0;
			clientBuilder.c = failedListener;
			clientBuilder.a = lifecycleActivity;
			apiClient = clientBuilder.a(Auth.e).a(Auth.f, gso).a(Plus.c).b();
		}
	}

	/**
	 * The access token is cleared even when revoking it throws, so a second sign-out never retries
	 * the same token.
	 */
	public final void signOut(Context context) {
		if (apiClient != null && apiClient.i()) {
			Auth.k.signOut(apiClient);
		}
		if (accessToken != null) {
			try {
				GoogleAuthUtil.a(context, accessToken);
			} catch (GoogleAuthException | IOException e) {
				e.printStackTrace();
			}
			accessToken = null;
		}
	}

	/**
	 * Returns false when no client exists or the picker cannot be started; otherwise the result
	 * arrives in onActivityResult with request code 130.
	 */
	public final boolean showCredentialHint(Activity activity, boolean sign_in_only) {
		if (apiClient == null) {
			return false;
		}
		HintRequest.Builder hintBuilder = new HintRequest.Builder();
		CredentialPickerConfig.Builder pickerBuilder = new CredentialPickerConfig.Builder();
		pickerBuilder.b = sign_in_only;
		pickerBuilder.a = true;
		hintBuilder.d = zzab.a(pickerBuilder.a());
		hintBuilder.a = true;
		hintBuilder.c = new String[]{"https://accounts.google.com"};
		if (hintBuilder.c == null) {
			hintBuilder.c = new String[0];
		}
		if (!hintBuilder.a && !hintBuilder.b && hintBuilder.c.length == 0) {
			throw new IllegalStateException("At least one authentication method must be specified");
		}
		HintRequest hintRequest = new HintRequest(hintBuilder, (byte) 0);
		PendingIntent hintPicker = Auth.i.a(apiClient, hintRequest);
		try {
			activity.startIntentSenderForResult(hintPicker.getIntentSender(), 130, null, 0, 0, 0);
			return true;
		} catch (IntentSender.SendIntentException e) {
			return false;
		}
	}

	/**
	 * Returns null for a null intent or one without a credential extra. Only the first ID token is
	 * used; with none, idToken is null.
	 */
	public static AccountHelper.UserCredential extractCredential(Intent data) {
		if (data != null) {
			Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
			if (credential != null) {
				String idToken = null;
				if (!credential.e.isEmpty()) {
					IdToken jwt = credential.e.get(0);
					idToken = jwt.c;
				}
				return new AccountHelper.UserCredential(credential.b, credential.c, credential
						.f, idToken, true);
			}
		}
		return null;
	}

	/**
	 * Receives either a token or an Intent result.
	 */
	public interface AccessTokenResultHandler {
		void onTokenResult(String accessToken);
		void onIntentResult(Intent data);
	}

	/**
	 * Exactly one of these methods is called for each credential request.
	 */
	public interface CredentialResultCallback {
		void onCredentialRetrieved(AccountHelper.UserCredential cred);
		void onCredentialUnavailable();
	}

	public interface SaveCredentialResultCallback {
		void onSaveResult(boolean saved);
	}
}
