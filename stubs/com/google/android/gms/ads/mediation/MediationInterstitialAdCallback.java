// Stand-in for Google Mobile Ads' com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
// (play-services-ads), which no registry serves here: what a mediation adapter reports about an interstitial.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationInterstitialAdCallback extends MediationAdCallback {
    void onAdFailedToShow(AdError adError);
}
