/*
 * Keeps game statistics for four slots held on MainActivity, standard and Vegas, each for draw one
 * and draw three. The static activeSlot records which slot is current. Static helpers create,
 * reset, validate, read and write all four objects, and map the rule flags to a slot number from 0
 * to 3. Each instance accumulates counters and bests, tracks streaks, and turns itself into
 * label/value rows through StatsRowBuilder.appendRow. readFrom and writeTo must stay in the same
 * field order, and readAllStats and writeAllStats must stay in the same slot order.
 */
package app.game;

import app.solitaire.game.Board;
import app.solitaire.ui.StatsRowBuilder;

import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * One instance per stats slot; four exist, two in Vegas mode and two not.
 */
public class GameStatistics extends StatsRowBuilder {
    /**
     * Values: 0 standard draw one, 1 standard draw three, 2 Vegas draw one, 3 Vegas draw three.
     * readAllStats can load any int; getActiveStats treats any value other than 1, 2 or 3 as slot
     * 0.
     */
    public static int activeSlot;
    /**
     * bestStreak holds the longest run of wins; worstStreak holds the longest run of losses as a
     * value of zero or less.
     */
    public int bestStreak;
    public long bestTime;
    public int bestCumulative;
    public boolean vegasMode;
    public int gamesPlayed;
    public int gamesWon;
    public int bestAnyScore;
    public int bestWonScore;
    public int totalUndos;
    public int totalScore;
    public int winningScoreTotal;
    public long totalTime;
    public long winningTimeTotal;
    public int currentStreak;
    public int worstStreak;
    public int fewestMoves;
    public int totalMoves;
    public int winningMoveTotal;

    /**
     * vegasMode must be assigned before resetStats runs, because the reset reads it to choose the
     * starting best scores.
     */
    public GameStatistics(MainActivity activity, boolean vegasMode) {
        super(activity);
        this.vegasMode = vegasMode;
        resetStats(null);
    }

    /**
     * Matches by object identity; any other object, including null, selects slot 0.
     */
    public static void setActiveSlot(MainActivity activity, GameStatistics stats) {
        if (stats == activity.vegasDrawThreeStats) {
            activeSlot = 3;
        } else if (stats == activity.vegasDrawOneStats) {
            activeSlot = 2;
        } else if (stats == activity.standardDrawThreeStats) {
            activeSlot = 1;
        } else {
            activeSlot = 0;
        }
    }

    /**
     * Needs an in-range slot and all four objects to pass isValid.
     */
    public static boolean isStatsValid(MainActivity activity) {
        return activeSlot >= 0 && activeSlot <= 3 && activity.standardDrawOneStats.isValid() && activity.standardDrawThreeStats.isValid() && activity.vegasDrawOneStats.isValid() && activity.vegasDrawThreeStats.isValid();
    }

    public static void resetAllStats(MainActivity activity) {
        activeSlot = 0;
        activity.vegasDrawOneStats.resetStats(null);
        activity.standardDrawOneStats.resetStats(null);
        activity.vegasDrawThreeStats.resetStats(null);
        activity.standardDrawThreeStats.resetStats(null);
    }

    public static GameStatistics getActiveStats(MainActivity activity) {
        int slot = activeSlot;
        return slot == 3 ? activity.vegasDrawThreeStats : slot == 2 ? activity.vegasDrawOneStats : slot == 1 ? activity.standardDrawThreeStats : activity.standardDrawOneStats;
    }

    /**
     * The "%,d" format groups thousands using the default locale's separator.
     */
    private String formatCount(long count) {
        return String.format("%,d", count);
    }

    /**
     * Whole averages drop the decimals. Example: total 7 over 2 gives 3.5, shown as "3.50"; total
     * 6 over 2 gives "3". A count of 0 would divide by zero, so callers pass max(1, n).
     */
    private String formatAverage(long total, int count) {
        float average = ((float) total) / ((float) count);
        String format = "%,.2f";
        if (average % 1.0f == 0.0f) {
            format = "%,.0f";
        }
        return String.format(format, Float.valueOf(average));
    }

    /**
     * Tries 5 fraction digits, then fewer, rounding down. Example: 1 of 3 with maxLength 5 gives
     * "33.33333%" (9 chars), which is too long; 2 digits gives "33.33%" (6 chars), which fits. If
     * nothing fits, the 0-digit text is used.
     */
    private String formatPercent(long part, int whole, int maxLength) {
        if (whole <= 0) {
            return "---";
        }
        NumberFormat percentInstance = NumberFormat.getPercentInstance();
        percentInstance.setRoundingMode(RoundingMode.DOWN);
        String text = "";
        // use as many fraction digits as fit in the available width
        for (int digits = 5; digits >= 0; digits--) {
            percentInstance.setMaximumFractionDigits(digits);
            text = percentInstance.format(((double) part) / ((double) whole));
            if (text.length() <= maxLength + 1) {
                break;
            }
        }
        return text;
    }

