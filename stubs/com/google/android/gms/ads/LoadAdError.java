// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError (play-services-ads), which no registry
// serves here: the AdError of a failed load, with the response it came with (may be null).
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    private final ResponseInfo responseInfo;

    public LoadAdError(int code, String message, String domain, AdError cause, ResponseInfo responseInfo) {
        super(code, message, domain, cause);
        this.responseInfo = responseInfo;
    }
}
