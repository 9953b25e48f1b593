/*
 * Builds the result from GoogleSignIn.getSignedInAccountFromIntent; on failure it keeps the
 * ApiException's status.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

// Stand-in for the Google Sign-In client's Auth entry point: GoogleSignInApi, which reads a sign-in result.
public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = data -> {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        return task.isSuccessful() ? new GoogleSignInResult(task.getResult(), Status.RESULT_SUCCESS)
                : new GoogleSignInResult(null, ((ApiException) task.getException()).getStatus());
    };

    private Auth() {
    }
}
