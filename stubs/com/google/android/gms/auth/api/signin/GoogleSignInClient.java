package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

// Stand-in for the Google Sign-In client's GoogleSignInClient. There is no account service here: signing in
// gives the one local account of GoogleSignIn, holding the scopes these options request.
public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /**
     * The intent carries the options; its result, read by Auth.GoogleSignInApi, signs in with them.
     */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra(GoogleSignIn.EXTRA_OPTIONS, options);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        // Silently only an account that already granted these scopes comes back.
        if (GoogleSignIn.signedOut || (GoogleSignIn.account != null && !GoogleSignIn.hasPermissions(GoogleSignIn.account, options.getScopeArray()))) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        // This still succeeds when no sign-in ever happened, unlike the real client, which gives
        // SIGN_IN_REQUIRED.
        return Tasks.forResult(GoogleSignIn.signIn(options));
    }

    public Task<Void> signOut() {
        GoogleSignIn.account = null;
        GoogleSignIn.signedOut = true;
        return Tasks.forResult(null);
    }
}
