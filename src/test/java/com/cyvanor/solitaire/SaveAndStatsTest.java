/*
 * Checks what the app keeps across restarts by closing one AppDriver and starting another on the
 * same files, and by running new SaveManager instances against files the tests write. It also
 * drives the statistics screen and its reset popups, and reads the statistics slots that a
 * finished or abandoned game updates. Games are started from the menu with draw 3. Finished games
 * are produced by rearranging the board under the game's lock and then setting the game-over
 * state. Hand-built saves of older versions check which fields each version reads.
 */
package com.cyvanor.solitaire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import app.game.GameSession;
import app.game.GameStatistics;
import app.game.SaveManager;
import app.game.SolitaireBoardView;
import app.solitaire.game.Pile;
import app.solitaire.game.Solitaire;
import app.solitaire.ui.Command;
import app.solitaire.ui.GameMenuLayout;
import app.solitaire.ui.StatsFragment;

import com.cyvanor.solitaire.common.StatsView;
import com.cyvanor.solitaire.utils.NewGameConfirmFragment;
import com.cyvanor.solitaire.utils.ResetStatsFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Progress kept across restarts, Continue, the statistics screen, its resets and game-over statistics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SaveAndStatsTest {
    /**
     * A restart closes the app and assigns a new driver here; the After method closes whichever is
     * current.
     */
    private AppDriver app;

    @After
    public void close() {
        app.close();
    }

    /** From the first start: closes the what's-new popup, taps New game, picks draw 3 and waits for the deal. */
    private GameSession startGame(boolean vegas) {
        app = new AppDriver();
        app.click("buttonOkText");
        return newGame(vegas);
    }

    private GameSession newGame(boolean vegas) {
        // Sets the scoring directly, the same static that the settings screen sets.
        SaveManager.rules.vegas = vegas; // the scoring the settings screen sets
        // The tap aimed at New game is retried, at most five times, until a popup appears. A
        // screen may ignore taps until it has drawn.
        for (int i = 0; i < 5 && app.topDialog() == null; i++) {
            app.tap(180, 400);
        }
        app.click("draw_three_btn");
        GameSession game = app.activity.cardDealer;
        // Polls for up to 100 × 100 ms = 10 s until the state reaches 1, which marks the deal as
        // done. The game is returned even if that never happens.
        for (int i = 0; i < 100 && game.state != 1; i++) {
            app.waitMs(100);
        }
        return game;
    }

    private static byte[] snapshot(GameSession game) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Holds the game's lock, so the bytes come from one state and not from a state part-way
        // through a change by code that locks the same object.
        synchronized (game) {
            game.save(new DataOutputStream(bytes));
        }
        return bytes.toByteArray();
    }

    private Object topDialogFragment() {
        for (androidx.fragment.app.Fragment f : app.activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() == app.topDialog()) {
                return f;
            }
        }
        return null;
    }

    private String[][] shownRows() {
        // Row 0, column 1 of the shown table is what the tests compare with the slot's games
        // played.
        return ((StatsView) app.activity.findViewById(R.id.statsView)).rows;
    }

    @Test
    public void gameStatisticsAndSettingsSurviveLeavingTheApp() throws IOException {
        GameSession game = startGame(false);
        // A pause and resume write a save now, before the two moves below are made.
        app.controller.pause().resume();
        // Moves made after a save has already been written: two taps on the stock.
        game.playColumn(11);
        game.playColumn(11);
        app.waitMs(300);
        app.activity.showScreen(Command.MENU);
        app.waitMs(200);
        // By now, leaving for the menu has stored the later moves, so this snapshot is what a
        // restart must rebuild.
        byte[] before = snapshot(game);
        assertTrue(game.getBoard().moveCount() >= 2);
        app.close();

        app = new AppDriver();
        // A byte-for-byte equal snapshot means the board, its history and the score all came back.
        assertArrayEquals(before, snapshot(app.activity.cardDealer));
        // The game in progress counts once in its rules' slot, standard draw 3.
        assertEquals(1, app.activity.standardDrawThreeStats.gamesPlayed);
        assertTrue(SaveManager.rules.drawThree);
    }

    @Test
    public void continueShowsOnlyWithASavedGameAndReopensItWithItsUndoHistory() {
        app = new AppDriver();
        app.click("buttonOkText");
        // With no saved game, this spot does nothing and the menu stays.
        app.tap(90, 400); // where Continue shows once a game is saved
        assertNull(app.topDialog());
        assertTrue(app.activity.viewManager.currentScreen instanceof GameMenuLayout);
        GameSession game = newGame(false);
        game.playColumn(11);
        int moves = game.getBoard().moveCount();
        app.activity.showScreen(Command.MENU);
        app.waitMs(200);
        app.close();

        app = new AppDriver();
        // After the restart the tap is retried, because the new menu may ignore taps until it has
        // drawn.
        for (int i = 0; i < 5 && !(app.topFragment() instanceof SolitaireBoardView); i++) {
            app.tap(90, 400);
        }
        assertTrue(app.topFragment() instanceof SolitaireBoardView);
        game = app.activity.cardDealer;
        assertEquals(moves, game.getBoard().moveCount());
        // Undo works on the reloaded game, so its move history was restored too.
        game.undoMove();
        assertEquals(moves - 1, game.getBoard().moveCount());
    }

    @Test
    public void statisticsScreenShowsTheChosenSlotAndBackReturnsToTheMenu() {
        startGame(false);
        app.activity.showScreen(Command.MENU);
        app.waitMs(200);
        app.activity.showScreen(Command.STATS);
        app.waitMs(200);
        assertTrue(app.topFragment() instanceof StatsFragment);
        Spinner slots = app.activity.findViewById(R.id.stats_spinner);
        // Position 1 is the slot of the game just played, standard draw 3. Position 0 is another
        // slot, where 0 games were played.
        assertEquals(1, slots.getSelectedItemPosition());
        assertEquals("1", shownRows()[0][1]);
        slots.setSelection(0);
        app.waitMs(200);
        assertEquals("0", shownRows()[0][1]);
        app.back();
        assertTrue(app.activity.viewManager.currentScreen instanceof GameMenuLayout);
    }

    @Test
    public void clearingAVegasSlotAlsoOffersToZeroItsCumulativeScore() {
        startGame(true);
        // A nonzero total and a won game give the reset something to clear.
        SaveManager.vegasTotalDrawThree = 120;
        app.activity.vegasDrawThreeStats.gamesWon = 1;
        app.activity.showScreen(Command.MENU);
        app.waitMs(200);
        app.activity.showScreen(Command.STATS);
        app.waitMs(200);
        app.click("delete_stats_button");
        assertTrue(topDialogFragment() instanceof ResetStatsFragment);
        // In the reset popup, the button with the scoreButton id confirms clearing the slot.
        app.click("scoreButton");
        // The game still in progress counts as played in the cleared slot.
        assertEquals(1, app.activity.vegasDrawThreeStats.gamesPlayed);
        assertEquals(0, app.activity.vegasDrawThreeStats.gamesWon);
        assertEquals("1", shownRows()[0][1]);
        // Clearing a Vegas slot then opens a second popup, about its cumulative score.
        assertTrue(topDialogFragment() instanceof NewGameConfirmFragment);
        // OK in that popup sets the cumulative total to 0 and closes it.
        app.click("buttonOkText");
        assertEquals(0, SaveManager.vegasTotalDrawThree);
        assertEquals(null, app.topDialog());
    }

    /** Undoes the opening draw and leaves one King on column 0, all other cards on their foundations. */
    private static void setUpLastMove(GameSession game) {
        synchronized (game) {
            // Undoing every move puts all cards back where they were dealt before the rearranging.
            while (game.getBoard().moveCount() > 0) {
                game.undoMove();
            }
            Pile[] piles = game.getBoard().getPoints();
            // Piles 7 to 10 are the foundations. f is the one being filled, starting at 7.
            int f = 7;
            for (Pile pile : piles) {
                // Foundation piles are skipped. Every other pile is emptied one card at a time
                // into foundation f, which moves to the next when it reaches 13. That spreads the
                // 52 cards 13 to a pile.
                while (!Solitaire.isFoundationIndex(pile.getIndex()) && pile.getCount() > 0) {
                    if (piles[f].getCount() == 13) f++;
                    piles[f].transferFrom(pile, 1, false);
                }
            }
            for (int suit = 0; suit < 4; suit++) {
                // Rewrites each foundation's cards in order, so pile 7 + suit holds card values
                // suit × 13 through suit × 13 + 12. For example, pile 9 holds 26 through 38.
                for (int rank = 0; rank < 13; rank++) piles[7 + suit].getCards()[rank] = suit * 13 + rank;
            }
            // Pile 7's top card goes to column 0, and setFaceDown(0) is applied to that column.
            piles[0].transferFrom(piles[7], 1, false);
            piles[0].setFaceDown(0);
        }
    }

    @Test
    public void gameOverStatisticsGoToTheSlotOfTheGamesRules() {
        GameSession game = startGame(true);
        // Rules chosen now are for the next game; this one stays Vegas draw 3.
        SaveManager.rules.vegas = false;
        SaveManager.rules.drawThree = false;
        setUpLastMove(game);
        int score;
        long time;
        synchronized (game) {
            // The final move, made under the game's lock. Score and time are read right after it,
            // before the state changes.
            game.moveCards(0, 1, 7);
            score = game.getBoard().totalScore(false);
            time = game.getBoard().getElapsed();
            // What tick does once every card is on a foundation.
            game.setState(3);
        }
        // Gives the app time to record the finished game.
        app.waitMs(200);
        GameStatistics won = app.activity.vegasDrawThreeStats;
        assertEquals(1, won.gamesPlayed);
        assertEquals(1, won.gamesWon);
        assertEquals(1, won.currentStreak);
        assertEquals(1, won.bestStreak);
        assertEquals(1, won.fewestMoves); // fewest moves in a won game
        // This is the board's own score for the arranged deal. The cumulative Vegas total takes
        // the same value.
        assertEquals(-47, score);
        assertEquals(score, won.bestWonScore);
        assertEquals(time, won.bestTime);
        assertEquals(time, won.totalTime);
        assertEquals(score, SaveManager.vegasTotalDrawThree);
        // The standard draw-1 slot chosen above is still untouched.
        assertEquals(0, app.activity.standardDrawOneStats.gamesPlayed);

        app.activity.showScreen(Command.REPLAY_GAME);
        app.waitMs(200);
        // Replay resets the board but does not count another game, so played, won and streak stay
        // the same.
        assertEquals(0, game.getBoard().moveCount());
        assertEquals(1, won.gamesPlayed);
        assertEquals(1, won.gamesWon);
        assertEquals(1, won.currentStreak);

        // A new game over the replayed one in progress records it as lost.
        app.activity.showScreen(Command.RESTART_GAME);
        app.waitMs(200);
        assertEquals(1, won.gamesWon);
        assertEquals(-1, won.currentStreak);
        assertEquals(-1, won.worstStreak);
        assertEquals(score - 52, SaveManager.vegasTotalDrawThree);
        // The new game starts under the rules set above, so it counts in the standard draw-1 slot.
        assertEquals(1, app.activity.standardDrawOneStats.gamesPlayed);
    }

    /**
     * Builds s.dat in the layout of the given version: each field is written only from the version
     * that has it, in the order a load reads them. Statistics come from the app's writer, with
     * gamesWon in the Vegas draw-3 slot set to the given count.
     */
    private byte[] saveOfVersion(int version, int wonInVegasDrawThree) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(version);
        for (int value : new int[] {5, 0x123456, 2, 3}) {
            out.writeInt(value); // rate counter, background, card face, card back
        }
        if (version <= 22) {
            // An extra field that only saves up to version 22 contain. A load skips it, so the
            // next int, 40, is read as the time limit.
            out.writeInt(99); // the value older saves carry
        }
        out.writeInt(40);
        out.writeInt(60);
        for (int i = 0; i < 4; i++) {
            out.writeBoolean(false);
        }
        out.writeInt(-30); // cumulative Vegas totals, draw 1 and draw 3
        out.writeInt(70);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeInt(1); // Vegas, draw 3
        out.writeBoolean(true);
        app.activity.vegasDrawThreeStats.gamesWon = wonInVegasDrawThree;
        GameStatistics.writeAllStats(app.activity, out);
        out.writeByte(0); // no game in progress
        if (version >= 23) {
            // Thirteen zero bytes fill the fields that version 23 adds.
            out.write(new byte[13]); // cloud nonces, switch and policy
        }
        if (version >= 27) {
            out.writeBoolean(false);
        }
        out.writeInt(3);
        // Versions before 33 write true, which the load turns into a hidden bar. Version 33 writes
        // false, which it reads as shown.
        out.writeBoolean(version < 33); // navigation bar
        out.writeBoolean(false);
        if (version >= 29) {
            out.writeInt(10);
            // Version 29 adds the limit, 10, and three flags written as false.
            out.write(new byte[3]); // show moves, score, timer: off
        }
        return bytes.toByteArray();
    }

    private void write(String name, byte[] data) throws IOException {
        // Mode 0 is private mode, which replaces any earlier file of that name.
        try (FileOutputStream out = app.activity.openFileOutput(name, 0)) {
            out.write(data);
        }
    }

    private byte[] read(String name) throws IOException {
        return Files.readAllBytes(app.activity.getFileStreamPath(name).toPath());
    }

    @Test
    public void olderSavesReadOnlyTheFieldsTheirVersionHas() throws IOException {
        app = new AppDriver();
        write("s.dat", saveOfVersion(22, 0));
        // A new SaveManager loads s.dat into SaveManager's static fields.
        new SaveManager(app.activity);
        assertEquals(5, SaveManager.wins);
        assertEquals(40, SaveManager.timeLimit);
        assertEquals(-30, SaveManager.vegasTotalDrawOne);
        assertTrue(SaveManager.rules.vegas && SaveManager.rules.drawThree);
        assertEquals(3, SaveManager.dragTips);
        assertFalse(SaveManager.showNoMoves);
        assertFalse(SaveManager.showNavigationBar); // forced off before version 33
        // Version 22 stops before the version-29 fields, so the limit and showMoves keep their
        // defaults.
        assertEquals(50, SaveManager.limit); // fields of version 29 keep their defaults
        assertTrue(SaveManager.showMoves);
        // The next save rewrites it in the current format.
        app.activity.saveManager.save();
        // The first int of the new file is the current app version, not 22.
        assertEquals(app.activity.saveManager.getAppVersion(), new DataInputStream(new ByteArrayInputStream(read("s.dat"))).readInt());

        write("s.dat", saveOfVersion(33, 0));
        new SaveManager(app.activity);
        assertTrue(SaveManager.showNavigationBar); // version 33 stored it inverted
        assertEquals(10, SaveManager.limit);
        assertFalse(SaveManager.showMoves);

        // Version 24 is refused whole when its statistics do not add up (2 won of 0 played).
        write("s.dat", saveOfVersion(24, 2));
        new SaveManager(app.activity);
        // A refused file leaves the defaults: wins is 0, not the 5 in the file, and the won count
        // set while building the save is reset to 0.
        assertEquals(0, SaveManager.wins);
        assertEquals(0, app.activity.vegasDrawThreeStats.gamesWon);
    }

    @Test
    public void aMissingOrDamagedSaveFallsBackToDefaultsAndAHalfWrittenTempDatIsNotRead() throws IOException {
        app = new AppDriver();
        assertFalse(app.activity.getFileStreamPath("s.dat").exists());
        // With no save, the game starts in state 0.
        assertEquals(0, app.activity.cardDealer.state);
        // Nothing saved yet, so the first pause writes s.dat (and no temp.dat is left).
        app.controller.pause().resume();
        byte[] first = read("s.dat");
        assertFalse(app.activity.getFileStreamPath("temp.dat").exists());

        // A save cut short while temp.dat is written leaves the last whole s.dat, which is read.
        SaveManager.wins = 7;
        // The data is marked as changed before save(), so the new count is written.
        app.activity.saveManager.markChanged();
        app.activity.saveManager.save();
        assertFalse(app.activity.getFileStreamPath("temp.dat").exists());
        // A cut-off temp.dat holds half of a valid save; the load must ignore it.
        write("temp.dat", Arrays.copyOf(first, first.length / 2));
        new SaveManager(app.activity);
        assertEquals(7, SaveManager.wins);

        // A damaged file resets settings, statistics and the game.
        app.activity.getFileStreamPath("temp.dat").delete();
        // Half of a valid save as s.dat, with no temp.dat, is a damaged file.
        write("s.dat", Arrays.copyOf(first, first.length / 2));
        // Nonzero values make the reset to defaults visible.
        app.activity.vegasDrawThreeStats.gamesPlayed = 3;
        app.activity.cardDealer.state = 1;
        new SaveManager(app.activity);
        assertEquals(0, SaveManager.wins);
        assertEquals(0, app.activity.vegasDrawThreeStats.gamesPlayed);
        assertEquals(0, app.activity.cardDealer.state);
    }
}
