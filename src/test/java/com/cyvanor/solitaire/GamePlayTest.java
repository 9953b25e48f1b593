/*
 * Plays solitaire through the real MainActivity under Robolectric, with an AppDriver sending taps,
 * drags, clicks and Back and letting the app's own loop run between them. Most tests start a game
 * from the menu, then rewrite the piles of the live board to a fixed layout and check pile counts,
 * statistics, dialogs, sounds or drawn pixels after each user action. Layouts are written inside
 * synchronized (game) and followed by a wait, so the app's loop sees a finished board before the
 * next tap. Settings are static fields on SaveManager, so each test sets the ones it relies on
 * after launching.
 */
package com.cyvanor.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.game.GameSession;
import app.game.GameStatistics;
import app.game.MenuFragment;
import app.game.SaveManager;
import app.game.SolitaireBoardView;
import app.solitaire.game.Pile;
import app.solitaire.game.Solitaire;
import app.solitaire.ui.Command;
import app.solitaire.ui.GameMenuLayout;
import app.solitaire.ui.SoundManager;

import com.cyvanor.solitaire.utils.AutocompleteDialog;
import com.cyvanor.solitaire.utils.GameMenuFragment;
import com.cyvanor.solitaire.utils.NewGameFragment;
import com.cyvanor.solitaire.utils.RestartConfirmFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Playing a game from the menu, one test per job, on the 720x1280 board (stock top right, buttons along the bottom). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GamePlayTest {
    /**
     * Y of the button row along the bottom; the x passed with it picks the button.
     */
    private static final int BUTTON_Y = 1120;
    /**
     * Built by launch and closed after each test, which also ends the app's loop thread.
     */
    private AppDriver app;
    private GameSession game;

    @After
    public void close() {
        // A test that failed before launch leaves app null.
        if (app != null) app.close();
    }

    /** Sets a pile's cards (bottom first), the first faceDown of them face down, keeping the pile's deal sizes. */
    public static void put(Solitaire board, int index, int faceDown, int... cards) {
        // Works on the bytes of the pile's own writeState: the first three ints are replaced by
        // the index, the new count and the face-down count, the next three are copied, then a
        // 52-slot card array follows with -1 in unused slots. For example put(board, 0, 1, 51, 0)
        // gives pile 0 two cards, 51 face down under 0.
        try {
            Pile pile = board.pointAt(index);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            pile.writeState(new DataOutputStream(bytes));
            DataInputStream old = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            bytes.reset();
            DataOutputStream out = new DataOutputStream(bytes);
            old.skipBytes(12);
            out.writeInt(index);
            out.writeInt(cards.length);
            out.writeInt(faceDown);
            for (int i = 0; i < 3; i++) out.writeInt(old.readInt());
            out.writeInt(52);
            for (int i = 0; i < 52; i++) out.writeInt(i < cards.length ? cards[i] : -1);
            pile.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Empties every pile and the move history. */
    public static void clear(Solitaire board) {
        // Covers piles 0 to 12; put with no cards writes a count of zero to each.
        for (int i = 0; i <= 12; i++) put(board, i, 0);
        board.getMoveHistory().clear();
        // Runs after the piles are rewritten and the history cleared, so the layout starts with
        // the changed flag off.
        board.setChanged(false);
    }

    public static int[] range(int from, int to) {
        // Both ends are included: range(39, 48) gives the ten cards 39 to 48.
        int[] cards = new int[to - from + 1];
        for (int i = 0; i < cards.length; i++) cards[i] = from + i;
        return cards;
    }

    /** All cards not named, lowest first. */
    static int[] rest(int... used) {
        // Checks every card against every used one; rest(51, 0) gives the 50 cards 1 to 50.
        return java.util.stream.IntStream.range(0, 52).filter(c -> Arrays.stream(used).noneMatch(u -> u == c)).toArray();
    }

    private Solitaire board() {
        return game.getBoard();
    }

    private void launch(boolean autoPlay) {
        // The driver's constructor already runs setup and lets 100 ms pass, so the activity is
        // showing when the settings below are written.
        app = new AppDriver();
        game = app.activity.cardDealer;
        SaveManager.autoMoves = autoPlay;
        SaveManager.autoTurnStock = false;
        // Closes what the first launch shows with its OK button, found in the top dialog or else
        // in the activity.
        app.click("buttonOkText");
    }

    /** Taps the menu's New game once the menu takes taps (its loop starts some time after it shows). */
    private void tapNewGame() {
        // Up to ten tries of 200 ms plus a tap; it stops once any dialog shows or the board
        // fragment is on top, so a later game that starts with no dialog also ends the loop.
        for (int i = 0; i < 10 && app.topDialog() == null && !(app.topFragment() instanceof SolitaireBoardView); i++) {
            app.waitMs(200);
            app.tap(180, 400);
        }
    }

    /** From the menu as a user: New game, then the draw type the first game asks for. */
    private void startGame(String drawButton, boolean autoPlay) {
        launch(autoPlay);
        tapNewGame();
        app.click(drawButton);
        waitForPlay();
    }

    private void waitForPlay() {
        // Waits at most 100 times 50 ms for state 1 with isWasPlaying false, then lets 100 ms more
        // pass.
        for (int i = 0; i < 100 && (game.state != 1 || game.isWasPlaying()); i++) app.waitMs(50);
        app.waitMs(100);
    }

    private void tapPile(int pile) {
        // Columns are 102 pixels apart starting at x 54: pile 0 at 54, pile 1 at 156, pile 3 at
        // 360.
        app.tap(54 + 102 * pile, 300);
    }

    private void tapStock() {
        app.tap(690, 85);
    }

    private void drag(int fromX, int fromY, int toX, int toY) {
        // Down, a move to the midpoint, a move to the target and up, with 60 ms between them so
        // the loop handles each step; 300 ms at the end lets the drop finish.
        app.touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        app.waitMs(60);
        app.touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        app.waitMs(60);
        app.touch(MotionEvent.ACTION_MOVE, toX, toY);
        app.waitMs(60);
        app.touch(MotionEvent.ACTION_UP, toX, toY);
        app.waitMs(300);
    }

    private <T extends DialogFragment> T dialog(Class<T> type) {
        // Returns the first showing dialog of this type, whereas topDialog returns the last
        // showing dialog of any type.
        for (Fragment f : app.activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Whether the app asked for this sound: its first request loads it, and it plays once the load completes. */
    private boolean soundAsked(int resId) throws Exception {
        // The pool is a private field of SoundManager, read from the activity's feedbackManager by
        // reflection.
        Field field = SoundManager.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(app.activity.feedbackManager);
        try {
            // A RuntimeException here is taken to mean the app never asked for this sound, so
            // false is returned without checking playback.
            shadowOf(pool).notifyResourceLoaded(resId, true);
        } catch (RuntimeException notLoaded) {
            notLoaded.printStackTrace();
            return false;
        }
        return shadowOf(pool).wasResourcePlayed(resId);
    }

    @Test
    public void newGameFromTheMenuAsksTheDrawTypeThenDeals() throws Exception {
        launch(false);
        tapNewGame();
        assertNotNull(dialog(NewGameFragment.class));
        app.click("draw_three_btn");
        waitForPlay();
        assertTrue(app.topFragment() instanceof SolitaireBoardView);
        assertEquals("GAME", app.topFragment().getTag());
        assertEquals(3, board().getDrawCount());
        // Column i holds i + 1 cards with i face down, 28 cards in all; with the 24 in pile 11
        // that accounts for all 52.
        for (int i = 0; i <= 6; i++) {
            assertEquals(i + 1, board().pointAt(i).getCount());
            assertEquals(i, board().pointAt(i).getFaceDownCount());
        }
        for (int i = 7; i <= 10; i++) assertEquals(0, board().pointAt(i).getCount());
        assertEquals(24, board().pointAt(11).getCount());
        assertEquals(0, board().pointAt(12).getCount());
        assertTrue(soundAsked(R.raw.cards_from_deck));
    }

    @Test
    public void tapsAndDragsMoveCardsByTheRules() throws Exception {
        startGame("draw_one_btn", false);
        // Holding the game's lock keeps the app's loop off the board while its piles are
        // rewritten.
        synchronized (game) {
            clear(board());
            put(board(), 0, 1, 51, 0);
            put(board(), 1, 0, 14);
            put(board(), 2, 0, 2);
            put(board(), 3, 0, 5);
            put(board(), 4, 0, 7);
            put(board(), 11, 24, rest(51, 0, 14, 2, 5, 7));
        }
        app.waitMs(600);
        tapPile(0);
        // The tap sends card 0 up to pile 7 and turns the 51 under it face up.
        assertEquals(0, board().pointAt(7).getTopCard());
        assertEquals(51, board().pointAt(0).getTopCard());
        assertEquals(0, board().pointAt(0).getFaceDownCount());
        // From pile 1 at x 156 to pile 2 at x 258: card 14 lands on card 2 and leaves pile 1
        // empty.
        drag(156, 300, 258, 420);
        assertEquals(0, board().pointAt(1).getCount());
        assertEquals(14, board().pointAt(2).getTopCard());
        // From pile 3 to pile 4; the asserts show this move is refused, so the move count stays at
        // 2, the tap and the first drag.
        drag(360, 300, 462, 420);
        assertEquals(5, board().pointAt(3).getTopCard());
        assertEquals(7, board().pointAt(4).getTopCard());
        assertEquals(2, board().moveCount());
        assertTrue(soundAsked(R.raw.lift));
        assertTrue(soundAsked(R.raw.flip));
        assertTrue(soundAsked(R.raw.place));
    }

    @Test
    public void stockDealsToTheWasteAndTakesItBack() {
        startGame("draw_three_btn", false);
        tapStock();
        // Draw three takes three of the 24 stock cards: 21 left, 3 in pile 12.
        assertEquals(21, board().pointAt(11).getCount());
        assertEquals(3, board().pointAt(12).getCount());
        assertEquals(0, board().countCheckers());
        synchronized (game) {
            while (board().pointAt(11).getCount() > 0) game.playColumn(11);
        }
        assertEquals(24, board().pointAt(12).getCount());
        app.waitMs(800);
        // Tapping the empty stock turns all 24 cards back and empties pile 12.
        tapStock();
        assertEquals(24, board().pointAt(11).getCount());
        assertEquals(0, board().pointAt(12).getCount());
        assertEquals(1, board().countFlagged());
    }

    @Test
    public void autoPlaySendsSafeCardsUpAndAutoCompleteIsAskedOnlyWhenItCanFinish() {
        startGame("draw_one_btn", true);
        synchronized (game) {
            clear(board());
            // Cards 51 and 50 lie face down under 1 on pile 0, and 0 is alone on pile 1.
            put(board(), 0, 2, 51, 50, 1);
            put(board(), 1, 0, 0);
            put(board(), 11, 24, rest(51, 50, 1, 0));
        }
        tapStock();
        app.waitMs(1200);
        // With autoMoves on, one stock tap and 1.2 s of the loop have put two cards on pile 7.
        assertEquals(2, board().pointAt(7).getCount());
        // Turned off before the next tap, so neither auto play nor the autocomplete offer follows
        // it.
        SaveManager.autoMoves = false;
        tapStock();
        app.waitMs(600);
        assertNull(dialog(AutocompleteDialog.class));
        synchronized (game) {
            clear(board());
            // Piles 7 to 9 each hold 13 cards, pile 10 holds 39 to 48, and pile 0 holds the last
            // three cards 51, 50, 49 all face up.
            for (int suit = 0; suit < 3; suit++) put(board(), 7 + suit, 0, range(suit * 13, suit * 13 + 12));
            put(board(), 10, 0, range(39, 48));
            put(board(), 0, 0, 51, 50, 49);
        }
        app.waitMs(600);
        tapPile(0);
        app.waitMs(300);
        // The tap moved 49 up to 11 cards; only then, with nothing face down left, is the dialog
        // shown.
        assertEquals(11, board().pointAt(10).getCount());
        assertNotNull(dialog(AutocompleteDialog.class));
        app.click("buttonOkText");
        app.waitMs(2500);
        // After OK the remaining 50 and 51 go up, giving 13 cards and the end of the game.
        assertEquals(13, board().pointAt(10).getCount());
        assertTrue(game.isGameOver());
    }

    @Test
    public void undoTakesBackDealsAndTurnedCards() {
        startGame("draw_one_btn", false);
        synchronized (game) {
            clear(board());
            put(board(), 0, 1, 51, 0);
            put(board(), 11, 24, rest(51, 0));
        }
        app.waitMs(600);
        tapPile(0);
        tapStock();
        // The deal after the tap took one card, so 49 stay in the stock.
        assertEquals(1, board().pointAt(12).getCount());
        app.tap(598, BUTTON_Y);
        // The first undo returns the dealt card to the 50-card stock.
        assertEquals(50, board().pointAt(11).getCount());
        assertEquals(0, board().pointAt(12).getCount());
        app.tap(598, BUTTON_Y);
        // The second undo puts 0 back on pile 0 and turns 51 face down again.
        assertEquals(0, board().pointAt(0).getTopCard());
        assertEquals(1, board().pointAt(0).getFaceDownCount());
        assertEquals(0, board().moveCount());
    }

    @Test
    public void hintShowsEachCandidateInTurnThenNoMovesIsToldWhenStuck() {
        startGame("draw_one_btn", false);
        synchronized (game) {
            clear(board());
            put(board(), 0, 0, 0);
            put(board(), 1, 0, 2);
            put(board(), 12, 0, 14);
            put(board(), 11, 24, rest(0, 2, 14));
        }
        app.waitMs(600);
        app.tap(278, BUTTON_Y);
        // The hint tap at x 278 switches the game to state 2 and shows the first candidate, from
        // pile 0.
        assertEquals(2, game.state);
        assertEquals(0, board().currentCandidate().getSource());
        app.waitMs(1000);
        // After a second the next candidate, from waste pile 12, is shown.
        assertEquals(12, board().currentCandidate().getSource());
        app.waitMs(2500);
        // After the candidates the game returns to state 1 with no move made.
        assertEquals(1, game.state);
        assertEquals(0, board().moveCount());
        // Reset first so the latest toast read below is the one this layout causes.
        ShadowToast.reset();
        synchronized (game) {
            clear(board());
            // Only 1 over a face-down 51 remains, with empty foundations and stock, so the app
            // reports no moves left.
            put(board(), 0, 1, 51, 1);
        }
        app.waitMs(1200);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(app.activity.getString(R.string.no_moves_left), toast.getText().toString());
    }

    @Test
    public void footerShowsMovesScoreAndTimeAsTheSettingsSay() {
        startGame("draw_one_btn", false);
        Bitmap shown = footer();
        SaveManager.showMoves = SaveManager.showScore = SaveManager.showTime = false;
        Bitmap hidden = footer();
        assertFalse(shown.sameAs(hidden));
        assertTrue(board().getElapsed() > 0);
    }

    private Bitmap footer() {
        // Only the third capture is compared.
        app.capture();
        app.capture();
        Bitmap all = app.capture();
        // Rows 1000 to 1079 across the full 720-pixel width.
        return Bitmap.createBitmap(all, 0, 1000, 720, 80);
    }

    /** Plays the last card, the King of the fourth suit, from column 0. */
    private void winByTheLastCard() {
        synchronized (game) {
            clear(board());
            for (int suit = 0; suit < 3; suit++) put(board(), 7 + suit, 0, range(suit * 13, suit * 13 + 12));
            // Pile 10 holds 39 to 50, leaving 51 as the only card not on a foundation.
            put(board(), 10, 0, range(39, 50));
            put(board(), 0, 0, 51);
        }
        app.waitMs(600);
        tapPile(0);
        app.waitMs(600);
        assertTrue(game.isGameOver());
    }

    @Test
    public void vegasWinAddsToTheDrawOneTotalAndNotToTheRatingCounter() {
        launch(false);
        // Set after launch but before New game, so the game started below uses it.
        SaveManager.rules.vegas = true;
        tapNewGame();
        app.click("draw_one_btn");
        waitForPlay();
        int rateCounter = SaveManager.wins;
        winByTheLastCard();
        assertEquals(-52 + 5, SaveManager.vegasTotalDrawOne);
        // The win leaves SaveManager.wins where it was and counts in the Vegas draw-one statistics
        // instead.
        assertEquals(rateCounter, SaveManager.wins);
        assertEquals(1, app.activity.vegasDrawOneStats.gamesWon);
    }

    @Test
    public void winningEndsTheGameRecordsItAndTheNextGameStartsAtOnce() {
        startGame("draw_one_btn", false);
        winByTheLastCard();
        MenuFragment over = dialog(MenuFragment.class);
        assertNotNull(over);
        String text = ((TextView) over.getDialog().findViewById(R.id.gameName)).getText().toString();
        assertTrue(text, text.startsWith(app.activity.getString(R.string.game_over_title)));
        GameStatistics slot = app.activity.standardDrawOneStats;
        assertEquals(1, slot.gamesWon);
        // The winning game took one move, the tap in winByTheLastCard, so fewest moves is 1.
        assertEquals(1, slot.fewestMoves);
        assertEquals(1, slot.bestStreak);
        app.click("quit");
        assertTrue(app.activity.viewManager.currentScreen instanceof GameMenuLayout);
        tapNewGame();
        // After the first game New game starts with no draw-type dialog.
        assertNull(app.topDialog());
        assertTrue(app.topFragment() instanceof SolitaireBoardView);
        // Counts both the won game and the one just started.
        assertEquals(2, slot.gamesPlayed);
    }

    @Test
    public void gameActionsReplayAndRestartWithAStreakAsksFirst() {
        startGame("draw_one_btn", false);
        // Copied so the replay and the new deal below can be compared with this first deal.
        int[] stock = board().pointAt(11).getCards().clone();
        tapStock();
        // The button at x 438 opens the game actions dialog.
        app.tap(438, BUTTON_Y);
        assertNotNull(dialog(GameMenuFragment.class));
        app.click("buttonReplayText");
        waitForPlay();
        assertEquals(0, board().moveCount());
        // Replay deals the same stock order and clears the move history.
        assertTrue(Arrays.equals(stock, board().pointAt(11).getCards()));
        GameStatistics slot = app.activity.standardDrawOneStats;
        // A streak is set so that New game asks before dropping it; the message quotes the count
        // 5.
        slot.currentStreak = 5;
        app.tap(438, BUTTON_Y);
        app.click("buttonNewGameText");
        RestartConfirmFragment confirm = dialog(RestartConfirmFragment.class);
        assertNotNull(confirm);
        String text = ((TextView) confirm.getDialog().findViewById(R.id.message)).getText().toString();
        assertTrue(text, text.contains(app.activity.getString(R.string.text_remove_full_streak, 5)));
        app.click("buttonOkText");
        waitForPlay();
        assertEquals(2, slot.gamesPlayed);
        // Confirming records the abandoned game and sets the streak to -1, and the new deal
        // differs from the first.
        assertEquals(-1, slot.currentStreak);
        assertFalse(Arrays.equals(stock, board().pointAt(11).getCards()));
    }

    @Test
    public void tutorialStepsWithOkAndUndoAndStartsAgainAtTheFirstStep() {
        launch(false);
        // Nothing in the app sends this command; the router opens DrawTypeFragment for it.
        app.activity.showScreen(Command.DIALOG_ASK_DRAW_TYPE_GAME);
        app.waitMs(100);
        app.click("buttonOkText");
        waitForPlay();
        // The OK in the draw-type dialog starts the tutorial board with its first step.
        assertTrue(board().active);
        assertEquals(R.string.tutorial_step_1, board().currentStepText());
        // The tap at x 678 on the button row moves to step 2.
        app.tap(678, BUTTON_Y);
        assertEquals(R.string.tutorial_step_2, board().currentStepText());
        app.waitMs(1500);
        // After 1.5 s, a tap at y 1037 in the same column sets the step index back to 0.
        app.tap(678, 1037);
        assertEquals(0, board().stepIndex);
        app.tap(678, BUTTON_Y);
        // Back from the tutorial returns to the menu, and opening it again starts at step 1.
        app.back();
        assertTrue(app.activity.viewManager.currentScreen instanceof GameMenuLayout);
        app.activity.showScreen(Command.DIALOG_ASK_DRAW_TYPE_GAME);
        app.waitMs(100);
        app.click("buttonOkText");
        waitForPlay();
        assertEquals(R.string.tutorial_step_1, board().currentStepText());
    }

    @Test
    public void screenStaysOnWhileTheBoardShows() {
        startGame("draw_one_btn", false);
        // Bit 128 of the window flags is set while the board shows.
        assertTrue((app.activity.getWindow().getAttributes().flags & 128) != 0);
        app.tap(118, BUTTON_Y);
        assertTrue(app.activity.viewManager.currentScreen instanceof GameMenuLayout);
        // The tap at x 118 on the button row returns to the menu and clears that bit.
        assertEquals(0, app.activity.getWindow().getAttributes().flags & 128);
    }
}
