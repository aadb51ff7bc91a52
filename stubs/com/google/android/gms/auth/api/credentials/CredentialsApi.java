/*
 * Stand-in for Google Play services' Smart Lock CredentialsApi. Members under the minified names the app calls.
 */
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class CredentialsApi {

    public static final String ACTION_HINT_PICKER = "com.google.android.gms.auth.api.credentials.HINT_PICKER";

    /** getHintPickerIntent: the picker hands back the chosen hint as a Credential extra. */
    public PendingIntent a(GoogleApiClient client, HintRequest request) {
        return PendingIntent.getActivity(client.context, 0, new Intent(ACTION_HINT_PICKER), PendingIntent.FLAG_IMMUTABLE);
    }
}
