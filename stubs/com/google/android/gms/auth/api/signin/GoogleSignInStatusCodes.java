package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * Stand-in for Google Sign-In's status codes (Google sign-in is a service that can't be had here;
 * see {@link GoogleSignIn}).
 */
public final class GoogleSignInStatusCodes extends CommonStatusCodes {
    /** The sign-in failed. */
    public static final int SIGN_IN_FAILED = 12500;
    /** The user left the sign-in page without choosing. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }
}
