/*
 * Stand-in for Google sign-in (play-services-auth), which no reachable registry serves: only the
 * members the app calls. Not the real service; see README, "Stand-ins".
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
