/*
 * Two static Google Mobile Ads helpers: one sets a global request configuration that lists a
 * single test device, and the other asks the SDK for a banner size.
 */
package app.solitaire.ui;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Collections;

public abstract class AdsInitializer {

   public static void initMobileAds() {
      com.google.android.gms.ads.MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
         .setTestDeviceIds(Collections.singletonList("3C083CB26E682B49265AA546FE471457"))
         .build());
   }

   /**
    * The SDK reads screenWidth in density-independent pixels and returns an anchored adaptive size
    * for the current orientation.
    */
   public static AdSize createBannerSize(Context context, int screenWidth) {
      return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, screenWidth);
   }
}
