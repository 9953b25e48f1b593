/*
 * Bridges Yandex interstitial ad events to the Google Mobile Ads mediation callback held in
 * callback. Each Yandex event becomes one matching callback call: click, dismiss, impression, show
 * and show failure. The holder field is stored but not read by any method here.
 */
package app.ads;

import adapter.AdHolder;
import adapter.AdErrorMapper;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;

import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;

public final class AdListenerAdapter implements InterstitialAdEventListener {
    public final MediationInterstitialAdCallback callback;
    public final AdHolder holder;

    public AdListenerAdapter(MediationInterstitialAdCallback adCallback, AdHolder adHolder) {
        this.callback = adCallback;
        this.holder = adHolder;
    }

    @Override // com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
    public final void onAdClicked() {
        this.callback.reportAdClicked();
    }

    @Override // com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
    public final void onAdDismissed() {
        this.callback.onAdClosed();
    }

    @Override // com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
    public final void onAdFailedToShow(AdError adError) {
        // The error passed on uses the code AdErrorMapper gives for a null argument, the Yandex
        // description as its message, and the Yandex package name as its domain.
        this.callback.onAdFailedToShow(new com.google.android.gms.ads.AdError(AdErrorMapper.toErrorCode(null), adError.getDescription(), "com.yandex.mobile.ads"));
    }

    @Override // com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
    public final void onAdImpression(ImpressionData impressionData) {
        this.callback.reportAdImpression();
    }

    @Override // com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
    public final void onAdShown() {
        this.callback.onAdOpened();
    }
}
