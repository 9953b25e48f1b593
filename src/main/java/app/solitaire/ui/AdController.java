/*
 * Gates banner ads behind Google UMP consent. showAd returns true when the caller may show a
 * banner; otherwise it keeps the view, fetches consent info on first use, and shows a consent or
 * privacy-options form, or schedules a retry on the main thread. The retry comes no sooner than a
 * minute after lastShownTime. AdEventListener callbacks reset the loading, suppressed and
 * bypassInterval flags, then record consent and hand the pending view to loadConfig, initializing
 * the ad SDKs at most once.
 */
package app.solitaire.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.cyvanor.solitaire.MainActivity;

import app.game.SaveManager;

public class AdController {

    public MainActivity activity;
    public ConsentInformation consent;
    private long lastShownTime;
    /**
     * Minimum gap in milliseconds between lastShownTime and a form request, unless bypassInterval
     * is set.
     */
    private final int intervalMs = 60000;
    private BannerAdView adView;
    private AdEventListener listener;
    /**
     * Set by both consent-info callbacks, after which requestAd and showAd ignore the one-minute
     * interval.
     */
    private boolean bypassInterval = false;
    /**
     * Becomes true on the first showAd that starts a request; onConsentInfoUpdateSuccess shows a
     * form only when it is set.
     */
    private boolean adRequested = false;
    private boolean suppressed = false;
    /**
     * Guards against a second request while one is pending; callbacks and retryRunnable clear it.
     */
    private boolean loading = false;
    private boolean sdkInitialized = false;
    /**
     * Bound to the main looper, so retryRunnable always runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdController(MainActivity activity) {
        this.activity = activity;
    }

    // Retries the consent form once the interval has passed, if the ad view is still visible
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (!activity.paused && adView.isShown()) {
                requestAd();
            } else {
                // Clearing loading here lets the next showAd start a fresh request instead of
                // returning early.
                loading = false;
            }
        }
    };

    /**
     * Synchronized with the flag so concurrent callers initialize the SDKs once; the flag is set
     * before the SDK calls, so a second call returns at once.
     */
    private synchronized void initAds() {
        if (sdkInitialized) return;
        sdkInitialized = true;
        AdsInitializer.initMobileAds();
        MobileAds.initialize(activity.getApplicationContext());
        com.yandex.mobile.ads.common.MobileAds.initialize(activity.getApplicationContext(), () -> {});
        YandexAdsConfigFacade.configure();
        MobileAds.setAppVolume(SoundManager.toVolume(SaveManager.volume));
    }

    private void showPendingAd() {
        if (consent.canRequestAds()) {
            // With no pending view, initialization runs on a new thread; with one, it runs inline
            // so the SDKs are ready before loadConfig below.
            if (adView == null) new Thread(this::initAds).start();
            else initAds();
        }
        loading = false;
        // The field is nulled before loadConfig, so each stored view is handed off once and a
        // later call finds nothing.
        BannerAdView ad = adView;
        if (ad != null) {
            adView = null;
            ad.loadConfig();
        }
    }

    /**
     * Grants consent for status 1, or for status 3 when the stored publisher consent string has
     * '1' at indices 7, 8 and 9 (for example a 12-character string "0000000111xx"); every other
     * case reports consent as not given.
     */
    private void checkConsentAndProceed() {
        if (consent != null && consent.getConsentStatus() == 3) {
            // The package name plus "_preferences" is the default SharedPreferences file, where
            // the UMP SDK stores the IABTCF keys.
            SharedPreferences prefs = activity.getSharedPreferences(
                    activity.getApplicationContext().getPackageName() + "_preferences",
                    Context.MODE_PRIVATE);
            String consentStr = prefs.getString("IABTCF_PublisherConsent", null);
            // characters 8 to 10 of the publisher consent string must all be granted
            if (consentStr != null && consentStr.length() >= 10
                    && consentStr.substring(7).startsWith("111")) {
                activity.dialogManager.onConsentGranted();
                return;
            }
        } else if (consent.getConsentStatus() == 1) {
            activity.dialogManager.onConsentGranted();
            return;
        }
        activity.analytics.setConsentGiven(false);
    }

