/*
 * Runs the app as a scriptable launcher: it starts the app through AppDriver, lets the first
 * screen settle, then applies each step from the steps system property in order. Between and after
 * steps, waitMs keeps sending the paint command to a screen that is still opening. A device would
 * draw that first frame by itself, and taps sent before it can be dropped. After the last step it
 * saves a PNG of the display and prints the class names of the top screen, fragment and dialog.
 */
package com.cyvanor.solitaire;

import android.app.Dialog;
import android.graphics.Bitmap;

import app.solitaire.ui.Command;
import app.solitaire.ui.ScreenFragment;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here (see README): launches MainActivity, lets its loop
 * run, applies -Dsteps ("tap:X,Y click:ID_NAME back wait:MS", space-separated), then writes
 * target/screen.png and prints the top screen's and dialog's class names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    /** Waits as AppDriver does, while a new screen gets the first frame that a device's surface would draw at once. */
    private static void waitMs(AppDriver app, long ms) {
        // The do-while makes at least one 10 ms pass, so a wait of 0 still lets the app's loop
        // advance once.
        long end = System.currentTimeMillis() + ms;
        do {
            ScreenFragment screen = app.activity.viewManager.currentScreen;
            // Only a screen still in its opening animation gets the paint command, and only while
            // the screen manager will draw. A null screen during startup is skipped.
            if (screen != null && screen.animationStart > 0 && !app.activity.screenManager.willNotDraw()) {
                app.activity.showScreen(Command.SWITCH_TO_PAINT_FROM_RUNNER);
            }
            app.waitMs(10);
        } while (System.currentTimeMillis() < end);
    }

    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver();
        waitMs(app, 300);
        // An unset or blank property splits into one empty string, which the empty case below
        // skips. Any run of whitespace separates two steps.
        for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
            // The limit of 2 keeps later colons inside the argument. A step with no colon leaves
            // one element, and tap, click and wait all need parts[1].
            String[] parts = step.split(":", 2);
            // Each step first gets 20 ms of the loop, so the previous step's screen can draw
            // before the next input arrives.
            waitMs(app, 20);
            switch (parts[0]) {
                case "tap":
                    // For example, tap:120,300 gives x 120 and y 300. Spaces can't surround the
                    // comma, because a space would start a new step.
                    String[] xy = parts[1].split(",");
                    app.tap(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
                    break;
                case "click":
                    app.click(parts[1]);
                    break;
                case "back":
                    app.back();
                    break;
                case "wait":
                    waitMs(app, Long.parseLong(parts[1]));
                    break;
                case "":
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
        }
        // Gives the last step's result time to draw before the capture.
        waitMs(app, 200);
        Bitmap bitmap = app.capture();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Dialog dialog = app.topDialog();
        System.out.println("screen: " + (app.activity.viewManager.currentScreen == null ? null
                : app.activity.viewManager.currentScreen.getClass().getName())
                + ", top fragment: " + (app.topFragment() == null ? null : app.topFragment().getClass().getName()));
        // Finds the DialogFragment that owns the top dialog and prints its class. A dialog shown
        // without such a fragment prints the dialog's own class instead.
        System.out.println("dialog: " + (dialog == null ? null : app.activity.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof androidx.fragment.app.DialogFragment
                        && ((androidx.fragment.app.DialogFragment) f).getDialog() == dialog)
                .map(f -> f.getClass().getName()).findFirst().orElse(dialog.getClass().getName())));
        System.out.println("wrote target/screen.png");
    }
}
