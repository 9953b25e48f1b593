// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.common.MobileAds, which no registry serves here:
// SDK start-up. There is nothing to start; completion is reported to the listener on the main thread.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitializationCompleted);
    }
}
