/*
 * Saves and restores the whole game state in a fixed order: the Vegas cumulative setting and
 * totals, then the current deal, then the four statistics blocks. restoreGame must read them back
 * in exactly the same order. It parses everything into fresh objects first, then swaps them into
 * the activity inside a block synchronized on the old dealer, updates the shared rules and
 * refreshes the visible screen. The other helpers read the same activity state to compute a score,
 * check whether any games were recorded, build a games-played summary and render a preview bitmap
 * of the current screen capped at 16:9.
 */
package app.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.solitaire.ui.Command;
import app.solitaire.ui.GameMenuLayout;
import app.solitaire.ui.ScreenFragment;

import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;
import com.cyvanor.solitaire.common.StatsView;
import com.cyvanor.solitaire.utils.BitmapCanvas;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class SaveGames {
    public static void saveGame(MainActivity activity, DataOutputStream stream) throws IOException
    {
        // The write order here is the stream format: SaveManager's boolean and two ints first,
        // then the dealer, then the statistics in standard draw-one, standard draw-three, Vegas
        // draw-one, Vegas draw-three order.
        stream.writeBoolean(SaveManager.vegasCumulative);
        stream.writeInt(SaveManager.vegasTotalDrawOne);
        stream.writeInt(SaveManager.vegasTotalDrawThree);
        activity.cardDealer.save(stream);

        activity.standardDrawOneStats.writeTo(stream);
        activity.standardDrawThreeStats.writeTo(stream);
        activity.vegasDrawOneStats.writeTo(stream);
        activity.vegasDrawThreeStats.writeTo(stream);
    }

    public static void restoreGame(MainActivity activity, DataInputStream stream) throws Exception
    {
        boolean vegasCumulative = stream.readBoolean();
        int vegasTotalDrawOne = stream.readInt();
        int vegasTotalDrawThree = stream.readInt();
        // Everything is read into locals before the activity is touched, so a stream that ends
        // early or fails to parse throws out of this method with the running game unchanged.
        GameSession game = new GameSession(activity);
        game.load(stream);

        // The boolean argument matches the Vegas flag of each slot, in the same slot order
        // saveGame writes.
        GameStatistics standardDrawOneStats = new GameStatistics(activity, false);
        GameStatistics standardDrawThreeStats = new GameStatistics(activity, false);
        GameStatistics vegasDrawOneStats = new GameStatistics(activity, true);
        GameStatistics vegasDrawThreeStats = new GameStatistics(activity, true);

        standardDrawOneStats.readFrom(stream);
        standardDrawThreeStats.readFrom(stream);
        vegasDrawOneStats.readFrom(stream);
        vegasDrawThreeStats.readFrom(stream);

        // Locks the dealer being replaced while the new dealer, the statistics and the SaveManager
        // values are installed together.
        synchronized (activity.cardDealer)
        {
            activity.cardDealer = game;
            activity.standardDrawOneStats = standardDrawOneStats;
            activity.standardDrawThreeStats = standardDrawThreeStats;
            activity.vegasDrawOneStats = vegasDrawOneStats;
            activity.vegasDrawThreeStats = vegasDrawThreeStats;

            // pickStats runs only after the new statistics are installed on the activity.
            activity.cardDealer.levelStats = activity.cardDealer.pickStats();
            SaveManager.vegasCumulative = vegasCumulative;
            SaveManager.vegasTotalDrawOne = vegasTotalDrawOne;
            SaveManager.vegasTotalDrawThree = vegasTotalDrawThree;

            // The shared rules are taken from the restored game itself, so they match the deal
            // that was loaded.
            SaveManager.rules.drawThree = !game.isDrawOne();
            SaveManager.rules.vegas = game.getBoard().settings.vegas;

            // A non-negative win count is raised to at least 1; a negative count is left alone.
            if (SaveManager.wins >= 0)
                SaveManager.wins = Math.max(1, SaveManager.wins);

            ScreenFragment screen = activity.viewManager.currentScreen;
            if (screen != null)
            {
                screen.needsRedraw = true;
                if (screen instanceof SolitaireBoardView)
                {
                    ((SolitaireBoardView) screen).game = game;
                    ((SolitaireBoardView) screen).needsRedraw = true;
                    ((SolitaireBoardView) screen).clearDrag();
                    // When the restored dealer is in state 3, the game-over dialog is shown on top
                    // of the board.
                    if (activity.cardDealer.state == 3)
                        activity.showScreen(Command.DIALOG_GAME_OVER);
                }
            }
        }

        // Outside the lock, the statistics view, if it is present in the layout, gets rows rebuilt
        // from the active statistics and is redrawn and re-measured.
        StatsView statsView = ((StatsView) activity.findViewById(R.id.statsView));
        if (statsView != null)
        {
            statsView.rows = GameStatistics.getActiveStats(activity).buildStatRows();
            statsView.invalidate();
            statsView.requestLayout();
        }
    }

    /**
     * A dealer in state 0 scores 0; otherwise the score is the board's move count.
     */
    public static long getScore(MainActivity activity)
    {
        if (activity.cardDealer.state == 0)
            return 0;
        else
            return activity.cardDealer.getBoard().moveCount();
    }

    public static boolean hasNoStats(MainActivity activity)
    {
        return activity.standardDrawOneStats.gamesPlayed == 0     &&
                activity.standardDrawThreeStats.gamesPlayed == 0         &&
                activity.vegasDrawThreeStats.gamesPlayed == 0     &&
                activity.vegasDrawOneStats.gamesPlayed == 0;
    }

    /**
     * The header line is added only before the first slot with games; if every count is zero, a
     * single "label: 0" line is returned.
     */
    public static String describeStats(MainActivity activity)
    {
        // Labels pair by index with the stats array below, so both must keep the same order.
        // Example: standard draw-one with 3 games and Vegas draw-three with 2 games gives the
        // game_played header, then "<first label>: 3" and "<fourth label>: 2" on separate lines.
        int[] stringResId = new int[] { R.string.bg_sounds, R.string.sfx, R.string.voice, R.string.ambient};
        GameStatistics[] stats = new GameStatistics[] { activity.standardDrawOneStats, activity.standardDrawThreeStats, activity.vegasDrawOneStats, activity.vegasDrawThreeStats };
        String message = "";

        for (int i = 0; i < 4; i++) {
            GameStatistics curStats = stats[i];
            if (curStats.gamesPlayed <= 0)
                continue;

            if (!message.isEmpty())
                message += '\n';
            else
                message += activity.getString(R.string.game_played) + "\n";


            message += String.format("%s: %d", activity.getString(stringResId[i]), curStats.gamesPlayed);
        }

        if (message.isEmpty())
            message = String.format("%s: %d", activity.getString(R.string.game_played), 0);

        return message;
    }

    /**
     * Picks what to draw: the live board, laid out again if it is marked for redraw; otherwise a
     * freshly prepared board view when the dealer's state is not 0; otherwise a fresh menu layout.
     */
    public static Bitmap createPreview(MainActivity activity) {
        ScreenFragment screen = activity.viewManager.currentScreen;
        final ScreenFragment screenDirect;
        if (screen instanceof SolitaireBoardView) {
            SolitaireBoardView board = ((SolitaireBoardView) screen);
            screenDirect = board;
            if (board.needsRedraw)
            {
                board.updateLayout(0, board.getBoardHeight(), screenDirect.getRoundButtonHeight(), board.getCardHeight(), board.getCardWidth());
                board.needsRedraw = true;
            }
        } else if (activity.cardDealer.state != 0) {
            screenDirect = new SolitaireBoardView();
            screenDirect.activity = activity;
            screenDirect.onPrepare();
        } else {
            screenDirect = new GameMenuLayout();
            screenDirect.activity = activity;
            screenDirect.onPrepare();
        }

        try {
            // The bitmap is the full screen width and at most 16:9: a 1920x1200 screen gives
            // 1920*9/16 = 1080 rows, while a 1920x1000 screen keeps its 1000 rows.
            Bitmap bitmap = Bitmap.createBitmap(ScreenFragment.screenWidth, Math.min(ScreenFragment.screenHeight, (ScreenFragment.screenWidth * 9) / 16), Bitmap.Config.ARGB_8888);
            BitmapCanvas renderer = new BitmapCanvas(new Canvas(bitmap), activity.cardImageCache.paint);
            // Drawing holds the screen's monitor; any failure, including running out of memory for
            // the bitmap, makes the method return null.
            synchronized (screenDirect) {
                screenDirect.onDraw(renderer);
            }
            return bitmap;
        } catch (Throwable ex) {
        }

        return null;
    }

}
