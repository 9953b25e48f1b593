// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), which no registry serves here.
// Nothing is sent anywhere: every call writes what it is given to the Android log. setConsentGiven and
// setAgeVerified are not members of the real SDK; they keep the form the app calls.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** params may be null: the event then has no parameters. */
    public void logEvent(String name, Bundle params) {
        // No name or parameter checks here; the real SDK drops invalid names.
        Log.i(TAG, "event " + name + (params == null ? "" : " " + params));
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "user property " + name + "=" + value);
    }

    public void setConsentGiven(boolean granted) {
        Log.i(TAG, "consent given " + granted);
    }

    public void setAgeVerified(boolean verified) {
        Log.i(TAG, "age verified " + verified);
    }
}
