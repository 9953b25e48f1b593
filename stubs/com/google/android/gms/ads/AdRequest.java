// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (play-services-ads), which no registry
// serves here: an ad request with no targeting, made by its Builder.
package com.google.android.gms.ads;

public class AdRequest {
    /** The real SDK's error code for an internal failure. */
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;

    protected AdRequest(Builder builder) {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
