package com.google.android.gms.auth.api.signin;

import android.content.Intent;

// Stand-in for the Google Sign-In client's GoogleSignInApi: reads the result of the sign-in intent.
public interface GoogleSignInApi {
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
