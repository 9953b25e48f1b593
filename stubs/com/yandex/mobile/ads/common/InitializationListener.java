// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.common.InitializationListener, which no registry serves here.
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
