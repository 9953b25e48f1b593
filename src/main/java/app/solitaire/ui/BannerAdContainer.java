/*
 * Wraps exactly one banner view chosen from the ad unit ID: an ID starting with "R-M-" gets a
 * Yandex BannerAdView, and any other ID gets a Google AdView. Each public method forwards to
 * whichever view exists. For the Yandex view the class adapts the Google AdListener itself, tracks
 * its own loading flag and throttles reloads. A loadAd call within refreshIntervalSeconds of the
 * last successful load reports onAdLoaded without sending a request. The forwarding methods act
 * only on a view that setAdUnitId has already created, so a listener or size set earlier is not
 * applied to that view.
 */
package app.solitaire.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

class BannerAdContainer extends FrameLayout {

   private AdListener adListener;
   private com.yandex.mobile.ads.banner.BannerAdView bannerAdView;
   private AdView legacyAdView;
   private final Context context;
   /**
    * Used only for the Yandex view, as the minimum number of seconds between real load requests.
    */
   private long refreshIntervalSeconds;
   /**
    * Stored only on the Yandex path; for AdView, getAdUnitId reads the ID back from the view.
    */
   private String adUnitId;
   /**
    * True from the moment a Yandex request is sent until its listener reports loaded or failed.
    */
   private boolean loading = false;
   /**
    * Starting at 0 makes the elapsed time equal the whole epoch time, so the first load is never
    * throttled by any smaller interval.
    */
   private long lastLoadTime = 0;

   public BannerAdContainer(Context context, long refreshIntervalSeconds) {
      super(context);
      this.context = context;
      this.refreshIntervalSeconds = refreshIntervalSeconds;
   }

   /**
    * Nulling the fields turns later forwarding calls into no-ops for the destroyed view.
    */
   public void destroy() {
      if (legacyAdView != null) {
         legacyAdView.destroy();
         legacyAdView = null;
      }

      if (bannerAdView != null) {
         bannerAdView.destroy();
         bannerAdView = null;
      }
   }

   public String getAdUnitId() {
      return legacyAdView != null ? legacyAdView.getAdUnitId() : adUnitId;
   }

   /**
    * Returns AdView's own isLoading() result, or the Yandex loading flag, and false when no view
    * exists.
    */
   public boolean isLoaded() {
      if (legacyAdView != null) {
         return legacyAdView.isLoading();
      } else if (bannerAdView != null) {
         return loading;
      }
      return false;
   }

   public void loadAd(AdRequest adRequestParams) {
      if (legacyAdView != null) {
         legacyAdView.loadAd(adRequestParams);
      }
      if (bannerAdView != null) {
         // Integer seconds since the last success; for example, with a 60 s interval, a call 30 s
         // (or 59.9 s, truncated to 59) after a load skips the request and replays onAdLoaded to
         // the stored listener.
         if ((System.currentTimeMillis() - lastLoadTime) / 1000 < refreshIntervalSeconds) {
            adListener.onAdLoaded();
            return;
         }
         // Set before the request so that isLoaded reports true while it is in flight.
         loading = true;
         bannerAdView.loadAd(new com.yandex.mobile.ads.common.AdRequest.Builder().build());
      }
   }

   public void pause() {
      if (legacyAdView != null) {
         legacyAdView.pause();
      }
   }

   public void resume() {
      if (legacyAdView != null) {
         legacyAdView.resume();
      }
   }

   public void setAdListener(AdListener listener) {
      // Kept even without a view, because the throttled path in loadAd calls it directly.
      adListener = listener;
      if (legacyAdView != null) {
         legacyAdView.setAdListener(listener);
      }
      if (bannerAdView != null) {
         // A null listener clears the Yandex listener. Otherwise Yandex events are mapped onto the
         // AdListener, and the impression, click and leave/return events are ignored.
         bannerAdView.setBannerAdEventListener(listener == null ? null :
               new com.yandex.mobile.ads.banner.BannerAdEventListener() {
                  @Override
                  public void onImpression(com.yandex.mobile.ads.common.ImpressionData impressionData) {

                  }

                  @Override
                  public void onAdFailedToLoad(com.yandex.mobile.ads.common.AdRequestError adRequestError) {
                     setLoading(BannerAdContainer.this, false);
                     // The Yandex error is converted into a LoadAdError with code -1, its
                     // description as the message, and an empty domain.
                     listener.onAdFailedToLoad(new LoadAdError(-1, adRequestError.getDescription(), "", null, null));
                  }

                  @Override
                  public void onAdLoaded() {
                     setLoading(BannerAdContainer.this, false);
                     // Only a success updates lastLoadTime, so a failed load does not delay the
                     // next attempt.
                     lastLoadTime = System.currentTimeMillis();
                     listener.onAdLoaded();
                  }

                  @Override
                  public void onAdClicked() {
                  }

                  @Override
                  public void onLeftApplication() {
                  }

                  @Override
                  public void onReturnedToApplication() {
                  }
               });
      }
   }

   /**
    * The context parameter, not the field, is used for the Yandex size.
    */
   public void setAdSize(Context context, AdSize cardSize) {
      if (legacyAdView != null) {
         legacyAdView.setAdSize(cardSize);
      }
      if (bannerAdView != null) {
         // These AdSize kinds have no fixed dimensions, so a 320 by 50 dp size is converted to
         // pixels with the display metrics. At density 2, for example, that gives 640 by 100.
         if (cardSize.isFullWidth() || cardSize.isAutoHeight() || cardSize.isFluid()) {
            System.out.println("Wrong banner size!!!");
            bannerAdView.setAdSize(
                  com.yandex.mobile.ads.banner.BannerAdSize.fixedSize(
                        context,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics()),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics())));
         } else {
            bannerAdView.setAdSize(
                  com.yandex.mobile.ads.banner.BannerAdSize.fixedSize(context, cardSize.getWidth(), cardSize.getHeight()));
         }
      }
   }

   /**
    * Each call creates a new view of the matching kind and adds it at child index 0, centered and
    * wrap-content. Calling it again adds another child instead of replacing the first.
    */
   public void setAdUnitId(String adUnitId) {
      View adView;
      if (!adUnitId.startsWith("R-M-")) {
         this.legacyAdView = new AdView(context);
         adView = legacyAdView;
      } else {
         bannerAdView = new com.yandex.mobile.ads.banner.BannerAdView(context);
         adView = bannerAdView;
      }
      if (legacyAdView != null) {
         legacyAdView.setAdUnitId(adUnitId);
      }
      if (bannerAdView != null) {
         this.adUnitId = adUnitId;
         bannerAdView.setAdUnitId(adUnitId);
      }
      this.addView(adView, 0, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
   }

   /**
    * Static setter through which the anonymous Yandex listener clears the flag.
    */
   static void setLoading(BannerAdContainer bannerAdContainer, boolean loading) {
      bannerAdContainer.loading = loading;
   }

   /**
    * Propagates the layer type to the ad child so that the child renders the same way as the
    * container.
    */
   @Override
   public void setLayerType(int layerType, android.graphics.Paint paint) {
      super.setLayerType(layerType, paint);
      if (legacyAdView != null) {
         legacyAdView.setLayerType(layerType, paint);
      }
      if (bannerAdView != null) {
         bannerAdView.setLayerType(layerType, paint);
      }
   }
}
