/*
 * Drives the settings screen through AppDriver the way a user reaches it. Each test starts the
 * app, closes a first-launch dialog if one shows, and taps through the menu to the fragment tagged
 * "Settings". It then works spinners, seek bars and colour or card-back grids and checks the
 * static SaveManager fields, the window flags, saved images and the drawn screen. The helpers turn
 * ids into typed views, build single- and multi-finger touches, click grid items and answer the
 * document picker with a generated photo. Several of them wait briefly afterwards, so the app's
 * posted work has run before the next assertion.
 */
package com.cyvanor.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.game.GameSettingsFragment;
import app.game.SaveManager;
import app.solitaire.ui.Command;
import app.solitaire.ui.GameMenuLayout;
import app.solitaire.ui.ScreenFragment;
import app.solitaire.ui.SoundManager;

import com.cyvanor.solitaire.utils.ColorPickerFragment;
import com.cyvanor.solitaire.utils.ColorSwatchAdapter;
import com.cyvanor.solitaire.utils.ImageZoomView;
import com.cyvanor.solitaire.utils.SystemBarsAwareFragment;
import com.cyvanor.solitaire.utils.TypefaceArrayAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSoundPool;

/** The settings screen as a user reaches it: menu, then the "Opt" button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {
    /**
     * Set anew by every openSettings call. A test that reopens settings must close the earlier
     * driver itself, since close below only ends the last one.
     */
    private AppDriver app;

    /**
     * Runs after every test; each test calls openSettings first, so app is set by then.
     */
    @After
    public void close() {
        app.close();
    }

    /**
     * Walks from launch to settings. A dialog that may greet the launch is closed through
     * "buttonOkText", 200 ms lets the menu settle, then the tap opens settings. The fragment is
     * found by its "Settings" tag, so a missed tap gives null, which the cast passes through.
     */
    private GameSettingsFragment openSettings() {
        app = new AppDriver();
        if (app.topDialog() != null) app.click("buttonOkText");
        app.waitMs(200);
        // The screen follows the class qualifiers: 360x640 dp at xhdpi, twice that in pixels,
        // 720x1280.
        app.tap(410, 502);
        return (GameSettingsFragment) app.activity.getSupportFragmentManager().findFragmentByTag("Settings");
    }

    /** What a device's first frame on a newly shown canvas screen sends. */
    private void shown() {
        // The wait gives the app's loop time to handle the command before anything is captured or
        // tapped.
        app.activity.showScreen(Command.SWITCH_TO_PAINT_FROM_RUNNER);
        app.waitMs(100);
    }

    /**
     * The cast is unchecked by erasure, so a wrong type argument fails with ClassCastException at
     * the caller's use, not here.
     */
    private <T extends View> T view(int id) {
        return app.activity.findViewById(id);
    }

    /**
     * The short wait lets the spinner's selection listener run and store the value before the
     * caller asserts.
     */
    private void select(int spinnerId, int position) {
        this.<Spinner>view(spinnerId).setSelection(position);
        app.waitMs(20);
    }

    /**
     * getChildAt counts laid-out children, so the position must be on screen; with the grid at its
     * top, child i is item i.
     */
    private void pick(int gridId, int position) {
        GridView grid = view(gridId);
        grid.performItemClick(grid.getChildAt(position), position, position);
        app.waitMs(100);
    }

    /**
     * Down time and event time are the same. The event goes straight to the view, not through the
     * window, and is recycled because obtain takes it from a pool.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A touch event of several fingers on the game screen, at x, y of each in turn. */
    private void fingers(int action, float... xy) {
        // Each x, y pair makes one pointer, e.g. four values give pointers with ids 0 and 1; an
        // odd last value is dropped by the integer division.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // After the coordinates come metaState 0, buttonState 0, x and y precision 1, deviceId 0,
        // edgeFlags 0, source 0 and flags 0. The event goes to screenManager, so the game screen
        // handles it directly.
        MotionEvent event = MotionEvent.obtain(now, now, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        app.activity.screenManager.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap on a seek bar at this fraction of its width. */
    private SeekBar slide(int rowId, float fraction) {
        SeekBar bar = view(rowId).findViewById(R.id.progress_seek);
        // x is measured along the track between the paddings. With width 216 and 16 px padding on
        // each side, fraction 0.5 gives 16 + 0.5 × 184 = 108, the track's middle.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // Both down and up are sent: inside a scrolling container AbsSeekBar takes the position
        // only on the up.
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        return bar;
    }

    /** Hands the document picker's answer back: a 400x300 photo made here, red on the left, blue on the right. */
    private void answerPicker(int requestCode) throws Exception {
        // Takes the next activity started for a result; the app wraps its open-document intent in
        // a chooser, so action and type are read from the inner EXTRA_INTENT.
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        Intent chooser = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.getAction());
        assertEquals("image/*", chooser.getType());
        // The whole photo is made blue first; the clip then keeps the red fill to x 0 to 199, so
        // the left half is red and the right half blue.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF0000FF);
        Canvas left = new Canvas(photo);
        left.clipRect(0, 0, 200, 300);
        left.drawColor(0xFFFF0000);
        // Saved as PNG in the cache dir, so the app reads it back through a file Uri like a picked
        // document.
        File file = new File(app.activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The original intent is passed back so the result reaches the pending request with its
        // code. The 300 ms wait lets the app decode and store the image.
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        app.waitMs(300);
    }

    @Test
    public void eachSpinnerStoresItsSetting() {
        openSettings();
        // The adapter type is checked before any selection is made.
        assertTrue(this.<Spinner>view(R.id.music_spinner).getAdapter() instanceof TypefaceArrayAdapter);
        select(R.id.status_bar_spinner, 1);
        select(R.id.info_navbar_spinner, 0);
        select(R.id.music_spinner, 1);
        select(R.id.info_no_moves_spinner, 1);
        select(R.id.info_moves_spinner, 1);
        select(R.id.option_score_spinner, 1);
        select(R.id.timer_spinner, 1);
        select(R.id.auto_timer_spinner, 1);
        select(R.id.auto_moves_spinner, 1);
        select(R.id.game_face_spinner, 2);
        select(R.id.option_vegas_spinner, 1);
        select(R.id.game_mode_spinner, 0);
        select(R.id.vegas_total_spinner, 1);
        assertFalse(SaveManager.showStatusBar);
        assertTrue(SaveManager.showNavigationBar);
        assertFalse(SaveManager.rightHanded);
        assertFalse(SaveManager.showNoMoves || SaveManager.showMoves || SaveManager.showScore || SaveManager.showTime);
        assertFalse(SaveManager.autoTurnStock || SaveManager.autoMoves || SaveManager.vegasCumulative);
        assertEquals(2, SaveManager.cardFace);
        assertTrue(SaveManager.rules.vegas && SaveManager.rules.drawThree);
    }

    @Test
    public void seekBarsStoreTheirValues() {
        openSettings();
        // The bars sit in the game section, which starts collapsed (GONE, no width to tap), so its
        // header is clicked first.
        app.click("section_game_header");
        SeekBar volume = slide(R.id.row_volume, 0.5f);
        slide(R.id.clock_limit_row, 1f);
        slide(R.id.game_move_limit_row, 0f);
        // Fractions 0.5, 1 and 0 come back as 50, 100 and 0.
        assertEquals(50, SaveManager.volume);
        assertEquals(100, SaveManager.timeLimit);
        assertEquals(0, SaveManager.limit);
        // The row's label, found through the bar's parent, shows the same value as text.
        assertEquals("50", ((TextView) ((View) volume.getParent()).findViewById(R.id.progress_value)).getText().toString());
    }

    @Test
    public void backgroundColourGridSetsColourPickerAndPhoto() throws Exception {
        openSettings();
        app.click("visual_header");
        pick(R.id.field_color_grid, 3);
        assertEquals(ColorSwatchAdapter.colors[3], SaveManager.backgroundColor);

        pick(R.id.field_color_grid, ColorSwatchAdapter.colors.length);
        assertTrue(app.topFragment() instanceof ColorPickerFragment);
        View wheel = view(R.id.color_picker_viewport);
        // Touches the wheel at three quarters of its width, half its height. The check needs red
        // above blue by more than 64; for 0xE03020, 224 > 32 + 64.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() * 3 / 4f, wheel.getHeight() / 2f);
        int hue = SaveManager.backgroundColor;
        assertTrue("reddish " + Integer.toHexString(hue), (hue >> 16) > (hue & 0xFF) + 64);
        View slider = view(R.id.color_picker_image);
        // A touch on the slider's middle darkens the picked colour, so its red part falls below
        // what the wheel gave.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, slider.getHeight() / 2f);
        assertTrue((SaveManager.backgroundColor >> 16) < (hue >> 16));
        app.back();
        assertTrue(app.topFragment() instanceof GameSettingsFragment);

        pick(R.id.field_color_grid, ColorSwatchAdapter.colors.length + 1);
        // After the photo is picked, the colour field becomes -1, and a portrait and a landscape
        // image are written to cardImageCache.
        answerPicker(1021);
        assertEquals(-1, SaveManager.backgroundColor);
        assertNotNull(app.activity.cardImageCache.readFile("portrate_bg_saved"));
        assertNotNull(app.activity.cardImageCache.readFile("landscape_bg_saved"));
        app.back();
        shown();
        // Back on the canvas screen, pixel (20, 700) lies near the left edge, where the photo's
        // red half is drawn.
        assertEquals(0xFFFF0000, app.capture().getPixel(20, 700));
    }

    @Test
    public void cardBackGridPicksABackOrAZoomedPhoto() throws Exception {
        openSettings();
        app.click("visual_header");
        pick(R.id.card_back_grid, 3);
        assertEquals(3, SaveManager.cardBack);

        pick(R.id.card_back_grid, 12);
        answerPicker(1020);
        assertTrue(app.topFragment() instanceof ImageZoomView);
        app.back();
        assertTrue(app.topFragment() instanceof GameSettingsFragment);
        assertEquals(3, SaveManager.cardBack);
        assertNull(app.activity.cardImageCache.readFile("cards_saved"));

        pick(R.id.card_back_grid, 12);
        answerPicker(1020);
        shown();
        // Pans the photo to the left: its blue half fills the card. The pan is made by the second of
        // two fingers once the first is lifted.
        app.touch(MotionEvent.ACTION_DOWN, 500, 800);
        // The index of the second pointer goes into the action bits: ACTION_POINTER_DOWN 5 | 1 <<
        // 8 gives 0x105.
        fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500, 800, 360, 640);
        // With no index bits, pointer 0, the first finger, is lifted; the second stays at 360,
        // 640, and the move to 60, 640 drags it 300 px left.
        fingers(MotionEvent.ACTION_POINTER_UP, 500, 800, 360, 640);
        app.waitMs(50);
        app.touch(MotionEvent.ACTION_MOVE, 60, 640);
        app.touch(MotionEvent.ACTION_UP, 60, 640);
        app.waitMs(50);
        ScreenFragment zoom = app.activity.viewManager.currentScreen;
        // The confirm button is round in the bottom-right corner, pad in from each bound. With
        // boundsRight 720, pad 3 and size 100, its centre x is 720 - 3 - 50 = 667.
        int size = zoom.getRoundButtonWidth(), pad = ScreenFragment.scaleDimension(2, 480);
        app.tap(ScreenFragment.boundsRight - pad - size / 2, ScreenFragment.boundsBottom - pad - size / 2);
        app.waitMs(300);
        assertTrue(app.topFragment() instanceof GameSettingsFragment);
        byte[] saved = app.activity.cardImageCache.readFile("cards_saved");
        Bitmap back = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        // A quarter of the way across the saved back is blue: the pan brought the photo's right
        // half under the card.
        assertEquals(0xFF0000FF, back.getPixel(back.getWidth() / 4, back.getHeight() / 2));
        assertEquals(12, SaveManager.cardBack);
        // Once a photo back is stored, the grid holds 14 items.
        assertEquals(14, this.<GridView>view(R.id.card_back_grid).getCount());
    }

    @Test
    public void otherRowsOpenShowAndHideAsTheCodeSays() {
        openSettings();
        assertEquals(View.GONE, view(R.id.section_game_body).getVisibility());
        app.click("section_game_header");
        assertEquals(View.VISIBLE, view(R.id.section_game_body).getVisibility());
        app.click("section_game_header");
        assertEquals(View.GONE, view(R.id.section_game_body).getVisibility());

        assertEquals(View.GONE, view(R.id.vegas_row).getVisibility());
        // Set before the vegas rows appear, so their text can show it. Game mode 0 is Draw 3, as
        // the first test shows, so the label reads the Draw 3 total.
        SaveManager.vegasTotalDrawThree = 7;
        select(R.id.game_mode_spinner, 0);
        select(R.id.option_vegas_spinner, 1);
        assertEquals(View.VISIBLE, view(R.id.vegas_row).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.vegas_total_row).getVisibility());
        assertEquals("Cumulative score: 7", this.<TextView>view(R.id.field_score_text).getText().toString());
        // Position 1 on this spinner, which clears vegasCumulative in the first test, hides the
        // total row.
        select(R.id.vegas_total_spinner, 1);
        assertEquals(View.GONE, view(R.id.vegas_total_row).getVisibility());

        // The stand-ins answer: no privacy options asked for, no Play services on this device.
        assertEquals(View.GONE, view(R.id.btn_extra_option).getVisibility());
        assertEquals(View.GONE, view(R.id.drive_header).getVisibility());

        assertEquals(View.VISIBLE, view(R.id.info_navbar_row).getVisibility());
        // The shadow only changes what isInMultiWindowMode answers, so the fragment's callback is
        // called directly.
        shadowOf(app.activity).setInMultiWindowMode(true);
        app.topFragment().onMultiWindowModeChanged(true);
        // In multi-window mode the status-bar spinner's row and the navigation-bar row are both
        // hidden.
        assertEquals(View.GONE, ((View) view(R.id.status_bar_spinner).getParent()).getVisibility());
        assertEquals(View.GONE, view(R.id.info_navbar_row).getVisibility());

        app.back();
        assertTrue(app.topFragment() instanceof GameMenuLayout);
    }

    @Test
    public void settingsPersistAcrossRestarts() {
        openSettings();
        app.close();
        openSettings();
        select(R.id.info_moves_spinner, 1);
        app.click("section_game_header");
        slide(R.id.row_volume, 0.3f);
        app.close();
        openSettings();
        assertFalse(SaveManager.showMoves);
        assertEquals(30, SaveManager.volume);
        assertEquals(1, this.<Spinner>view(R.id.info_moves_spinner).getSelectedItemPosition());
    }

    @Test
    public void barsFollowTheStatusBarSettingAndTheBackground() throws Exception {
        openSettings();
        int fullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        select(R.id.status_bar_spinner, 1);
        // Status bar position 1 sets FLAG_FULLSCREEN on the window; position 0 clears it again.
        assertEquals(fullscreen, app.activity.getWindow().getAttributes().flags & fullscreen);
        select(R.id.status_bar_spinner, 0);
        assertEquals(0, app.activity.getWindow().getAttributes().flags & fullscreen);

        // The bars take the colour of the canvas screen under them (Robolectric gives no insets to
        // read their side from).
        app.click("visual_header");
        pick(R.id.field_color_grid, 4);
        app.back();
        shown();
        SystemBarsAwareFragment menu = (SystemBarsAwareFragment) app.topFragment();
        // The bar colour is swatch 4 made opaque by OR-ing in 0xFF000000.
        assertEquals(0xFF000000 | ColorSwatchAdapter.colors[4], menu.getSystemBarColor(32));
        // Reopens settings from the menu for the photo pick.
        app.tap(410, 502);
        pick(R.id.field_color_grid, ColorSwatchAdapter.colors.length + 1);
        answerPicker(1021);
        app.back();
        // With a photo as background, the bar colour falls back to opaque black.
        assertEquals(0xFF000000, ((SystemBarsAwareFragment) app.topFragment()).getSystemBarColor(16));
    }

    @Test
    public void volumeZeroMutesTheClicks() throws Exception {
        openSettings();
        // soundPool is private to SoundManager, so reflection reaches the pool, and its shadow
        // records plays.
        Field field = SoundManager.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(app.activity.feedbackManager));
        app.click("section_game_header");
        pool.notifyResourceLoaded(R.raw.button_click, true);
        // Opening the section plays the click at volume 20 as converted by toVolume; the 0.001
        // tolerance allows for float rounding.
        assertEquals(SoundManager.toVolume(20), pool.getResourcePlaybacks(R.raw.button_click).get(0).leftVolume, 0.001f);
        slide(R.id.row_volume, 0f);
        app.waitMs(100); // lets the app's loop play what was queued before the volume reached 0
        // Clears plays recorded so far, so the check below sees only the second header click.
        pool.clearPlayed();
        app.click("section_game_header");
        assertFalse(pool.wasResourcePlayed(R.raw.button_click));
    }

    @Test
    public void rulesSettingsApplyToTheNextGame() {
        openSettings();
        select(R.id.game_mode_spinner, 0);
        select(R.id.option_vegas_spinner, 1);
        assertFalse(app.activity.cardDealer.getBoard().settings.drawThree);
        SaveManager.wins = 1; // past the first game, which asks Draw 1 or Draw 3 in a popup
        app.back();
        shown();
        app.tap(183, 400);
        app.waitMs(200);
        assertFalse(app.activity.cardDealer.isDrawOne());
        assertTrue(app.activity.cardDealer.getBoard().settings.vegas);
    }
}
