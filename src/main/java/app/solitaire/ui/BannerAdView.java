/*
 * Shows a banner ad and keeps it fresh. loadConfig reads the remote settings and, if the ad
 * controller agrees, loadAd requests the first configured ad unit into a container. AdLoadCallback
 * then does one of three things: it swaps that container in through promoteLoadingAd and starts
 * the refresh timer, it moves on to the next unit, or it schedules a retry. The timer is a Handler
 * post on the main looper whose remaining time survives pauses, because cancelRefresh subtracts
 * the elapsed time and scheduleRefresh reposts what is left. loadAd, promoteLoadingAd, destroy and
 * the load callback all synchronize on this view, since each of them swaps shownAd and loadingAd.
 */
package app.solitaire.ui;

import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MobileAds;
import com.cyvanor.solitaire.MainActivity;

import androidx.core.graphics.Insets;

public class BannerAdView extends FrameLayout {
    private final MainActivity activity;
    /**
     * Container currently added as this view's child; it is null until the first promotion and
     * again after destroy.
     */
    private BannerAdContainer shownAd;
    /**
     * Container whose request was issued last; it may be the same object as shownAd when the shown
     * container is reused.
     */
    private BannerAdContainer loadingAd;
    private long adTimeout;
    private String[] adIds;
    /**
     * Position in adIds of the unit being requested; each failure advances it by one.
     */
    private int adIndex;
    private AdSize adSize;
    private int xOffset = 0;

    /**
     * accelerated is the current remote setting, while lastAccelerated is the setting in force
     * when shownAd was promoted; any difference between them prevents reuse of shownAd.
     */
    private boolean accelerated = true;
    private boolean lastAccelerated = true;
    private boolean reuseAd = true;
    /**
     * Uptime in ms when the refresh was last posted, or 0 while no refresh is pending.
     */
    private long timerStart;

    /**
     * Milliseconds still to wait before refreshing. It is set to adTimeout seconds on success or
     * to 30000 after a final failure, and cancelRefresh reduces it. For example, 60000 cancelled
     * after 20000 is reposted with 40000.
     */
    private long remainingDelay;

