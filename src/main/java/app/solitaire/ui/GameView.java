/*
 * Draws the current ScreenFragment onto a SurfaceView and forwards touch input to it. drawFrame
 * locks the surface canvas, renders through onDraw and posts the result, under drawLock. It
 * returns false while drawing is paused or surfaceCreated is false. onDraw wraps the canvas in a
 * reused BitmapCanvas and lets the screen paint. Inset changes recompute ScreenFragment's static
 * safe bounds and trigger a relayout.
 */
package app.solitaire.ui;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.utils.BitmapCanvas;

import java.util.concurrent.locks.ReentrantLock;

public class GameView extends SurfaceView implements View.OnKeyListener {

    private final MainActivity activity;
    private BitmapCanvas canvasRenderer;
    private boolean frameDrawn;
    /**
     * Starts true, so nothing renders until resumeDrawing is called.
     */
    private boolean drawingPaused = true;
    protected boolean surfaceCreated = false;
    /**
     * Serializes drawFrame so only one thread holds the surface canvas at a time.
     */
    ReentrantLock drawLock = new ReentrantLock();

    // region Lifecycle & Initialization

    public GameView(MainActivity activity) {
        super(activity);
        this.activity = activity;
        getHolder().setFormat(PixelFormat.RGBA_8888);
        setOnKeyListener(this);
        // The callback receives this view, giving it access to surfaceCreated and the drawing
        // toggles.
        getHolder().addCallback(new GameSurfaceCallback(activity, this));
        setFocusable(true);
        setFocusableInTouchMode(true);
        setWillNotDraw(false);
    }

    // Recomputes the safe drawing area from the system bar and cutout insets
    public synchronized void updateInsets() {
        // Null when the view is not attached; the bounds then cover the whole screen.
        WindowInsets insets = getRootWindowInsets();
        Insets safeInsets = insets != null ? WindowInsetsCompat.toWindowInsetsCompat(insets, this)
                .getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout())
                : null;
        ScreenFragment.boundsLeft = safeInsets == null ? 0 : safeInsets.left;
        // Right and bottom are edge coordinates, not margins: screenWidth 1080 with a right inset
        // of 48 gives boundsRight 1032.
        ScreenFragment.boundsRight = ScreenFragment.screenWidth - (safeInsets == null ? 0 : safeInsets.right);
        ScreenFragment.boundsTop = safeInsets == null ? 0 : safeInsets.top;
        ScreenFragment.boundsBottom = ScreenFragment.screenHeight - (safeInsets == null ? 0 : safeInsets.bottom);
        // Layout runs after all four bounds are set, so it sees a consistent safe area.
        activity.viewManager.updateLayout();
        activity.fragmentRouter.sendAction(Command.UPDATE_SYSTEM_BARS, null);
    }

    protected void resumeDrawing() {
        // drawFrame and onDraw skip work while drawingPaused is true.
        drawingPaused = false;
    }

    public boolean drawFrame() {
        if (drawingPaused || !surfaceCreated) return false;
        // Reset per frame; onDraw sets it only when a screen actually drew.
        frameDrawn = false;
        drawLock.lock();
        // Rechecked under the lock, because the surface may have been torn down while this thread
        // waited for drawLock.
        if (!surfaceCreated) {
            drawLock.unlock();
            return false;
        }
        try {
            Canvas canvas = null;
            SurfaceHolder surfaceHolder = getHolder();
            try {
                // A null canvas means the surface is unavailable; the frame is skipped and reports
                // false.
                canvas = surfaceHolder.lockCanvas(null);
                if (canvas != null) {
                    onDraw(canvas);
                }
            } catch (Throwable ignored) {
            } finally {
                if (canvas != null) {
                    // Posting happens in finally, so a canvas locked here is always released even
                    // if drawing throws.
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        } catch (Throwable ignored) {
        }
        // Because every Throwable is caught above, execution always reaches this unlock.
        drawLock.unlock();
        return frameDrawn;
    }

    public void setupPaint(BitmapCanvas renderer, long startTime) {
        // Runs after each screen draw, so every frame starts with text size 25 regardless of what
        // the screen changed.
        renderer.paint.setTextSize(25);
    }

    protected void pauseDrawing() {
        // true stops frames from being drawn, mirroring resumeDrawing.
        drawingPaused = true;
        // Keeps the view's own onDraw enabled so it can be drawn again after resuming.
        setWillNotDraw(false);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        updateInsets();
        return super.onApplyWindowInsets(insets);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) return;

        if (!drawingPaused && surfaceCreated) {
            if (activity.viewManager.currentScreen != null) {
                if (!willNotDraw() || isDrawingCacheEnabled()) {
                    // A screen with an animation start time set triggers a switch to the paint
                    // screen on each frame drawn while it is active.
                    if (activity.viewManager.currentScreen.animationStart > 0L) {
                        activity.showScreen(Command.SWITCH_TO_PAINT_FROM_RUNNER);
                    }
                }
            }
        }

        synchronized (this) {
            try {
                if (canvasRenderer == null) {
                    // Created once with the shared card-image paint, then pointed at each new
                    // canvas instead of being rebuilt.
                    canvasRenderer = new BitmapCanvas(canvas, activity.cardImageCache.paint);
                } else {
                    canvasRenderer.setCanvas(canvas);
                }
                canvas.save();

                final ScreenFragment game = activity.viewManager.currentScreen;
                if (game != null) {
                    game.onDraw(canvasRenderer);
                    frameDrawn = true;
                }
                setupPaint(canvasRenderer, 0L);
                if (canvas.getSaveCount() > 0) {
                    // Restores the canvas to its first save level, undoing the save above and any
                    // saves the screen left open.
                    canvas.restoreToCount(1);
                }
            } catch (Throwable ignored) {
                // prevent crash
            }
        }
    }

    // endregion

    // region Input Handling

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves key events to the default handling.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (activity.viewManager.currentScreen == null) {
            // Consumes the event even without a screen, so the rest of the gesture is still
            // delivered here.
            return true;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.viewManager.currentScreen.onTouchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                activity.viewManager.currentScreen.setTouchPosition(x, y);
                break;
            case MotionEvent.ACTION_UP:
                activity.viewManager.currentScreen.onTouchUp(x, y);
                break;
        }

        // Every event, including actions such as cancel that the switch ignores, also reaches the
        // screen in raw form.
        activity.viewManager.currentScreen.onTouch(event);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Trackball events are consumed and ignored.
        return true;
    }

    // endregion
}
