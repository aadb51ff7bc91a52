/*
 * Stand-in for Google Play services' Smart Lock CredentialsApi: it keeps the credentials saved on the device (in
 * the app's preferences here) and hands them back.
 */
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CredentialsApi {

    public static final String ACTION_HINT_PICKER = "com.google.android.gms.auth.api.credentials.HINT_PICKER";
    /** The picker of a saved credential, when several are saved; it hands back the chosen one as a Credential extra. */
    public static final String ACTION_CREDENTIAL_PICKER = "com.google.android.gms.auth.api.credentials.PICKER";
    /** No credential is saved: the user must sign in. */
    public static final int SIGN_IN_REQUIRED = 4;

    /** The picker hands back the chosen hint as a Credential extra. */
    public PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request) {
        return PendingIntent.getActivity(client.context, 0, new Intent(ACTION_HINT_PICKER), PendingIntent.FLAG_IMMUTABLE);
    }

    /** The one saved credential at once; with several saved, the user picks one (the resolution). */
    public PendingResult<CredentialRequestResult> request(GoogleApiClient client, CredentialRequest request) {
        List<Credential> saved = saved(client.context);
        if (saved.size() == 1) {
            return new PendingResult<>(new CredentialRequestResult(new Status(Status.SUCCESS, null), saved.get(0)));
        }
        PendingIntent picker = saved.isEmpty() ? null
                : PendingIntent.getActivity(client.context, 0, new Intent(ACTION_CREDENTIAL_PICKER), PendingIntent.FLAG_IMMUTABLE);
        return new PendingResult<>(new CredentialRequestResult(
                new Status(saved.isEmpty() ? SIGN_IN_REQUIRED : Status.RESOLUTION_REQUIRED, picker), null));
    }

    /** The credential takes the place of one saved with the same id. */
    public PendingResult<Status> save(GoogleApiClient client, Credential credential) {
        List<Credential> saved = saved(client.context);
        for (Credential old : new ArrayList<>(saved)) {
            if (old.id.equals(credential.id)) {
                saved.remove(old);
            }
        }
        saved.add(credential);
        prefs(client.context).edit().putString("saved", new Gson().toJson(saved)).apply();
        return new PendingResult<>(new Status(Status.SUCCESS, null));
    }

    private static List<Credential> saved(Context context) {
        Credential[] saved = new Gson().fromJson(prefs(context).getString("saved", "[]"), Credential[].class);
        return new ArrayList<>(Arrays.asList(saved));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("smart_lock_standin", Context.MODE_PRIVATE);
    }
}
