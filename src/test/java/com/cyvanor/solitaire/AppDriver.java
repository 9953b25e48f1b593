package com.cyvanor.solitaire;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.solitaire.ui.Command;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives MainActivity under Robolectric the way a user and Android would: start, time, taps, clicks, Back, and what shows. */
public final class AppDriver {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public AppDriver() {
        // setup() runs create, start and resume and makes the activity visible, so the activity is
        // taken only after it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // On a device the first frame drawn on the surface sends this; Robolectric never draws one.
        activity.showScreen(Command.SWITCH_TO_PAINT_FROM_RUNNER);
        waitMs(100);
    }

    /** Leaves the app as Android would, which also ends its loop thread. */
    public void close() {
        controller.pause().stop().destroy();
    }

    /** Lets the app's own loop run for ms of real time while the main looper's clock keeps pace. */
    public void waitMs(long ms) {
        // Real time has to pass because the app's loop runs on its own thread. The do-while makes
        // even ms of 0 or less run one 10 ms step.
        long end = System.currentTimeMillis() + ms;
        do {
            // Each pass moves the main looper's clock 10 ms with the real sleep, so posted delays
            // fall due at the pace the loop thread sees.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        // Runs whatever came due during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The waits around each event let the loop thread take the press and the release in turn.
        waitMs(60);
        touch(MotionEvent.ACTION_UP, x, y);
        waitMs(150);
    }

    public void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.screenManager.dispatchTouchEvent(event);
        // The event goes back to the pool, so dispatch must not keep a reference to it.
        event.recycle();
    }

    public Dialog topDialog() {
        Dialog top = null;
        // Of the showing dialogs, the last in the fragment manager's order is taken as the top
        // one. The result is null when none shows.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                top = ((DialogFragment) f).getDialog();
            }
        }
        return top;
    }

    public Fragment topFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
    }

    /** Clicks the view with this id name in the top dialog, or else in the activity. */
    public void click(String idName) {
        // An unknown name gives 0 from getIdentifier.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = topDialog();
        View view = dialog != null ? dialog.findViewById(id) : null;
        if (view == null) view = activity.findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + idName);
        view.performClick();
        waitMs(150);
    }

    /** Back goes to a showing dialog first, as Android sends it to the top window. */
    @SuppressWarnings("deprecation")
    public void back() {
        Dialog dialog = topDialog();
        if (dialog != null) dialog.onBackPressed();
        else activity.onBackPressed();
        waitMs(150);
    }

    /** What a user sees: the activity's views with the canvas screen drawn by the app's own paint path, and any dialog over them. */
    public Bitmap capture() {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero size, which the decor view has before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        boolean willNotDraw = activity.screenManager.willNotDraw();
        // The screen manager's own setting could skip its draw. It is turned off only for this
        // capture and put back after.
        activity.screenManager.setWillNotDraw(false);
        root.draw(canvas);
        activity.screenManager.setWillNotDraw(willNotDraw);
        Dialog dialog = topDialog();
        if (dialog != null) {
            View view = dialog.getWindow().getDecorView();
            // Black at alpha 0x99 (153 of 255, about 60%) dims the screen behind the dialog.
            canvas.drawColor(0x99000000);
            canvas.save();
            // Centres the dialog. A 600 px dialog on the 720 px bitmap is shifted 60 px.
            canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }
}
