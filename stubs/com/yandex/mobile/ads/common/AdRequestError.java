// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.common.AdRequestError, which no registry serves here:
// why an ad request failed. The stand-in banner never fails, so only other code makes these.
package com.yandex.mobile.ads.common;

public class AdRequestError {
    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
