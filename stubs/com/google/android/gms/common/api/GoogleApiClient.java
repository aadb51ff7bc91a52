/*
 * Stand-in for Google Play services' GoogleApiClient: a client of the app's context, connected while the activity
 * that manages it lives. Members under the minified names the app calls.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.internal.zzqi;

public class GoogleApiClient {

    public final Context context;

    GoogleApiClient(Context context) {
        this.context = context;
    }

    /** isConnected */
    public boolean i() {
        return true;
    }

    public interface OnConnectionFailedListener {
        /** onConnectionFailed */
        void a(com.google.android.gms.common.ConnectionResult result);
    }

    public static class Builder {
        /** The activity that manages the client. */
        public zzqi a;
        /** The client id. */
        public int b;
        public OnConnectionFailedListener c;
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** addApi */
        public Builder a(Api<?> api) {
            return this;
        }

        /** addApi with options */
        public <O> Builder a(Api<O> api, O options) {
            return this;
        }

        /** build */
        public GoogleApiClient b() {
            return new GoogleApiClient(context);
        }
    }
}
