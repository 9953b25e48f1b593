// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds (play-services-ads), which no registry
// serves here. It keeps the SDK-wide settings; muting and volume must come after initialize, as in the real SDK.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static volatile boolean initialized;
    private static volatile boolean appMuted;
    private static volatile float appVolume = 1f;
    private static volatile RequestConfiguration requestConfiguration;

    private MobileAds() {
    }

    /**
     * Only marks the SDK initialized and ignores the context; the real SDK also starts up and
     * initializes its adapters.
     */
    public static void initialize(Context context) {
        initialized = true;
    }

    public static void setAppMuted(boolean muted) {
        if (!initialized) {
            throw new IllegalStateException("MobileAds.initialize() must be called prior to setting app muted state.");
        }
        appMuted = muted;
    }

    /** volume is 0 (silent) to 1 (full). */
    public static void setAppVolume(float volume) {
        if (volume < 0f || volume > 1f) {
            throw new IllegalArgumentException("The app volume must be a value between 0 and 1 inclusive.");
        }
        if (!initialized) {
            throw new IllegalStateException("MobileAds.initialize() must be called prior to setting the app volume.");
        }
        appVolume = volume;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("Null passed to setRequestConfiguration.");
        }
        requestConfiguration = configuration;
    }

    /** Before any is set, the empty configuration. */
    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration == null ? new RequestConfiguration.Builder().build() : requestConfiguration;
    }
}
