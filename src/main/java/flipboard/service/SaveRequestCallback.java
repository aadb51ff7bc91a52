/*
 * Reports the outcome of a credential save to a SaveCredentialResultCallback. A failed status that
 * carries a resolution is launched on the activity with request code 129.
 */
package flipboard.service;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class SaveRequestCallback implements ResultCallback {
	final Activity activity;
	final int code;
	final GoogleApiHelper.SaveCredentialResultCallback callback;
	final GoogleApiHelper helper;

	public SaveRequestCallback(GoogleApiHelper helper, GoogleApiHelper.SaveCredentialResultCallback callback, Activity activity) {
		this.helper = helper;
		this.callback = callback;
		this.activity = activity;
		this.code = 129;
	}

	@Override
	public final void onResult(Result result) {
		Status status = (Status) result;
		if (status.isSuccess()) {
			callback
					.onSaveResult(false);
		} else if (status.hasResolution()) {
			try {
				status.startResolutionForResult(activity, code);
				// True means the resolution UI was launched, reported before the user has answered
				// it.
				callback.onSaveResult(true);
			} catch (IntentSender.SendIntentException e) {
				callback.onSaveResult(false);
			}
		} else {
			// Any failure without a resolution reports false.
			callback.onSaveResult(false);
		}
	}
}
