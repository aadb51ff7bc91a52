/*
 * Owns a Google API client set up for the credentials API, Google sign-in with email scope, and
 * Plus. The constructor builds the client only when Play services are available; otherwise it runs
 * the fallback and apiClient stays null, which every method that uses the client checks.
 * showCredentialHint opens the account hint picker for a result with request code 130, and
 * extractCredential turns that result Intent back into a UserCredential. signOut ends the Google
 * sign-in and clears the cached access token. The nested interfaces are the callback contracts
 * that result handlers such as CredentialRequestCallback and SaveRequestCallback report into.
 */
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
import com.google.android.gms.common.api.internal.LifecycleActivity;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.plus.Plus;

import flipboard.util.AccountHelper;

import java.io.IOException;

public class GoogleApiHelper {
	/**
	 * Null when Play services were unavailable at construction; signOut and showCredentialHint
	 * both test for this.
	 */
	public GoogleApiClient apiClient;
	public GoogleSignInAccount signInAccount;
	/**
	 * Cleared from GoogleAuthUtil's token cache and reset to null by signOut.
	 */
	public String accessToken;

	public GoogleApiHelper(final FragmentActivity activity, final Runnable fallback) {
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
			// In this case fallback runs synchronously inside the constructor and no client is
			// built.
			fallback.run();
		}
		else {
			GoogleApiClient.OnConnectionFailedListener failedListener = new GoogleApiClient.OnConnectionFailedListener() {
				@Override
				public final void onConnectionFailed(ConnectionResult connectionResult) {
					// Fallback can also run here, later and asynchronously, if the built client
					// fails to connect, so callers may see it after construction has returned.
					fallback.run();
				}
			};
			GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
			builder.scopes.add(GoogleSignInOptions.SCOPE_EMAIL);
			GoogleSignInOptions gso = builder.requestEmail().build();
			GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(activity);
			// let the activity's lifecycle manage the client (client id 0)
			LifecycleActivity lifecycleActivity = new LifecycleActivity(activity);
			// The condition is the literal true, so this call never throws.
			Preconditions.checkArgument(true, "clientId must be non-negative");
			clientBuilder.clientId = 0;
			clientBuilder.connectionFailedListener = failedListener;
			clientBuilder.lifecycleActivity = lifecycleActivity;
			// One client serves all three APIs; sign-in uses the email-requesting options built
			// above.
			apiClient = clientBuilder.addApi(Auth.CREDENTIALS_API).addApi(Auth.GOOGLE_SIGN_IN_API, gso).addApi(Plus.API).build();
		}
	}

	public final void signOut(Context context) {
		// Google sign-out is skipped when there is no client or it is not connected; the token is
		// still cleared below.
		if (apiClient != null && apiClient.isConnected()) {
			Auth.GoogleSignInApi.signOut(apiClient);
		}
		if (accessToken != null) {
			try {
				GoogleAuthUtil.clearToken(context, accessToken);
			} catch (GoogleAuthException | IOException e) {
				e.printStackTrace();
			}
			// Nulled even when clearToken threw, so a later signOut will not try to clear the same
			// token again.
			accessToken = null;
		}
	}

	/**
	 * Returns false when there is no client or the picker cannot be launched, and true once it is
	 * launched. The chosen credential arrives in the activity's result for request code 130.
	 */
	public final boolean showCredentialHint(Activity activity, boolean signInOnly) {
		if (apiClient == null) {
			return false;
		}
		HintRequest.Builder hintBuilder = new HintRequest.Builder();
		CredentialPickerConfig.Builder pickerBuilder = new CredentialPickerConfig.Builder();
		// signInOnly becomes the picker's forNewAccount flag, while the add-account button is
		// always shown.
		pickerBuilder.forNewAccount = signInOnly;
		pickerBuilder.showAddAccountButton = true;
		hintBuilder.hintPickerConfig = Preconditions.checkNotNull(pickerBuilder.build());
		hintBuilder.emailAddressIdentifierSupported = true;
		hintBuilder.accountTypes = new String[]{"https://accounts.google.com"};
		if (hintBuilder.accountTypes == null) {
			hintBuilder.accountTypes = new String[0];
		}
		if (!hintBuilder.emailAddressIdentifierSupported && !hintBuilder.phoneNumberIdentifierSupported && hintBuilder.accountTypes.length == 0) {
			throw new IllegalStateException("At least one authentication method must be specified");
		}
		HintRequest hintRequest = new HintRequest(hintBuilder, (byte) 0);
		PendingIntent hintPicker = Auth.CredentialsApi.getHintPickerIntent(apiClient, hintRequest);
		try {
			// Request code 130 with no fill-in Intent and zero flag values.
			activity.startIntentSenderForResult(hintPicker.getIntentSender(), 130, null, 0, 0, 0);
			return true;
		} catch (IntentSender.SendIntentException e) {
			return false;
		}
	}

	/**
	 * Reads the Credential parcelable from a picker result. Returns null when the Intent is null
	 * or lacks that extra. Like CredentialRequestCallback, it keeps only the first ID token and
	 * passes true as the last argument.
	 */
	public static AccountHelper.UserCredential extractCredential(Intent data) {
		if (data != null) {
			Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
			if (credential != null) {
				String idToken = null;
				if (!credential.idTokens.isEmpty()) {
					IdToken jwt = credential.idTokens.get(0);
					idToken = jwt.idToken;
				}
				return new AccountHelper.UserCredential(credential.id, credential.name, credential
						.password, idToken, true);
			}
		}
		return null;
	}

	/**
	 * Receives either a token string or an Intent to be handled as an activity result.
	 */
	public interface AccessTokenResultHandler {
		void onTokenResult(String accessToken);
		void onIntentResult(Intent data);
	}

	/**
	 * Exactly one method is called per request by CredentialRequestCallback.
	 */
	public interface CredentialResultCallback {
		void onCredentialRetrieved(AccountHelper.UserCredential cred);
		void onCredentialUnavailable();
	}

	/**
	 * Single boolean outcome reported by SaveRequestCallback.
	 */
	public interface SaveCredentialResultCallback {
		void onSaveResult(boolean saved);
	}
}
