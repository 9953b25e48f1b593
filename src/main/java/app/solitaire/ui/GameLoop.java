/*
 * Drives frame updates for the app. It copies the display size into ScreenFragment's static bounds
 * and keeps a card size derived from them. It also runs a background thread that advances and
 * redraws the current screen at roughly targetFps. The constructor reads the metrics, start
 * launches the thread once, and the thread keeps calling updateFrame until the activity sets
 * exiting. The paused flag and currentScreen are read by that thread while other code sets them.
 */
package app.solitaire.ui;

import android.util.DisplayMetrics;

import com.cyvanor.solitaire.MainActivity;

import app.game.GameConstants;
import app.game.SolitaireBoardView;

public class GameLoop implements Runnable {
    public int[] lastDimensions;
    public int cardSize;
    private final MainActivity activity;
    public long lastFrameTime;

    public boolean paused = false;
    public int targetFps;
    public ScreenFragment currentScreen;
    public boolean started = false;

    public GameLoop(MainActivity activity) {
        this.activity = activity;
        readScreenMetrics();
    }

    private void readScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        ScreenFragment.screenWidth = dm.widthPixels;
        ScreenFragment.screenHeight = dm.heightPixels;
        // Bounds start as the whole display; the left and top edges are not set here.
        ScreenFragment.boundsRight = ScreenFragment.screenWidth;
        ScreenFragment.boundsBottom = ScreenFragment.screenHeight;
        updateLayout();
    }

    public int[] getSizeBounds() {
        // Returns {short side, long side} of the bounds rectangle, e.g. {1080, 2400} for an area
        // 1080 wide and 2400 tall.
        int[] bounds = new int[] {
            Math.min(ScreenFragment.boundsRight - ScreenFragment.boundsLeft, ScreenFragment.boundsBottom - ScreenFragment.boundsTop),
            Math.max(ScreenFragment.boundsRight - ScreenFragment.boundsLeft, ScreenFragment.boundsBottom - ScreenFragment.boundsTop)
        };

        return bounds;
    }

    public void updateLayout() {
        int[] bounds = getSizeBounds();
        // Layout work runs only when the size pair changed, or on the first call while
        // lastDimensions is still null.
        if (lastDimensions == null || lastDimensions[0] != bounds[0] || lastDimensions[1] != bounds[1]) {
            int size = ScreenFragment.scaleDimension(10000, GameConstants.screenWidths[GameConstants.screenWidths.length - 1]);

            if (size != cardSize || lastDimensions == null) {
                cardSize = size;
                ScreenFragment.loadDimensions(activity.getResources());
                // The cache may not exist yet when the constructor runs, hence the null check.
                if (activity.cardImageCache != null) {
                    activity.cardImageCache.trim(true);
                }
            }

            lastDimensions = bounds;
        }

        // Runs on every call even when nothing changed; currentScreen is still null during
        // construction.
        if (currentScreen != null) {
            currentScreen.onResize();
        }
    }

    /** A new surface shows nothing until the current screen draws again. */
    public void onSurfaceChanged() {
        if (currentScreen != null) {
            currentScreen.needsRedraw = true;
        }
    }

    /** Starts the background timing loop once. */

    public void start() {
        if (!started) {
            started = true;
            (new Thread(this)).start();
        }
    }

    private int lastAdTop;

    /**
     * Advances the current screen by one frame and redraws it when needed.
     */
    public void updateFrame() {
        long now = System.currentTimeMillis();
        // Frame time in milliseconds, clamped to 0..300 so a long stall or a backward clock jump
        // never yields a huge or negative step.
        int interval = (int) Math.max(0, Math.min(300, now - lastFrameTime));
        lastFrameTime = now;
        activity.cardImageCache.clock++;
        currentScreen.animationStart += interval;

        // For the first 3000 ms of a screen's accumulated time, and while the screen manager can
        // draw, the screen is only marked for redraw and its update is skipped.
        if (currentScreen.animationStart < 3000 && !activity.screenManager.willNotDraw()) {
            currentScreen.needsRedraw = true;
        } else {
            currentScreen.update(interval);
        }

        if (currentScreen != null) {
            if (!(currentScreen instanceof SolitaireBoardView)) {
                currentScreen.saveTouchState();
            }

            int adTop = activity.fragmentRouter.getAdTop();
            // A moved ad area changes what is visible, so the screen is redrawn.
            if (adTop != lastAdTop) {
                lastAdTop = adTop;
                currentScreen.needsRedraw = true;
            }

            if ((!paused && currentScreen.needsRedraw)) {
                // needsRedraw stays set when drawFrame reports failure, so the draw is retried on
                // the next frame.
                currentScreen.needsRedraw = !activity.screenManager.drawFrame();
            }
        }
    }

    @Override
    public void run() {
        targetFps = 60;
        long referenceTime = System.currentTimeMillis();

        while (!activity.exiting) {
            // Commands are processed on every pass, paused or not.
            activity.feedbackManager.processCommands();
            if (!paused) {
                try {
                    // An exception from a frame is swallowed so the thread keeps running.
                    updateFrame();
                } catch (Exception e) {
                }

                if (!activity.exiting && this.targetFps > 0) {
                    // Waits in 10 ms sleeps until 1000/targetFps ms (16 at 60 fps) have passed
                    // since referenceTime; the first condition ends the wait if the clock moves
                    // backwards.
                    while (referenceTime <= System.currentTimeMillis()
                            && referenceTime + (1000 / this.targetFps) > System.currentTimeMillis()) {
                        try {
                            Thread.yield();
                            Thread.sleep(10);
                        } catch (Exception e) {
                        }
                    }
                }

                referenceTime = System.currentTimeMillis();
            }

            Thread.yield();
            try {
                // Extra pause on every pass: 10 ms while running, 250 ms while paused.
                Thread.sleep(paused ? 250 : 10);
            } catch (Exception e) {
            }
        }
    }
}
