package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Google Sign-In's options (Google sign-in is a service that can't be had here; see
 * {@link GoogleSignIn}): the scopes that a sign-in asks for.
 */
public class GoogleSignInOptions {
    /** The default sign-in: the account's id and profile. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder()
            .requestScopes(new Scope("openid"), new Scope("profile")).build();

    private final Set<Scope> scopes;

    private GoogleSignInOptions(Collection<Scope> scopes) {
        this.scopes = new LinkedHashSet<>(scopes);
    }

    public ArrayList<Scope> getScopes() {
        return new ArrayList<>(scopes);
    }

    public static final class Builder {
        private final Set<Scope> scopes = new LinkedHashSet<>();

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
        }

        public Builder requestEmail() {
            scopes.add(new Scope("email"));
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            for (Scope more : scopes) this.scopes.add(more);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes);
        }
    }
}
