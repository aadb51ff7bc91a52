/*
 * Stand-in for Google Play services' GoogleApiClient: a client of the app's context, connected while the activity
 * that manages it lives.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.api.internal.LifecycleActivity;

public class GoogleApiClient {

    public final Context context;

    GoogleApiClient(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        return true;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    public static class Builder {
        /** The activity that manages the client. */
        public LifecycleActivity lifecycleActivity;
        public int clientId;
        public OnConnectionFailedListener connectionFailedListener;
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
