package app.solitaire.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;
import com.cyvanor.solitaire.MainActivity;

import app.game.SaveManager;

/**
 * Drives the consent flow before banner ads are shown and rate-limits consent requests to one per
 * intervalMs. All state is touched from listener callbacks and the main-thread handler.
 */
public class AdController {

    public MainActivity activity;
    public n3.c_2 consent;
    private long lastShownTime;
    private final int intervalMs = 60000;
    private BannerAdView adView;
    private AdEventListener listener;
    private boolean bypassInterval = false;
    private boolean adRequested = false;
    private boolean suppressed = false;
    private boolean loading = false;
    private boolean sdkInitialized = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdController(MainActivity activity) {
        this.activity = activity;
    }

    // Retries the consent form once the interval has passed, if the ad view is still visible
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // Only re-requests while the activity runs and the banner is on screen; otherwise
            // clears loading so the next showAd call can start a new attempt.
            if (!activity.paused && adView.isShown()) {
                requestAd();
            } else {
                loading = false;
            }
        }
    };

    private void initAds() {
        // Set before the SDK calls so a second thread started by showPendingAd or
        // requestConsentInfo returns at once.
        if (sdkInitialized) return;
        sdkInitialized = true;
        MobileAds.b(activity.getApplicationContext());
        com.yandex.mobile.ads.common.MobileAds.initialize(activity.getApplicationContext(), () -> {});
        YandexAdsConfigFacade.configure();
        MobileAds.d(AdRequestFactory.create(SaveManager.cardSpacing));
    }

    private void showPendingAd() {
        if (consent.e()) {
            // With no banner waiting, initialisation runs off the caller's thread; with one
            // waiting it runs inline so the SDKs are set up before loadConfig.
            if (adView == null) new Thread(this::initAds).start();
            else initAds();
        }
        loading = false;
        BannerAdView ad = adView;
        if (ad != null) {
            // Cleared before loadConfig so a later callback cannot load the same banner twice.
            adView = null;
            ad.loadConfig();
        }
    }

    private void checkConsentAndProceed() {
        if (consent != null && consent.b() == 3) {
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
        } else if (consent.b() == 1) {
            activity.dialogManager.onConsentGranted();
            return;
        }
        // Reached when the string check fails too, not only when status is neither 3 nor 1.
        activity.analytics.setConsentGiven(false);
    }

    private void scheduleRetry() {
        long adjusted;
        mainHandler.removeCallbacks(retryRunnable);
        // Delay is what remains of the 60 s window. Example: last request 45 s ago gives 15000 ms;
        // a clock earlier than lastShownTime gives the full 60000 ms.
        adjusted = Math.max(0L, 60000L - Math.max(0L, System.currentTimeMillis() - lastShownTime));
        mainHandler.postDelayed(retryRunnable, adjusted);
    }

    private void cancelRetry() {
        mainHandler.removeCallbacks(retryRunnable);
    }

    public void requestAd() {
        // bypassInterval is set by the first consent callback, so after that the interval no
        // longer limits requests.
        if (!bypassInterval && lastShownTime + intervalMs > System.currentTimeMillis()) {
            return;
        }
        if (consent != null && consent.b() == 2) {
            n3.f_2.b(activity, listener);
        } else {
            n3.f_2.c(activity, listener);
        }
    }

    public boolean showAd(BannerAdView view) {
        if (!suppressed && (consent == null || !consent.e())) {
            adView = view;
            // adView is still replaced, so a pending load picks up the newest banner.
            if (loading) return false;
            loading = true;
            adRequested = true;
            if (consent == null) requestConsentInfo();

            if (bypassInterval || lastShownTime + intervalMs <= System.currentTimeMillis()) {
                requestAd();
            } else {
                scheduleRetry();
            }
            // false means the banner must wait; true means consent is already settled or requests
            // are suppressed.
            return false;
        }
        return true;
    }

    public void requestConsentInfo() {
        // Marks the start of the interval that requestAd and scheduleRetry measure from.
        lastShownTime = System.currentTimeMillis();
        listener = new AdEventListener();
        consent = n3.f_2.a(activity.getApplicationContext());
        n3.d_2 params = new n3.d_2.a_2().a();
        consent.a(activity, params, listener, listener);
        if (consent.e()) {
            new Thread(this::initAds).start();
        }
    }

    public boolean isConsentRequired() {
        return activity.adManager.isEnabled() && consent != null
                && consent.d() == n3.c_2.c_3.REQUIRED;
    }

    private class AdEventListener implements
            n3.c_2.b_2,
            n3.c_2.a_2,
            n3.b_2.a_2 {

        @Override
        public void a() {
            cancelRetry();
            bypassInterval = true;
            suppressed = false;
            loading = false;

            // Only when an ad was requested and status 2 is reported does the form get asked for
            // again; every other outcome goes through the consent check and releases the banner.
            boolean needsConsent = adRequested
                    && consent.c()
                    && consent.b() == 2;

            if (needsConsent) {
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
        public void b(n3.e_2 error) {
            cancelRetry();
            bypassInterval = true;
            suppressed = false;
            loading = false;
            checkConsentAndProceed();
            showPendingAd();
        }

        @Override
        public void c(n3.e_2 error) {
            if (error != null) {
                // A non-null error blocks further showAd attempts until a later a or b callback
                // clears suppressed.
                suppressed = true;
            }
            checkConsentAndProceed();
            showPendingAd();
        }
    }
}
