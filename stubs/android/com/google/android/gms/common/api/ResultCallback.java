package com.google.android.gms.common.api;

/**
 * Stand-in for Google sign-in (a sign-in service, not served by Maven Central): no Google account
 * exists on this machine, so nothing is signed in until a sign-in result hands an account back.
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
