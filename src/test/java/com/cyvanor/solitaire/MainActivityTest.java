/*
 * Checks that a fresh start lands on the game menu and that the menu is actually painted. It
 * samples the captured screen on an 8-pixel grid and requires a spread of distinct colours.
 */
package com.cyvanor.solitaire;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.solitaire.ui.GameMenuLayout;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {
    /**
     * Set by the test itself and closed after it, so each test starts the app anew.
     */
    private AppDriver app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void startsOnTheMenuAndDrawsIt() {
        app = new AppDriver();
        assertTrue(app.activity.viewManager.currentScreen instanceof GameMenuLayout);
        Bitmap screen = app.capture();
        Set<Integer> colours = new HashSet<>();
        // At 360 by 640 dp and xhdpi's 2x density, the capture is 720 by 1280 pixels, which gives
        // a 90 by 160 grid of samples.
        for (int y = 0; y < screen.getHeight(); y += 8) {
            for (int x = 0; x < screen.getWidth(); x += 8) {
                colours.add(screen.getPixel(x, y));
            }
        }
        // A blank or single-fill screen yields only a few colours. More than 20 shows that the
        // menu's artwork was drawn.
        assertTrue("colours drawn: " + colours.size(), colours.size() > 20);
    }
}
