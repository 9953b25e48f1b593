// Stand-in for Google's User Messaging Platform com.google.android.ump.ConsentForm, which no registry serves here:
// only the listener told when a form is dismissed (error is null when nothing went wrong).
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
