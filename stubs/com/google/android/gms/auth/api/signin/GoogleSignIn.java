package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Google Sign-In (a Google service that can't be had here; Play services' sign-in
 * runs in Play services): it signs in one local account, LOCAL_EMAIL. The sign-in intent of a
 * {@link GoogleSignInClient}, handed back as the sign-in page's result, signs that account in with
 * the scopes the client's options ask for; the account is kept in the app's preferences and is
 * the last signed-in account from then on. A result without data is a cancelled sign-in.
 */
public final class GoogleSignIn {
    /** The one account that this stand-in signs in. */
    public static final String LOCAL_EMAIL = "learner@example.com";
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_SCOPES = "scopes";
    private static final String PREFERENCES = "google_sign_in";
    /** The application of the last client made, where a sign-in result is kept. */
    private static Context context;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        GoogleSignIn.context = context.getApplicationContext();
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String email = preferences.getString(EXTRA_EMAIL, null);
        if (email == null) return null;
        Set<Scope> scopes = new HashSet<>();
        for (String uri : preferences.getStringSet(EXTRA_SCOPES, new HashSet<>())) scopes.add(new Scope(uri));
        return new GoogleSignInAccount(email, scopes);
    }

    /** Whether the account granted all the scopes. */
    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }

    /** The account that the sign-in page's result signs in, or the status of a failed sign-in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        String email = data.getStringExtra(EXTRA_EMAIL);
        List<String> scopes = data.getStringArrayListExtra(EXTRA_SCOPES);
        if (email == null || scopes == null || context == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_FAILED)));
        }
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(EXTRA_EMAIL, email)
                .putStringSet(EXTRA_SCOPES, new HashSet<>(scopes))
                .commit();
        return Tasks.forResult(getLastSignedInAccount(context));
    }
}
