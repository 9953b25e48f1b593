// Stand-in for Google Mobile Ads' com.google.android.gms.ads.mediation.MediationAdCallback (play-services-ads),
// which no registry serves here: the events a mediation adapter reports for any full-screen ad.
package com.google.android.gms.ads.mediation;

public interface MediationAdCallback {
    void reportAdClicked();

    void reportAdImpression();

    void onAdOpened();

    void onAdClosed();
}
