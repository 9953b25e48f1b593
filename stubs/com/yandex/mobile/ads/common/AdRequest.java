// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.common.AdRequest, which no registry serves here:
// an ad request with no targeting, made by its Builder.
package com.yandex.mobile.ads.common;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
