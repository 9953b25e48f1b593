// Stand-in for Firebase's com.google.firebase.FirebaseApp (firebase-common), which no registry serves here:
// only the start-up call the app makes. It keeps the default app for this process.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Starts the default app once; later calls return the same app. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        // The real one gives null without options.
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }
}