    /**
     * Replaces all four objects with freshly reset ones and resets the slot to 0.
     */
    public static void createAllStats(MainActivity activity) {
        activeSlot = 0;
        activity.vegasDrawOneStats = new GameStatistics(activity, true);
        activity.vegasDrawThreeStats = new GameStatistics(activity, true);
        activity.standardDrawOneStats = new GameStatistics(activity, false);
        activity.standardDrawThreeStats = new GameStatistics(activity, false);
    }

    /**
     * The order must match writeAllStats exactly; each readFrom also overwrites vegasMode with the
     * stored value.
     */
    public static void readAllStats(MainActivity activity, DataInputStream dataInputStream) throws IOException {
        activity.vegasDrawOneStats.readFrom(dataInputStream);
        activity.standardDrawOneStats.readFrom(dataInputStream);
        activity.vegasDrawThreeStats.readFrom(dataInputStream);
        activity.standardDrawThreeStats.readFrom(dataInputStream);
        activeSlot = dataInputStream.readInt();
    }

    public static void writeAllStats(MainActivity activity, DataOutputStream dataOutputStream) throws IOException {
        activity.vegasDrawOneStats.writeTo(dataOutputStream);
        activity.standardDrawOneStats.writeTo(dataOutputStream);
        activity.vegasDrawThreeStats.writeTo(dataOutputStream);
        activity.standardDrawThreeStats.writeTo(dataOutputStream);
        dataOutputStream.writeInt(activeSlot);
    }

    /**
     * The two flags encode the slot as a two-bit number: vegas adds 2, drawThree adds 1.
     */
    public static void updateActiveSlot() {
        // Example: vegas on and drawThree off gives 2 + 0 = slot 2.
        Flags flags = SaveManager.rules;
        if (flags.vegas) {
            if (flags.drawThree) {
                activeSlot = 3;
                return;
            } else {
                activeSlot = 2;
                return;
            }
        } else if (flags.drawThree) {
            activeSlot = 1;
            return;
        } else {
            activeSlot = 0;
            return;
        }
    }

    /**
     * A win after losses restarts the streak at 1, and a loss after wins restarts it at -1.
     * Example: currentStreak -3 then a win gives max(0,-3)+1 = 1; currentStreak 2 then a loss
     * gives min(0,2)-1 = -1.
     */
    public void recordStreak(boolean won) {
        if (won) {
            int streak = Math.max(0, this.currentStreak) + 1;
            this.currentStreak = streak;
            this.bestStreak = Math.max(this.bestStreak, streak);
            return;
        }
        int streak = Math.min(0, this.currentStreak) - 1;
        this.currentStreak = streak;
        this.worstStreak = Math.min(this.worstStreak, streak);
    }

    /**
     * Scores and streaks are not checked, because they can legitimately be negative.
     */
    public boolean isValid() {
        int won;
        return this.gamesPlayed >= 0 && (won = this.gamesWon) >= 0 && this.gamesPlayed >= won && this.bestTime >= 0 && this.totalTime >= 0 && this.fewestMoves >= 0 && this.totalMoves >= 0 && this.winningMoveTotal >= 0 && this.winningTimeTotal >= 0 && this.totalUndos >= 0;
    }

    /**
     * Overall averages use integer division by max(1, gamesPlayed), so zero games show 0. Example:
     * 250 moves over 3 games shows 83.
     */
    public String[][] buildStatRows() {
        String[][] append = StatsRowBuilder.appendRow(null, new String[]{getString(R.string.games_played), formatCount(this.gamesPlayed)});
        String[][] append2 = StatsRowBuilder.appendRow(append, new String[]{getString(R.string.games_percent_won), formatPercent(this.gamesWon, this.gamesPlayed, 5)});
        String[][] append3 = StatsRowBuilder.appendRow(append2, new String[]{getString(R.string.average_moves), formatCount(this.totalMoves / Math.max(1, this.gamesPlayed))});
        String[][] append4 = StatsRowBuilder.appendRow(append3, new String[]{getString(R.string.average_score), formatCount(this.totalScore / Math.max(1, this.gamesPlayed))});
        String[][] append5 = StatsRowBuilder.appendRow(append4, new String[]{getString(R.string.average_time), Board.formatTime(this.totalTime / Math.max(1, this.gamesPlayed))});
        String[][] append6 = StatsRowBuilder.appendRow(append5, new String[]{getString(R.string.average_backtracks), formatAverage(this.totalUndos, Math.max(1, this.gamesPlayed))});
        if (this.vegasMode) {
            if (this.gamesWon <= 0) {
                // A best score still at -53, the Vegas reset value, shows "---".
                append6 = StatsRowBuilder.appendRow(append6, new String[]{getString(R.string.best_single), this.bestAnyScore > -53 ? formatCount(this.bestAnyScore) : "---"});
            }
            if (SaveManager.vegasCumulative && SaveManager.rules != null && SaveManager.rules.vegas) {
                append6 = StatsRowBuilder.appendRow(append6, new String[]{getString(R.string.best_cumulative), formatCount(this.bestCumulative)});
            }
        }
        // The streak row appears only once bestStreak is nonzero; a non-positive value displays
        // "---".
        if (this.bestStreak != 0) {
            append6 = StatsRowBuilder.appendRow(append6, new String[]{getString(R.string.victory_streak), this.bestStreak > 0 ? formatCount(this.bestStreak) : "---"});
        }
        // The won-games section and its averages are added only when at least one game has been
        // won.
        if (this.gamesWon <= 0) {
            return StatsRowBuilder.appendRow(append6, null);
        }
        String[][] append7 = StatsRowBuilder.appendRow(append6, new String[]{getString(R.string.games_won_section)});
        String[][] append8 = StatsRowBuilder.appendRow(append7, new String[]{getString(R.string.average_moves), formatCount(this.winningMoveTotal / Math.max(1, this.gamesWon))});
        String[][] append9 = StatsRowBuilder.appendRow(append8, new String[]{getString(R.string.average_score), formatCount(this.winningScoreTotal / Math.max(1, this.gamesWon))});
        String[][] append10 = StatsRowBuilder.appendRow(append9, new String[]{getString(R.string.average_time), Board.formatTime(this.winningTimeTotal / Math.max(1, this.gamesWon))});
        // Shows fewestMoves, or "---" while it is still 0.
        String[][] append11 = StatsRowBuilder.appendRow(append10, new String[]{getString(R.string.best_score), this.fewestMoves > 0 ? formatCount(this.fewestMoves) : "---"});
        String[][] append12 = StatsRowBuilder.appendRow(append11, new String[]{getString(R.string.best_single), formatCount(this.bestWonScore)});
        String[][] append13 = StatsRowBuilder.appendRow(append12, new String[]{getString(R.string.best_time), this.bestTime > 0 ? Board.formatTime(this.bestTime) : "---"});
        return StatsRowBuilder.appendRow(append13, null);
    }

