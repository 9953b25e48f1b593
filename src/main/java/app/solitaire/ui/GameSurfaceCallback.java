/*
 * Relays the game surface's lifecycle. A size change notifies the view manager, stores the new
 * width and height in ScreenFragment's static fields and refreshes GameView's insets, while
 * creation and destruction toggle GameView's surfaceCreated flag.
 */
package app.solitaire.ui;

import android.view.SurfaceHolder;

import com.cyvanor.solitaire.MainActivity;

public class GameSurfaceCallback implements SurfaceHolder.Callback {
    MainActivity activity;
    GameView renderer;

    GameSurfaceCallback(MainActivity activity, GameView renderer) {
        this.activity = activity;
        this.renderer = renderer;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        this.activity.viewManager.onSurfaceChanged();
        ScreenFragment.screenWidth = w;
        ScreenFragment.screenHeight = h;
        renderer.updateInsets();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.renderer.surfaceCreated = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The flag is cleared while holding drawLock, so it cannot change in the middle of a draw
        // that holds the same lock.
        renderer.drawLock.lock();
        this.renderer.surfaceCreated = false;
        this.renderer.drawLock.unlock();
    }
}
