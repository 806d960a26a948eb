package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for a signed-in Google account (Google sign-in is a service that can't be had here; see
 * {@link GoogleSignIn}): its email and the scopes it granted.
 */
public class GoogleSignInAccount {
    private final String email;
    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(String email, Set<Scope> grantedScopes) {
        this.email = email;
        this.grantedScopes = Collections.unmodifiableSet(grantedScopes);
    }

    public String getEmail() {
        return email;
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