    /**
     * Reads 14 ints, 3 longs and 1 boolean, which is 81 bytes per slot; the order must mirror
     * writeTo field for field, or every later value is misread.
     */
    public void readFrom(DataInputStream dataInputStream) throws IOException {
        this.gamesPlayed = dataInputStream.readInt();
        this.gamesWon = dataInputStream.readInt();
        this.bestWonScore = dataInputStream.readInt();
        this.totalScore = dataInputStream.readInt();
        this.bestTime = dataInputStream.readLong();
        this.totalTime = dataInputStream.readLong();
        this.currentStreak = dataInputStream.readInt();
        this.bestStreak = dataInputStream.readInt();
        this.worstStreak = dataInputStream.readInt();
        this.vegasMode = dataInputStream.readBoolean();
        this.bestCumulative = dataInputStream.readInt();
        this.fewestMoves = dataInputStream.readInt();
        this.totalMoves = dataInputStream.readInt();
        this.bestAnyScore = dataInputStream.readInt();
        this.winningMoveTotal = dataInputStream.readInt();
        this.winningScoreTotal = dataInputStream.readInt();
        this.winningTimeTotal = dataInputStream.readLong();
        this.totalUndos = dataInputStream.readInt();
    }

    /**
     * gameSession may be null, in which case every counter is simply cleared.
     */
    public void resetStats(GameSession gameSession) {
        this.gamesPlayed = 0;
        this.gamesWon = 0;
        // Vegas stats start both best scores at -53, which the display shows as "---" until
        // changed.
        this.bestWonScore = this.vegasMode ? -53 : 0;
        this.bestAnyScore = this.vegasMode ? -53 : 0;
        this.winningMoveTotal = 0;
        this.winningScoreTotal = 0;
        this.winningTimeTotal = 0;
        this.currentStreak = 0;
        this.bestStreak = 0;
        this.worstStreak = 0;
        this.bestTime = 0;
        this.totalTime = 0;
        this.totalScore = 0;
        this.totalMoves = 0;
        this.bestCumulative = 0;
        this.totalUndos = 0;
        this.fewestMoves = 0;
        // a game already in progress for these stats still counts as played
        if (gameSession != null && gameSession.isActive() && gameSession.pickStats() == this) {
            this.gamesPlayed++;
        }
    }

    /**
     * Writes the same 81-byte record that readFrom expects, in the same field order.
     */
    public void writeTo(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeInt(this.gamesPlayed);
        dataOutputStream.writeInt(this.gamesWon);
        dataOutputStream.writeInt(this.bestWonScore);
        dataOutputStream.writeInt(this.totalScore);
        dataOutputStream.writeLong(this.bestTime);
        dataOutputStream.writeLong(this.totalTime);
        dataOutputStream.writeInt(this.currentStreak);
        dataOutputStream.writeInt(this.bestStreak);
        dataOutputStream.writeInt(this.worstStreak);
        dataOutputStream.writeBoolean(this.vegasMode);
        dataOutputStream.writeInt(this.bestCumulative);
        dataOutputStream.writeInt(this.fewestMoves);
        dataOutputStream.writeInt(this.totalMoves);
        dataOutputStream.writeInt(this.bestAnyScore);
        dataOutputStream.writeInt(this.winningMoveTotal);
        dataOutputStream.writeInt(this.winningScoreTotal);
        dataOutputStream.writeLong(this.winningTimeTotal);
        dataOutputStream.writeInt(this.totalUndos);
    }
}
