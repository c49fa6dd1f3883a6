package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

/**
 * Stand-in for Google sign-in (a sign-in service, not served by Maven Central): no Google account
 * exists on this machine, so nothing is signed in until a sign-in result hands an account back.
 */
public final class Auth {
    public static final String GOOGLE_SIGN_IN_API = "GOOGLE_SIGN_IN_API";
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
