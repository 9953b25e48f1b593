// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.banner.BannerAdView, which no registry serves here.
// Like the Google AdView stand-in: there is no ad server, loadAd reports onAdLoaded on the main thread, and the
// view then shows a plain placeholder banner of its size.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.yandex.mobile.ads.common.AdRequest;

public class BannerAdView extends View {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint();
    private String adUnitId;
    private BannerAdSize adSize;
    private BannerAdEventListener listener;
    private boolean loaded;
    private boolean destroyed;

    /**
     * Only onAdLoaded is ever reported here; unlike the real banner, no impression, click or
     * failure event is sent.
     */
    private final Runnable reportLoaded = new Runnable() {
        @Override
        public void run() {
            loaded = true;
            invalidate();
            if (listener != null) {
                listener.onAdLoaded();
            }
        }
    };

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(BannerAdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    /** null stops the events. */
    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /** A destroyed view loads nothing. */
    public void loadAd(AdRequest adRequest) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit id must be set before loadAd is called.");
        }
        if (destroyed) {
            return;
        }
        mainHandler.removeCallbacks(reportLoaded);
        mainHandler.post(reportLoaded);
    }

    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacks(reportLoaded);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = adSize == null ? 0 : adSize.widthInPixels(getContext());
        int height = adSize == null ? 0 : adSize.heightInPixels(getContext());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!loaded || destroyed) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
    }
}
