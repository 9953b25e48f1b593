// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.common.ImpressionData, which no registry serves here.
// The app receives it in impression events and reads nothing from it.
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
