/*
 * Stand-in for Google sign-in (play-services-auth), which no reachable registry serves: only the
 * members the app calls. Not the real service; see README, "Stand-ins".
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Connects at once when asked; callbacks registered on a connected client hear onConnected at
 * once, and an activity auto-manages one client at most, as with the real client.
 */
public class GoogleApiClient {
    private static final Set<FragmentActivity> managing = Collections.newSetFromMap(new WeakHashMap<>());
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private boolean connected;

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Connects at once and calls back synchronously; the real client connects asynchronously and
     * reports later.
     */
    public void connect() {
        connected = true;
        for (ConnectionCallbacks callback : new ArrayList<>(callbacks))
            callback.onConnected(null);
    }

    public void registerConnectionCallbacks(ConnectionCallbacks callback) {
        callbacks.add(callback);
        if (connected)
            callback.onConnected(null);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            if (!managing.add(activity))
                throw new IllegalStateException("This activity auto-manages a client already");
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        /**
         * Auto-managed clients are never connected here; the real client connects them when the
         * activity starts.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