    private final AdLoadCallback adListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    // Reloads the banner once the refresh delay has elapsed, unless a load is still in flight.
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // timerStart is 0 whenever no refresh is pending. A paused activity or a hidden view
            // skips the reload and relies on the next resume, attach or visibility change to
            // repost the timer.
            if (timerStart != 0 && !activity.paused && isShown()) {
                synchronized (BannerAdView.this) {
                    if ((loadingAd == null) || !loadingAd.isLoaded()) {
                        // Reloading goes through loadConfig, so changed remote settings take
                        // effect on each refresh.
                        loadConfig();
                    }
                }
            }
        }
    };

    @SuppressWarnings("unused")
    public BannerAdView(Context context) {
        super(context);
        // The context must be the MainActivity; any other context makes this cast throw.
        activity = (MainActivity) context;
        adListener = new AdLoadCallback();
    }

    /**
     * Requests adIds[index]. With several ad units, a new container loads off screen and replaces
     * the shown ad only when onAdLoaded promotes it, so a failed refresh leaves the old ad
     * visible.
     */
    private synchronized void loadAd(int index) {
        adIndex = index;
        String adId = adIds[adIndex];
        // A leftover container for a different unit is discarded, but it is never destroyed while
        // it is also the shown one.
        if ((loadingAd != null) &&
                !loadingAd.getAdUnitId().equals(adId)) {
            if (loadingAd != shownAd) {
                loadingAd.destroy();
            }
            loadingAd = null;
        }

        if (loadingAd == null) {
            // Reuse needs the option turned on, the same unit as the shown ad, and an unchanged
            // acceleration setting. The last condition matters because the code only ever switches
            // a container to software layers and never back.
            if (reuseAd && (shownAd != null) && shownAd.getAdUnitId().equals(adId) &&
                    lastAccelerated == accelerated) {
                loadingAd = shownAd;
            } else {
                // New containers use the application context and receive the refresh timeout.
                loadingAd = new BannerAdContainer(activity.getApplicationContext(), adTimeout);
                loadingAd.setAdUnitId(adId);
                loadingAd.setAdSize(activity, adSize);
            }
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        if (!accelerated) {
            loadingAd.setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        loadingAd.setAdListener(adListener);
        loadingAd.loadAd(adRequest);
        // With no ad shown yet, or only one unit configured, the container goes on screen straight
        // away while its request is still loading; the later promote in onAdLoaded then returns
        // early.
        if ((shownAd == null) || (adIds.length == 1)) {
            promoteLoadingAd();
        }
    }

    private synchronized void promoteLoadingAd() {
        // Recorded before the early return, so the reuse check in loadAd compares against the
        // setting of the container now shown.
        lastAccelerated = accelerated;
        if (shownAd == loadingAd) {
            return;
        }
        // The previous container is removed and destroyed before the new one is added, so this
        // view holds one ad child at a time.
        if (shownAd != null) {
            removeAllViews();
            shownAd.destroy();
        }

        shownAd = loadingAd;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(shownAd, 0, lp);
    }

    private void scheduleRefresh() {
        // Removing the pending run first keeps at most one refresh queued; a negative remainder
        // fires at once.
        timerStart = SystemClock.uptimeMillis();
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, Math.max(0, remainingDelay));
    }

    private void cancelRefresh() {
        handler.removeCallbacks(refreshTask);
        // Only the time since the last post is subtracted, and timerStart is zeroed so a second
        // cancel subtracts nothing.
        if (timerStart > 0) {
            remainingDelay -= Math.max(0, SystemClock.uptimeMillis() - timerStart);
        }
        timerStart = 0;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void updateMargins(FrameLayout.LayoutParams lp) {
        if (lp == null) {
            return;
        }
        // The view's own insets are null while it is detached, hence the fallback to the screen
        // manager's root view.
        WindowInsets insets = getRootWindowInsets();
        if (insets == null) {
            insets = activity.screenManager.getRootWindowInsets();
        }
        Insets safe = (insets == null) ? null : WindowInsetsCompat.toWindowInsetsCompat(insets, this).getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        // The horizontal offset is added only on the side the banner is gravitated to; with no
        // insets the left and right insets count as zero.
        lp.leftMargin = ((safe == null) ? 0 : safe.left) + (((lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) ? xOffset : 0);
        // Example: gravity LEFT with a left inset of 48 and an xOffset of 10 gives a leftMargin of
        // 58, and the rightMargin equals the right inset. CENTER gravity adds xOffset to neither
        // side.
        lp.rightMargin = ((safe == null) ? 0 : safe.right) + (((lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) ? xOffset : 0);
        lp.topMargin = (safe == null) ? 0 : safe.top;
        lp.bottomMargin = (safe == null) ? 0 : safe.bottom;
    }

    /**
     * Tolerates shownAd and loadingAd being the same container by clearing loadingAd first, so
     * each container is destroyed once.
     */
    public synchronized void destroy() {
        cancelRefresh();
        if (shownAd != null) {
            shownAd.destroy();
            if (shownAd == loadingAd) {
                loadingAd = null;
            }
            shownAd = null;
        }
        if (loadingAd != null) {
            loadingAd.destroy();
            loadingAd = null;
        }
        removeAllViews();
    }

    public boolean isCollapsed() {
        // A shown container 2 px high or less counts as collapsed, and so does having no
        // container.
        return (shownAd == null) || (shownAd.getHeight() <= 2);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        updateMargins((FrameLayout.LayoutParams) this.getLayoutParams());
        // updateMargins has already turned the insets into margins, so they are returned consumed.
        return insets.consumeSystemWindowInsets();
    }

    @Override
    public synchronized void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The timer restarts only when an ad is already shown and a positive adTimeout enables
        // refreshing; it resumes with the remaining delay.
        if (shownAd != null) {
            if (adTimeout > 0) {
                scheduleRefresh();
            }
        }
        updateMargins((FrameLayout.LayoutParams) this.getLayoutParams());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping the timer here keeps the elapsed time in remainingDelay for the next attach.
        cancelRefresh();
    }

    @Override
    public synchronized void onVisibilityChanged(View changedView, int visibility) {
        // Hiding does not cancel the timer, because refreshTask itself checks isShown.
        if (visibility == View.VISIBLE) {
            if (shownAd != null) {
                if (adTimeout > 0) {
                    scheduleRefresh();
                }
            }
        }
    }

    public void loadConfig() {
        adTimeout = activity.getRemoteConfig().getLong("adTimeout");
        // adBannerIDs is a comma-separated list that is tried in order, starting at index 0.
        adIds = activity.getRemoteConfig().getString("adBannerIDs").split(",");
        reuseAd = activity.getRemoteConfig().getBoolean("adBannerReuse");
        accelerated = activity.getRemoteConfig().getBoolean("adBannerAccelerated");
        // Nothing loads when the ad controller declines the banner; the settings read above still
        // apply.
        if (activity.adController.showAd(this)) {
            try {
                // Muting is attempted before each load, and any exception it throws is ignored so
                // the load still goes ahead.
                MobileAds.setAppMuted(true);
            } catch (Exception ignore) {
            }
            loadAd(0);
        }
    }

    public synchronized void pause() {
        // Pausing leaves the refresh timer posted; refreshTask skips reloading while the activity
        // is paused.
        if (shownAd != null) {
            shownAd.pause();
        }
    }

    public synchronized void resume() {
        if (shownAd != null) {
            shownAd.resume();
        }
        // If the timer was never cancelled, this restarts the full remaining delay from now, since
        // scheduleRefresh removes the old post first.
        if (shownAd != null) {
            if (adTimeout > 0) {
                scheduleRefresh();
            }
        }
    }

    public void setAdSize(AdSize value) {
        // Takes effect on the next container created in loadAd; an existing or reused container
        // keeps its size.
        adSize = value;
    }

    public void setXOffset(int value) {
        // Margins are recomputed at once; the layout params are null before the view has a parent,
        // and updateMargins then does nothing.
        xOffset = value;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.getLayoutParams();
        updateMargins(lp);
    }

    private class AdLoadCallback extends AdListener {
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            // Falls back to the next configured ad unit, otherwise retries later.
            if ((adIds.length > 1) && (adIndex < adIds.length - 1)) {
                if (!activity.paused && isShown()) {
                    loadAd(adIndex + 1);
                }
            } else {
                if (adTimeout > 0) {
                    remainingDelay = 30000L;
                    scheduleRefresh();
                }
            }
        }

        @Override
        public void onAdLoaded() {
            // The pending refresh is stopped before promotion, so the timer restarts from a full
            // adTimeout.
            cancelRefresh();
            super.onAdLoaded();
            synchronized (BannerAdView.this) {
                if (loadingAd != null) {
                    // Exceptions from swapping views are swallowed, so the timer is still
                    // restarted.
                    try {
                        promoteLoadingAd();
                        shownAd.requestLayout();
                    } catch (Exception ignore) {
                    }
                    if (adTimeout > 0) {
                        // adTimeout is in seconds, so 60 gives a refresh after 60000 ms.
                        remainingDelay = adTimeout * 1000L;
                        scheduleRefresh();
                    }
                }
            }
        }
    }
}
