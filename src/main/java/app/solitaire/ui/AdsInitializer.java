package app.solitaire.ui;

import android.content.Context;

import java.util.Collections;

public abstract class AdsInitializer {

   public static void initMobileAds() {
      // Test device ids are set through the config builder.
      com.google.android.gms.ads.MobileAds.e(new Y1.AdInitConfig.Builder()
         .setTestDeviceIds(Collections.singletonList("3C5615425576AD6B54FA441374B61AA5"))
         .build());
   }

   /**
    * The size depends only on the context and the given screen width.
    */
   public static Y1.CardSize createBannerSize(Context context, int screenWidth) {
      return Y1.CardSize.create(context, screenWidth);
   }
}
