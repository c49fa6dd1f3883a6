package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in (a sign-in service, not served by Maven Central): no Google account
 * exists on this machine, so nothing is signed in until a sign-in result hands an account back.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
