// Stand-in for Google Mobile Ads' com.google.android.gms.ads.ResponseInfo (play-services-ads), which no registry
// serves here. There is no ad server, so no response ever exists: the app only passes null of this type.
package com.google.android.gms.ads;

public final class ResponseInfo {
    private ResponseInfo() {
    }
}
