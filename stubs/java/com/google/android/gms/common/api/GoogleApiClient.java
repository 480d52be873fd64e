// Stand-in for Google Play services base (play-services-base): a client that connects to nothing.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    private ConnectionCallbacks callbacks;
    private boolean connected;

    private GoogleApiClient() {
    }

    /** Connects at once (there is nothing to reach) and tells the callbacks on the main thread. */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = true;
            if (callbacks != null) callbacks.onConnected(null);
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private ConnectionCallbacks callbacks;
        private boolean autoManage;

        public Builder(Context context) {
        }

        /**
         * The real two-argument overload also auto-manages; here autoManage stays false, so the
         * client waits for connect().
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        /** An auto-managed client connects by itself. */
        public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener) {
            autoManage = true;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient();
            client.callbacks = callbacks;
            // Connects once at build; the real auto-managed client follows the activity,
            // connecting on start and disconnecting on stop.
            if (autoManage) client.connect();
            return client;
        }
    }
}