    private void scheduleRetry() {
        long adjusted;
        mainHandler.removeCallbacks(retryRunnable);
        // Waits out the rest of the minute: shown 20000 ms ago gives 40000 ms; more than 60000 ms
        // ago gives 0; a negative elapsed time gives the full 60000.
        adjusted = Math.max(0L, 60000L - Math.max(0L, System.currentTimeMillis() - lastShownTime));
        mainHandler.postDelayed(retryRunnable, adjusted);
    }

    private void cancelRetry() {
        mainHandler.removeCallbacks(retryRunnable);
    }

    public void requestAd() {
        // Example: lastShownTime 1000 and now 30000 gives 61000 > 30000, so nothing happens.
        if (!bypassInterval && lastShownTime + intervalMs > System.currentTimeMillis()) {
            return;
        }
        // Status 2 loads the consent form; any other status, or no consent info yet, opens the
        // privacy options form. Both report dismissal to listener.
        if (consent != null && consent.getConsentStatus() == 2) {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, listener);
        } else {
            UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
        }
    }

    /**
     * Returns true if consent was suppressed by a form error or ads may already be requested;
     * otherwise it queues the view and returns false.
     */
    public boolean showAd(BannerAdView view) {
        if (!suppressed && (consent == null || !consent.canRequestAds())) {
            adView = view;
            // A request is already in flight; the newer view replaces the queued one.
            if (loading) return false;
            loading = true;
            adRequested = true;
            // The first call stamps lastShownTime with the current time, so the check below fails
            // unless bypassInterval is set, and the retry is scheduled a full 60000 ms later.
            if (consent == null) requestConsentInfo();

            if (bypassInterval || lastShownTime + intervalMs <= System.currentTimeMillis()) {
                requestAd();
            } else {
                scheduleRetry();
            }
            return false;
        }
        return true;
    }

    public void requestConsentInfo() {
        // Starts the interval clock that requestAd and scheduleRetry measure from.
        lastShownTime = System.currentTimeMillis();
        listener = new AdEventListener();
        consent = UserMessagingPlatform.getConsentInformation(activity.getApplicationContext());
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consent.requestConsentInfoUpdate(activity, params, listener, listener);
        // Cached consent from an earlier session may already allow ads, so the SDKs start in the
        // background without waiting for the update.
        if (consent.canRequestAds()) {
            new Thread(this::initAds).start();
        }
    }

    /**
     * True only when ads are enabled and the privacy options form is required, meaning the app
     * should offer a way to reopen it.
     */
    public boolean isConsentRequired() {
        return activity.adManager.isEnabled() && consent != null
                && consent.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * One instance serves as success, failure and dismissal callback for both the consent update
     * and the forms.
     */
    private class AdEventListener implements
            ConsentInformation.OnConsentInfoUpdateSuccessListener,
            ConsentInformation.OnConsentInfoUpdateFailureListener,
            ConsentForm.OnConsentFormDismissedListener {

        @Override
        public void onConsentInfoUpdateSuccess() {
            cancelRetry();
            bypassInterval = true;
            suppressed = false;
            loading = false;

            // A form is shown only if showAd asked for an ad, a form exists and the status is 2;
            // otherwise consent is settled now.
            boolean needsConsent = adRequested
                    && consent.isConsentFormAvailable()
                    && consent.getConsentStatus() == 2;

            if (needsConsent) {
                // If the banner is no longer visible, loading stays false and the next showAd
                // retries.
                if (adView.isShown()) {
                    loading = true;
                    requestAd();
                }
            } else {
                checkConsentAndProceed();
                showPendingAd();
            }
        }

        @Override
        public void onConsentInfoUpdateFailure(FormError error) {
            // A failed update is treated like a settled one, so the app falls back to the stored
            // consent state rather than waiting.
            cancelRetry();
            bypassInterval = true;
            suppressed = false;
            loading = false;
            checkConsentAndProceed();
            showPendingAd();
        }

        @Override
        public void onConsentFormDismissed(FormError error) {
            if (error != null) {
                // A non-null error blocks further showAd attempts until a later consent-info update
                // callback clears suppressed.
                suppressed = true;
            }
            // Runs after any dismissal, with or without an error, so the pending view is always
            // released.
            checkConsentAndProceed();
            showPendingAd();
        }
    }
}
