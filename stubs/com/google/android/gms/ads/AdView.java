// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (play-services-ads), which no registry serves
// here. There is no ad server: loadAd reports onAdLoaded on the main thread, and the view then shows a plain
// placeholder banner of its AdSize.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Every loadAd succeeds here: it drops any report still pending and posts one onAdLoaded, so
 * onAdFailedToLoad is never called, unlike the real SDK; destroy only cancels that pending report.
 * Unlike the real AdView, which is a ViewGroup holding the ad's own views, this is a plain View
 * that draws its placeholder rectangle itself.
 */
public final class AdView extends View {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint();
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private volatile boolean loading;
    private boolean loaded;
    private boolean destroyed;

    private final Runnable reportLoaded = new Runnable() {
        @Override
        public void run() {
            loading = false;
            loaded = true;
            invalidate();
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }
    };

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /** A destroyed view loads nothing. */
    public void loadAd(AdRequest adRequest) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        if (destroyed) {
            return;
        }
        loading = true;
        mainHandler.removeCallbacks(reportLoaded);
        mainHandler.post(reportLoaded);
    }

    /** True from loadAd until the load is reported. */
    public boolean isLoading() {
        return loading;
    }

    /** The placeholder has no refresh, video or animation to pause. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        loading = false;
        mainHandler.removeCallbacks(reportLoaded);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = adSize == null ? 0 : adSize.getWidthInPixels(getContext());
        int height = adSize == null ? 0 : adSize.getHeightInPixels(getContext());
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
