// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (play-services-ads), which no registry
// serves here: the banner events the app listens to, each doing nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
