/*
 * Stand-in for Google sign-in (play-services-auth), which no reachable registry serves: only the
 * members the app calls. Not the real service; see README, "Stand-ins".
 */
package com.google.android.gms.common.api;

/**
 * A result that is already known; the callback gets it at once.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Synchronous here; real results post callbacks later.
     */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
