/*
 * Exercises the main menu from a fresh start by tapping the centres of its items, which
 * GameMenuLayout reports in pixels. Each test then checks which popup, screen or outside activity
 * follows. Popups are identified by the DialogFragment that owns the top dialog. Outside actions
 * are read from Robolectric's queue of started intents. Sounds, toasts and window flags are read
 * through Robolectric shadows. Shared static state in SaveManager and StoreBilling is set inside
 * tests, and the purchase flag is reset after each one.
 */
package com.cyvanor.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.game.GameConstants;
import app.game.SaveManager;
import app.game.SolitaireBoardView;
import app.solitaire.ui.AdManager;
import app.solitaire.ui.Command;
import app.solitaire.ui.GameMenuLayout;
import app.solitaire.ui.SoundManager;
import app.solitaire.ui.StatsFragment;

import billing.StoreBilling;

import com.cyvanor.solitaire.utils.ConnectingFragment;
import com.cyvanor.solitaire.utils.HelpFragment;
import com.cyvanor.solitaire.utils.MessageFragment;
import com.cyvanor.solitaire.utils.NewGameFragment;
import com.cyvanor.solitaire.utils.RateUsFragment;
import com.cyvanor.solitaire.utils.SafeContext;
import com.cyvanor.solitaire.utils.SendEmailFragment;
import com.cyvanor.solitaire.utils.TextMessageFragment;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** The main menu, its popups and outside actions, Back, sounds, toasts and bars, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuAndPopupsTest {
    /**
     * Item indexes as GameMenuLayout numbers them. FIRST_GAME is the first entry of the games
     * strip, which opens the store page for gamePackages[0].
     */
    private static final int CONTINUE = 0, NEW_GAME = 1, STATS = 2, HELP = 3, SETTINGS = 4, SUPPORT = 5, BUY = 6, FIRST_GAME = 7;
    private AppDriver app;

    @After
    public void close() {
        app.close();
        // The purchase flag is static, so it is cleared here; otherwise one test's purchase would
        // carry into the next test.
        StoreBilling.setPurchased(AdManager.REMOVE_ADS, false);
    }

    /** Starts the app and closes the first-start popup, as a user does. */
    private void start() {
        app = new AppDriver();
        // A fresh start opens the what's-new popup, and its OK button closes it.
        app.click("buttonOkText");
    }

    /** What a device's first drawn frame of a new screen sends; until then the loop ignores taps for 3 s. */
    private void frame() {
        // The waits on either side let the loop reach the new screen first and then handle the
        // paint command.
        app.waitMs(50);
        app.activity.showScreen(Command.SWITCH_TO_PAINT_FROM_RUNNER);
        app.waitMs(50);
    }

    private GameMenuLayout menu() {
        return (GameMenuLayout) app.activity.viewManager.currentScreen;
    }

    private void tapItem(int i) {
        GameMenuLayout m = menu();
        // Taps the centre of the item's box. For example, left 40 and width 200 give x = 40 + 100
        // = 140.
        app.tap(m.getItemLeft(i) + m.getItemWidth(i) / 2, m.getItemTop(i) + m.getItemHeight(i) / 2);
    }

    private boolean enabled(int i) {
        try {
            // isItemEnabled is not public, so it is called by reflection. Any reflection failure
            // becomes an AssertionError, so the test fails instead of throwing a checked
            // exception.
            java.lang.reflect.Method m = GameMenuLayout.class.getDeclaredMethod("isItemEnabled", int.class);
            m.setAccessible(true);
            return (Boolean) m.invoke(menu(), i);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Class<?> dialog() {
        for (Fragment f : app.activity.getSupportFragmentManager().getFragments()) {
            // The null check stops a fragment whose dialog is null from matching when no dialog is
            // shown.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() == app.topDialog() && app.topDialog() != null) {
                return f.getClass();
            }
        }
        return null;
    }

    private Intent started() {
        // Each call takes the next intent the activity started, so every outside action is read
        // exactly once.
        return shadowOf(app.activity).getNextStartedActivity();
    }

    private String text(String idName) {
        // Looks up a view id by its resource name inside the top dialog; this needs a dialog to be
        // showing.
        return ((TextView) app.topDialog().findViewById(app.activity.getResources().getIdentifier(idName, "id", app.activity.getPackageName()))).getText().toString();
    }

    private void assertStore(String pkg, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("samsungapps://ProductDetail/" + pkg, intent.getDataString());
    }

    private void assertEmailChooser(Intent intent) {
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        Intent mail = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // For a mailto address, the scheme-specific part is the address alone.
        assertEquals("help@mail.example", mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Sent from " + app.activity.getString(R.string.app_name)));
    }

    @Test
    public void menuButtonsSendTheirCommands() {
        start();
        // No game has been saved yet, so Continue starts disabled.
        assertFalse("Continue needs a game", enabled(CONTINUE));
        tapItem(HELP);
        assertEquals(HelpFragment.class, dialog());
        app.back();
        tapItem(SUPPORT);
        assertEquals(SendEmailFragment.class, dialog());
        app.back();
        tapItem(STATS);
        assertTrue(app.topFragment() instanceof StatsFragment);
        app.back();
        // Back rebuilds the menu, which ignores taps until its first frame is sent.
        frame();
        // With the counter at 0, New game opens the draw-choice popup, as asserted next.
        SaveManager.wins = 0;
        tapItem(NEW_GAME);
        assertEquals(NewGameFragment.class, dialog());
        app.click("draw_one_btn");
        assertTrue(app.topFragment() instanceof SolitaireBoardView);
        // Returns to the menu directly. Once a game exists, Continue becomes enabled.
        app.activity.showScreen(Command.MENU);
        frame();
        assertTrue(enabled(CONTINUE));
        tapItem(CONTINUE);
        assertTrue(app.topFragment() instanceof SolitaireBoardView);
        frame();
        app.back();
        frame();
        tapItem(FIRST_GAME);
        // The first strip item opens that game's store page through a VIEW intent.
        assertStore(GameConstants.gamePackages[0], started());
    }

    /** On a near-square screen the strip holds fewer games than there are, so it scrolls. */
    @Test
    @Config(qualifiers = "w360dp-h400dp-xhdpi")
    public void gameStripScrollsByItselfAndByDrag() {
        // The screen is 720 by 800 pixels here, so y 400 is near the middle of the strip.
        start();
        assertFalse("a left-to-right screen", menu().isRtl());
        int top = menu().getItemTop(FIRST_GAME);
        app.waitMs(300);
        // A 300 ms wait with no touch must move the strip.
        assertTrue("scrolls by itself", menu().getItemTop(FIRST_GAME) != top);
        int x = menu().getItemLeft(FIRST_GAME) + 10, y = 400;
        app.touch(MotionEvent.ACTION_DOWN, x, y);
        app.waitMs(50);
        // The position is read again after the press, because the strip may have moved between
        // events.
        top = menu().getItemTop(FIRST_GAME);
        app.touch(MotionEvent.ACTION_MOVE, x, y - 30);
        app.waitMs(50);
        app.touch(MotionEvent.ACTION_UP, x, y - 30);
        app.waitMs(50);
        int dragged = menu().getItemTop(FIRST_GAME);
        // A 30-pixel drag up moves the item 30 pixels up. The 5-pixel margin allows for movement
        // before the press stopped the scrolling.
        assertEquals("follows the drag", top - 30, dragged, 5);
        app.waitMs(200);
        // After the release, the strip stays where the drag left it.
        assertEquals("then stops scrolling by itself", dragged, menu().getItemTop(FIRST_GAME));
    }

    @Test
    public void firstStartShowsWhatsNewThenMessagesShowTheirText() {
        // This test skips start(), so the what's-new popup is still open.
        app = new AppDriver();
        assertEquals(TextMessageFragment.class, dialog());
        assertEquals(app.activity.getString(R.string.text_app_help), text("message"));
        app.click("buttonOkText");
        assertNull(app.topDialog());
        assertTrue(app.topFragment() instanceof GameMenuLayout);

        // The mode argument carries the string resource that the message popup shows.
        app.activity.showScreenWithMode(Command.DIALOG_TEXT, R.string.reset_send_email);
        app.waitMs(100);
        assertEquals(MessageFragment.class, dialog());
        assertEquals(app.activity.getString(R.string.reset_send_email), text("message"));
    }

    @Test
    public void helpChoosesVegasOrStandardScoring() {
        start();
        tapItem(HELP);
        assertEquals(app.activity.getString(R.string.help_text), text("helpMenuOptions"));
        // The Vegas button sets Vegas scoring and closes the popup, back on the menu.
        app.click("vegasButton");
        assertNull(app.topDialog());
        assertTrue(SaveManager.rules.vegas);
        assertTrue(app.topFragment() instanceof GameMenuLayout);
        tapItem(HELP);
        // The score button of the same popup switches back to standard scoring.
        app.click("scoreButton");
        assertFalse(SaveManager.rules.vegas);
    }

    @Test
    public void supportSendsAnEmail() {
        start();
        tapItem(SUPPORT);
        // In the support popup, the button with the scoreButton id sends the email through a
        // chooser.
        app.click("scoreButton");
        assertNull(app.topDialog());
        assertEmailChooser(started());
    }

    /** As after a won game: the game is over and New game is asked for. */
    private void askNewGameAfterAWin(int wins) {
        SaveManager.wins = wins;
        // State 3 marks the game as over, so New game goes through the end-of-game path with this
        // win count.
        app.activity.cardDealer.state = 3;
        tapItem(NEW_GAME);
    }

    @Test
    public void ratingPromptRatesMailsAndDeclinesIntoANewGame() {
        start();
        askNewGameAfterAWin(3);
        assertEquals(RateUsFragment.class, dialog());
        // Rate and help each start an activity while the prompt stays open, so all three buttons
        // can be clicked in turn.
        app.click("buttonRateUsText");
        assertStore(app.activity.getPackageName(), started());
        app.click("buttonHelpUsText");
        assertEmailChooser(started());
        // The log is cleared so that entry 0 is the event logged by Decline.
        ShadowLog.clear();
        app.click("buttonDeclineText");
        assertNull(app.topDialog());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("feedback_screen"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("result=rated"));
        assertTrue(app.topFragment() instanceof SolitaireBoardView);
        // A counter of -1 keeps the prompt from showing after later wins.
        assertEquals("never asks again", -1, SaveManager.wins);
    }

    @Test
    public void ratingWaitsForTheThresholdAndTheNetwork() {
        start();
        // With 2, the prompt is not yet due. The new game starts straight away and the counter
        // rises to 3.
        askNewGameAfterAWin(2);
        assertNull(app.topDialog());
        assertTrue(app.topFragment() instanceof SolitaireBoardView);
        assertEquals(3, SaveManager.wins);

        app.activity.showScreen(Command.MENU);
        frame();
        // Removing the active network blocks the prompt even at the threshold, and the counter
        // still rises, to 4.
        shadowOf((ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        askNewGameAfterAWin(3);
        assertNull(app.topDialog());
        assertEquals(4, SaveManager.wins);
    }

    @Test
    public void buyStaysUnpaidUntilAPurchaseRemovesAdsAndBuy() {
        start();
        assertTrue(enabled(BUY));
        assertTrue(enabled(FIRST_GAME));
        tapItem(BUY);
        // While the store reports no purchase, Buy stays enabled and ads stay on.
        assertTrue("the store answers unpaid", enabled(BUY));
        assertTrue(app.activity.adManager.isAdsEnabled());

        StoreBilling.setPurchased(AdManager.REMOVE_ADS, true);
        // Once the purchase is recorded, the next tap disables Buy and the first strip item and
        // turns ads off.
        tapItem(BUY);
        assertFalse(enabled(BUY));
        assertFalse(enabled(FIRST_GAME));
        assertFalse(app.activity.adManager.isAdsEnabled());
    }

    @Test
    public void backGoesToPopupThenScreenAndNeverLeavesFromTheMenu() {
        app = new AppDriver();
        // Back on a fresh start closes the what's-new popup first.
        app.back();
        assertNull("the popup takes Back first", app.topDialog());
        assertTrue(app.topFragment() instanceof GameMenuLayout);
        app.back();
        assertFalse("the menu takes Back: no path leaves the app", app.activity.isFinishing());
        assertTrue(app.topFragment() instanceof GameMenuLayout);

        app.activity.showScreen(Command.CONNECTING);
        app.waitMs(100);
        // Back while connecting is shown leaves it on top; it is removed only by command.
        app.back();
        assertTrue("connecting holds Back for 15 s", app.topFragment() instanceof ConnectingFragment);
        app.activity.showScreen(Command.REMOVE_CONNECTING);
        app.waitMs(100);

        // The menu needs a frame before it takes taps again.
        frame();
        tapItem(STATS);
        app.back();
        assertTrue("statistics take Back", app.topFragment() instanceof GameMenuLayout);
        frame();
        // With the counter at 1, New game goes straight to the board; Back there returns to the
        // menu.
        SaveManager.wins = 1;
        tapItem(NEW_GAME);
        frame();
        app.back();
        assertTrue("Back on the board returns to the menu", app.topFragment() instanceof GameMenuLayout);
        assertFalse(app.activity.isFinishing());
    }

    private ShadowSoundPool soundPool() throws Exception {
        // The sound pool is a private field of the SoundManager that feedbackManager holds, so it
        // is read by reflection.
        Field f = SoundManager.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        return shadowOf((SoundPool) f.get(app.activity.feedbackManager));
    }

    @Test
    public void tapSoundsPlayAtTheStoredVolumeAndVolumeZeroIsSilent() throws Exception {
        start();
        // At volume 0, a tap must not play the tap sound.
        SaveManager.volume = 0;
        tapItem(HELP);
        app.back();
        assertFalse(soundPool().wasResourcePlayed(R.raw.tap));

        SaveManager.volume = 50;
        tapItem(HELP);
        // Playback follows a finished load, so the load of the tap sound is reported before the
        // check.
        soundPool().notifyResourceLoaded(R.raw.tap, true);
        app.waitMs(50);
        assertTrue(soundPool().wasResourcePlayed(R.raw.tap));
        // The stored volume of 50 is converted by toVolume, and the left channel must match within
        // 0.001.
        assertEquals(SoundManager.toVolume(50), soundPool().getResourcePlaybacks(R.raw.tap).get(0).leftVolume, 0.001f);
    }

    @Test
    public void toastsShowTheAppLayoutThroughSafeContext() {
        start();
        // The toast's text comes from the string resource passed as the mode.
        app.activity.showScreenWithMode(Command.SHOW_TOAST, R.string.reset_send_email);
        app.waitMs(50);
        Toast toast = ShadowToast.getLatestToast();
        // The toast uses the app's own layout, whose text view has the id text.
        TextView text = toast.getView().findViewById(R.id.text);
        assertEquals(app.activity.getString(R.string.reset_send_email), text.getText().toString());
        assertTrue(toast.getView().getContext() instanceof SafeContext);
    }

    @Test
    public void dialogsOnTheBoardKeepImmersiveModeButHelpShowsTheBars() {
        start();
        SaveManager.showNavigationBar = false;
        // With the counter at 1, New game opens the board without a popup; the navigation bar is
        // set to hidden.
        SaveManager.wins = 1;
        tapItem(NEW_GAME);
        frame();
        app.activity.showScreen(Command.DIALOG_GAME_ACTIONS);
        app.waitMs(100);
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // The dialog's window keeps both the hide-navigation and the sticky-immersive bits.
        assertEquals(immersive, app.topDialog().getWindow().getDecorView().getSystemUiVisibility() & immersive);
        // The dialog window must not keep the not-focusable flag once it is showing.
        assertEquals("focusable again", 0, app.topDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        app.back();
        app.activity.showScreen(Command.HELP);
        app.waitMs(100);
        // Help clears both bits, so the system bars show.
        assertEquals(0, app.topDialog().getWindow().getDecorView().getSystemUiVisibility() & immersive);
    }

    @Test
    public void trimMemoryTrimsTheBitmapCache() {
        start();
        Bitmap button = app.activity.cardImageCache.getBitmap("round_button");
        // A moderate trim keeps a bitmap that was just used, as the assertSame shows.
        app.activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
        assertSame("recently used bitmaps stay", button, app.activity.cardImageCache.getBitmap("round_button"));
        app.activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        // A complete trim drops it, so the next request produces a new bitmap.
        assertNotSame(button, app.activity.cardImageCache.getBitmap("round_button"));
    }
}
