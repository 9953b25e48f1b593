package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;

// Stand-in for the Google Sign-In client's GoogleSignIn. It keeps one local signed-in account for the
// process: signing in sets it with the requested scopes, signing out clears it. As with the real client, after
// a sign-out, or for scopes the account has not granted, only an interactive sign-in gives the account; a silent
// one fails with SIGN_IN_REQUIRED.
public final class GoogleSignIn {
    static final String EXTRA_OPTIONS = "com.google.android.gms.auth.SIGN_IN_OPTIONS";
    /**
     * Held only in memory, so it is lost when the process ends; the real client keeps it across
     * restarts.
     */
    static GoogleSignInAccount account;
    static boolean signedOut;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.getRequestedScopes().containsAll(Arrays.asList(scopes));
    }

    static GoogleSignInAccount signIn(GoogleSignInOptions options) {
        account = GoogleSignInAccount.createDefault().requestExtraScopes(options.getScopeArray());
        signedOut = false;
        return account;
    }

    /**
     * Reads the result of the sign-in intent, which carries the options it was made with; a missing result
     * (the sign-in was left) is a cancelled sign-in.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInOptions options = data == null ? null : data.getParcelableExtra(EXTRA_OPTIONS, GoogleSignInOptions.class);
        if (options == null) {
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        }
        return Tasks.forResult(signIn(options));
    }
}
