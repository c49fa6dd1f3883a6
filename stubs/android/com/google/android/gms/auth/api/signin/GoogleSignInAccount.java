package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in (a sign-in service, not served by Maven Central): no Google account
 * exists on this machine, so nothing is signed in until a sign-in result hands an account back.
 */
public class GoogleSignInAccount {
    private final String email;
    private final String id;

    GoogleSignInAccount(String email, String id) {
        this.email = email;
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }
}
