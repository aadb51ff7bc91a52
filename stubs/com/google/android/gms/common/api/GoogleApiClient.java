/*
 * Stand-in for Google Play services' GoogleApiClient: a client built with the APIs it uses, connected while the
 * activity that manages it lives. Members under the minified names the app calls.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.internal.zzqi;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleApiClient {

    public final Context context;
    public final Map<Api<?>, Object> apis;

    GoogleApiClient(Context context, Map<Api<?>, Object> apis) {
        this.context = context;
        this.apis = apis;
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
        private final Map<Api<?>, Object> apis = new LinkedHashMap<>();

        public Builder(Context context) {
            this.context = context;
        }

        /** addApi */
        public Builder a(Api<?> api) {
            apis.put(api, null);
            return this;
        }

        /** addApi with options */
        public <O> Builder a(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        /** build */
        public GoogleApiClient b() {
            return new GoogleApiClient(context, apis);
        }
    }
}
