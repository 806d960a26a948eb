package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

/**
 * Stand-in for Google Sign-In's client (Google sign-in is a service that can't be had here; see
 * {@link GoogleSignIn}): it makes the sign-in intent for its options.
 */
public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /**
     * The intent of the sign-in page: it names the local account and the scopes asked for. Handed
     * back as the page's result to {@link GoogleSignIn#getSignedInAccountFromIntent}, it signs that
     * account in with those scopes.
     */
    public Intent getSignInIntent() {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : options.getScopes()) scopes.add(scope.getScopeUri());
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra(GoogleSignIn.EXTRA_EMAIL, GoogleSignIn.LOCAL_EMAIL)
                .putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, scopes);
    }
}
