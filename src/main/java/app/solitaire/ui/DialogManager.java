package app.solitaire.ui;

import com.cyvanor.solitaire.MainActivity;

/**
 * Acts on the user's consent answer: analytics may collect, and the store's age signal is read and
 * reported to it.
 */
public class DialogManager {
    private final MainActivity activity;
    private final AgeSignalChecker ageSignalChecker;

    public DialogManager(MainActivity activity) {
        this.activity = activity;
        this.ageSignalChecker = new AgeSignalChecker(activity);
    }

    public void onConsentGranted() {
        // Analytics consent is set before the age signal check starts. Each call repeats both
        // steps.
        activity.analytics.setConsentGiven(true);
        ageSignalChecker.checkAgeSignal();
    }
}
