/*
 * Stand-in for Google sign-in (play-services-auth), which no reachable registry serves: only the
 * members the app calls. Not the real service; see README, "Stand-ins".
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * Success: non-null account here; real one reads Status.
     */
    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
