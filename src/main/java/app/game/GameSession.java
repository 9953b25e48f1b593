/*
 * Runs one solitaire game over a Solitaire board. Taps and drags arrive through playColumn and
 * moveCards, and tick, called each frame, drives a numbered state machine paced by a shared delay
 * counter. startDealing sets state 4, tick moves it to 5 and then to 1, where moves are handled;
 * state 2 steps through board candidates and state 3 ends the game, and endLevel records the
 * result once per level. Auto-moves are armed by scheduleNext and played on a later tick, and a
 * guided mode taps or undoes moves as distanceToNext directs. Input and tick methods are
 * synchronized on the session, so a tap never runs in the middle of a frame step.
 */
package app.game;

import app.solitaire.game.Board;
import app.solitaire.game.Move;
import app.solitaire.game.MoveList;
import app.solitaire.game.Pile;
import app.solitaire.game.SlidingPoint;
import app.solitaire.game.Solitaire;
import app.solitaire.ui.Command;
import app.solitaire.ui.ScreenFragment;
import app.solitaire.ui.StatsRowBuilder;

import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;
import com.cyvanor.solitaire.utils.ColorSwatchAdapter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GameSession extends StatsRowBuilder {
    /**
     * Milliseconds left before tick acts again. While it is positive, tick only subtracts the
     * frame time, and many methods set it to pace the next step.
     */
    public int delay;
    /**
     * 0 means no game, and then save writes nothing more; 3 ends the game; the other values are
     * advanced by tick.
     */
    public int state;
    /**
     * Statistics slot for the current settings, chosen by pickStats.
     */
    public GameStatistics levelStats;
    /**
     * Guards endLevel so that a level's result is counted only once; startLevel and replayDeal
     * clear it.
     */
    protected boolean statsRecorded;
    /**
     * score, timeLimit, moveGoal and scoreGoal hold the previous bests copied in endLevel before
     * those bests are updated, so buildStatsText can flag a new record.
     */
    private int score;
    private long timeLimit;
    private int moveGoal;
    private int scoreGoal;
    private Solitaire board;
    /**
     * Last value passed to setWasPlaying; tick holds in state 5 and in guided play while it is
     * true.
     */
    private boolean wasPlaying;
    private boolean autoMoveReady;
    /**
     * Time of the previous playColumn call, used to tell taps more than a second apart.
     */
    private long lastMoveTime;
    /**
     * Set when no auto-move exists and only foundations hold cards. It blocks input, and the next
     * tick turns it into state 3.
     */
    private boolean stuck;
    /**
     * 1 makes auto-play run even with the autoMoves setting off, and 0 allows the autocomplete
     * offer.
     */
    private int phase;
    /**
     * Time of the previous tick, used to add play time.
     */
    private long lastTickTime;

    public GameSession(MainActivity mainActivity) {
        super(mainActivity);
        setBoard(new Solitaire(mainActivity));
    }

    /**
     * For non-negative ids gives 0 to 12, the position within a run of 13.
     */
    public static int rankOf(int cardId) {
        return cardId % 13;
    }

    private void autoPlayNext(Move move) {
        Move bestMove;
        // After a stock-to-waste draw, if the best move (findMove(true, 12)) takes the waste card
        // to a foundation, it is played at once; after any other move nothing happens.
        if (move != null && Solitaire.isStockIndex(move.getSource()) && Solitaire.isWasteIndex(move.getTarget()) && (bestMove = this.board.findMove(true, 12)) != null && Solitaire.isWasteIndex(bestMove.getSource()) && Solitaire.isFoundationIndex(bestMove.getTarget())) {
            this.board.applyMove(bestMove, true, this.activity.feedbackManager);
        }
    }

    private boolean isAutoPlayEnabled() {
        // Auto-play runs when the autoMoves setting is on or phase is 1, but never while the
        // guided mode (board.active) runs.
        return (SaveManager.autoMoves || getPhase() == 1) && !this.board.active;
    }

    private boolean hasAutoMove() {
        return this.autoMoveReady;
    }

    /**
     * Ranks a move from 0 to 7. Foundation targets score 7, a stock draw scores 2 and a waste move
     * scores 3. A move that empties a face-up run scores 5 or 6 depending on protect and on
     * whether face-down cards remain. A move exposing a card that can go up a foundation scores 4.
     * Valid moves and ones that fit no case score 0.
     */
    public static int classifyMove(Board board, Move move, boolean protect) {
        // A null move falls through and scores 0.
        int rating = 0;
        if (move != null) {
            int source = move.getSource();
            Pile sourcePile = board.pointAt(source);
            // This test comes before every other case, so a move it flags scores 0 even when its
            // target is a foundation.
            if (board.isValidMove(move)) {
                rating = 0;
            } else if (Solitaire.isFoundationIndex(source)) {
                // When the move comes off a foundation, a pile of fewer than 3 cards scores 0.
                if (sourcePile.getCount() < 3) {
                    rating = 0;
                } else {
                    int topCard = sourcePile.getTopCard();
                    int minCount = -1;
                    int oppositeCount = 0;
                    for (int i = 7; i <= 10; i++) {
                        int count = board.pointAt(i).getCount();
                        if (count > 0 && Pile.isOppositeColor(topCard, board.pointAt(i).getTopCard())) {
                            oppositeCount++;
                            if (minCount < 0) {
                                minCount = count;
                            } else {
                                minCount = Math.min(count, minCount);
                            }
                        }
                        // Two opposite-colour foundations are enough. minCount then holds the
                        // smaller of their counts.
                        if (oppositeCount >= 2) {
                            break;
                        }
                    }
                    int lowerCount;
                    // Example: a source of 5 with opposite-colour piles of 3 and 2 gives
                    // lowerCount 2, and 5 > 3 scores 1. With fewer than two such piles lowerCount
                    // is 0, so any source of 3 or more scores 1.
                    if (oppositeCount < 2) {
                        lowerCount = 0;
                    } else {
                        lowerCount = minCount;
                    }
                    if (sourcePile.getCount() <= lowerCount + 1) {
                        rating = 0;
                    } else {
                        rating = 1;
                    }
                }
            } else if (Solitaire.isStockIndex(source)) {
                rating = 2;
            } else if (Solitaire.isFoundationIndex(move.getTarget())) {
                rating = 7;
            } else if (Solitaire.isWasteIndex(source)) {
                rating = 3;
            } else if (sourcePile.getCount() - move.getCount() == sourcePile.getFaceDownCount()) {
                if (sourcePile.getFaceDownCount() == 0) {
                    rating = (protect ? 1 : 0) + 5;
                } else {
                    rating = 5 + (!protect ? 1 : 0);
                }
            } else if (sourcePile.getCount() - move.getCount() > sourcePile.getFaceDownCount()) {
                // The card at index count - moved - 1 becomes the new top, and it scores 4 if
                // isSameSuitNext matches it to a top card on piles 7 to 10.
                int exposedCard = sourcePile.getCards()[(sourcePile.getCount() - move.getCount()) - 1];
                for (int i = 7; i <= 10; i++) {
                    if (Pile.isSameSuitNext(exposedCard, board.pointAt(i).getTopCard())) {
                        rating = 4;
                        break;
                    }
                }
            } else {
                rating = 0;
            }
        }
        return rating;
    }

    public synchronized void save(DataOutputStream dataOutputStream) throws IOException {
        // The state byte comes first and the board follows only for a non-zero state; load reads
        // in the same order, so the two methods must change together.
        dataOutputStream.writeByte(this.state);
        if (this.state != 0) {
            this.board.saveState(dataOutputStream);
        }
    }

    public void setPhase(int phase) {
        this.phase = phase;
        // Entering phase 1 arms an auto-move after a 500 ms pause.
        if (phase == 1) {
            scheduleNext(true, true, false);
        }
    }

    public void setWasPlaying(boolean playing) {
        // In guided mode, when play stops during state 1, the next step waits 300 ms if a column
        // is to be tapped, or 2000 ms if moves are to be undone.
        if (this.board.active && this.wasPlaying && !playing && this.state == 1) {
            this.delay = this.board.distanceToNext() >= 0 ? 300 : 2000;
        }
        // The no-moves toast fires only on a true-to-false edge in state 1, when the board reports
        // no change and isStuck.
        if (SaveManager.showNoMoves && this.wasPlaying && !playing && this.state == 1 && !this.board.isChanged() && this.board.isStuck()) {
            this.activity.showScreenWithMode(Command.SHOW_TOAST, R.string.no_moves_left);
        }
        this.wasPlaying = playing;
    }

    /**
     * armAutoMove arms the auto-move check for the next tick. With pause false there is no
     * pause. Otherwise shortPause picks a 100 ms pause over 500 ms.
     */
    public void scheduleNext(boolean armAutoMove, boolean pause, boolean shortPause) {
        if (pause) {
            this.delay = shortPause ? 100 : 500;
        } else {
            this.delay = 0;
        }
        this.autoMoveReady = armAutoMove;
    }

    public void setMoveGoal(int moveGoal) {
        this.moveGoal = moveGoal;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setScoreGoal(int scoreGoal) {
        this.scoreGoal = scoreGoal;
    }

    public void setTimeLimit(long timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setBoard(Solitaire solitaire) {
        this.board = solitaire;
    }

    public void setState(int state) {
        int previousState = this.state;
        this.state = state;
        // State 3 records the level as won before showing the game-over dialog. Entering 2 from
        // another state computes candidates and waits a second before tick steps through them.
        if (state == 3) {
            endLevel(true);
            this.activity.showScreen(Command.DIALOG_GAME_OVER);
        } else if (previousState != 2 && state == 2) {
            this.board.computeCandidates();
            this.delay = 1000;
        }
    }

    public boolean canAutoComplete() {
        // Offered only with auto-moves off and phase 0; isReadyForMove adds the conditions of
        // state 1 and a won board.
        return !SaveManager.autoMoves && getPhase() == 0 && isReadyForMove();
    }

    protected synchronized void resetGame() {
        this.board.startNewGame();
        markGameDirty();
    }

    public void startDealing() {
        setState(4);
        // A delay of 1 makes tick spend one frame counting down, and the next tick moves state 4
        // to 5.
        this.delay = 1;
    }

    /**
     * Stats are chosen after the flags are replaced, because pickStats reads those flags. When
     * recordLoss is true, the game in progress is first recorded as a loss.
     */
    public synchronized void startLevel(boolean recordLoss) {
        if (recordLoss) {
            endLevel(false);
        }
        getBoard().settings = new Flags(SaveManager.rules);
        this.levelStats = pickStats();
        GameStatistics.setActiveSlot(this.activity, this.levelStats);
        // gamesPlayed is counted at the start, so an unfinished game still counts; endLevel later
        // raises it to at least gamesWon.
        this.levelStats.gamesPlayed++;
        this.statsRecorded = false;
        getBoard().setChanged(false);
        // Disarming the auto-move and zeroing the delay before the reset keeps an earlier armed
        // check from firing on the new deal.
        scheduleNext(false, false, false);
        resetGame();
        setPhase(0);
        this.activity.logEvent("level_start", "level", this.levelStats.gamesPlayed);
        if (getBoard().active) {
            this.activity.logEvent("tutorial_begin");
        }
        startDealing();
        // The save is marked changed both before and after the cloud nonce rotation.
        this.activity.saveManager.markChanged();
        this.activity.cloudSaveManager.rotateNonce(true);
        this.activity.saveManager.markChanged();
    }

    public synchronized void playColumn(int pileIndex) {
        if (this.stuck) {
            return;
        }
        // Gap since the previous call. Only a gap above 1000 ms lets a single non-stock move be
        // followed by a pause.
        long sinceLastTap = Math.abs(System.currentTimeMillis() - this.lastMoveTime);
        this.lastMoveTime = System.currentTimeMillis();
        Pile pile = this.board.pointAt(pileIndex);
        if (pile != null) {
            if (!pile.canAct(getBoard())) {
                return;
            }
            if (isAutoPlayEnabled()) {
                // Auto-moves are applied until findMove returns none or returns one that
                // isValidMove flags. If the board had no moves before this tap and the tapped pile
                // was a source, the tap counts as used and nothing more is played.
                boolean noMovesYet = getBoard().moveCount() == 0;
                boolean tappedPileMoved = false;
                while (true) {
                    Move autoMove = this.board.findMove(true, -1);
                    if (autoMove == null || this.board.isValidMove(autoMove)) {
                        break;
                    }
                    this.board.applyMove(autoMove, true, this.activity.feedbackManager);
                    if (pileIndex == autoMove.getSource()) {
                        tappedPileMoved = true;
                    }
                }
                if (noMovesYet && tappedPileMoved) {
                    return;
                }
            }
            // An auto-move above may have set stuck, and then the tap stops here.
            if (this.stuck) {
                return;
            }
            // Legal moves are rebuilt from the current piles, after any auto-moves above.
            pile.addLegalMoves(this.board.getPoints());
            MoveList moves = pile.getMoves();
            int size = moves.getSize();
            if (size > 0) {
                if (size == 1) {
                    Move move = moves.get(0);
                    if (!this.board.isValidMove(move)) {
                        this.board.applyMove(move, true, this.activity.feedbackManager);
                        // Tapping pile 11 in a non-Vegas game that is neither stuck nor won shows
                        // a note that matches the draw count.
                        if (SaveManager.showNoMoves && pileIndex == 11 && !this.board.isStuck() && !this.board.settings.vegas && !this.board.isGameWon()) {
                            this.activity.showScreenWithMode(Command.SHOW_TOAST, this.board.getDrawCount() == 1 ? R.string.note_draw_one : R.string.note_deal_three);
                        }
                        if (isAutoPlayEnabled()) {
                            autoPlayNext(move);
                        }
                        // The move is followed by a pause only when it did not come from the stock
                        // and the taps were over a second apart; that pause is the short 100 ms
                        // one.
                        scheduleNext(true, !Solitaire.isStockIndex(move.getSource()) && sinceLastTap > 1000, true);
                    }
                    return;
                }
                // Several moves: a foundation move wins, else one that clears the face-up run or frees a card
                Move foundationMove = moves.get(0);
                Move fallback = null;
                Move chosen = null;
                Move largestRun = null;
                Move smallestRun = null;
                int i = 0;
                while (true) {
                    if (i >= size) {
                        fallback = smallestRun;
                        break;
                    }
                    Move candidate = moves.get(i);
                    // A foundation target ends the scan, and fallback stays null, so
                    // foundationMove is what gets played below.
                    if (Solitaire.isFoundationIndex(candidate.getTarget())) {
                        largestRun = null;
                        foundationMove = candidate;
                        break;
                    }
                    // The first move whose new top card isSameSuitNext matches a top card on piles
                    // 7 to 10 is remembered as chosen.
                    if (chosen == null && pile.getCount() - candidate.getCount() > pile.getFaceDownCount()) {
                        int exposedCard = pile.getCards()[(pile.getCount() - candidate.getCount()) - 1];
                        for (int j = 7; j <= 10; j++) {
                            if (Pile.isSameSuitNext(exposedCard, this.board.pointAt(j).getTopCard())) {
                                chosen = candidate;
                                break;
                            }
                        }
                    }
                    // largestRun is the biggest move that isValidMove does not flag. smallestRun
                    // is the smallest move of all and becomes the fallback.
                    if (largestRun == null ? !this.board.isValidMove(candidate) : largestRun.getCount() < candidate.getCount() && !this.board.isValidMove(candidate)) {
                        largestRun = candidate;
                    }
                    if (smallestRun == null || smallestRun.getCount() > candidate.getCount()) {
                        smallestRun = candidate;
                    }
                    i++;
                }
                if (fallback != null) {
                    if (largestRun == null) {
                        if (chosen == null) {
                            chosen = fallback;
                        }
                    } else {
                        Pile largestSource = this.board.pointAt(largestRun.getSource());
                        // Example: 2 face-down and 3 face-up cards with moves of 1 and 3 cards.
                        // The 3-card move clears the face-up run over face-down cards, so it beats
                        // a remembered move; with no face-down cards left it wins only if nothing
                        // was remembered.
                        if (largestRun.getCount() == largestSource.getCount() - largestSource.getFaceDownCount()) {
                            if (largestSource.getFaceDownCount() != 0 || chosen == null) {
                                chosen = largestRun;
                            }
                        } else if (chosen == null) {
                            chosen = fallback;
                        }
                    }
                } else {
                    chosen = foundationMove;
                }
                // The chosen move is checked again before it is applied; if isValidMove flags it,
                // the tap does nothing.
                if (!this.board.isValidMove(chosen)) {
                    this.board.applyMove(chosen, true, this.activity.feedbackManager);
                    scheduleNext(true, true, false);
                }
            }
        }
    }

    public synchronized boolean tick(int frameMillis) {
        if (!(this.state == 3 || this.state == 4 || this.state == 5)) {
            // Time is added only outside states 3, 4 and 5, and only for gaps of 1 to 999 ms, so a
            // long stall between frames adds nothing.
            long sinceLastTick = System.currentTimeMillis() - this.lastTickTime;
            if (sinceLastTick > 0 && sinceLastTick < 1000) {
                getBoard().addElapsed(sinceLastTick);
                // The game in progress changes while it runs (its time, and every move made
                // meanwhile), so the next pause writes it.
                this.activity.saveManager.markChanged();
            }
        }
        this.lastTickTime = System.currentTimeMillis();
        if (this.delay > 0) {
            // frameMillis is the frame time in ms. The delay may go negative, and any value at or
            // below zero lets the next tick act.
            this.delay -= frameMillis;
            // Every path in tick returns false.
            return false;
        }
        if (this.state != 1) {
            if (this.state != 2) {
                if (this.state != 4) {
                    // State 5 waits until play stops, then enters 1 with an auto-move armed after
                    // 500 ms.
                    if (this.state == 5 && !isWasPlaying()) {
                        setState(1);
                        scheduleNext(true, true, false);
                    }
                } else {
                    // Leaving state 4 holds state 5 for at least 50 ms.
                    setState(5);
                    this.delay = 50;
                }
            } else if (this.board.nextCandidate()) {
                this.delay = 1000;
            } else {
                setState(1);
            }
        } else if (this.stuck) {
            // stuck is cleared before state 3, so the flag does not carry into the game-over
            // handling.
            this.stuck = false;
            setState(3);
        } else if (this.board.active) {
            if (isWasPlaying()) {
                return false;
            }
            // distanceToNext gives either a pile index to tap or minus the number of moves to
            // undo.
            int distance = this.board.distanceToNext();
            if (distance < 0) {
                this.delay = 1000;
                for (int i = 0; i < (-distance); i++) {
                    this.board.undoLastMove();
                }
                findGameFragment().needsRedraw = true;
            } else {
                playColumn(distance);
            }
            return false;
        } else if (hasAutoMove()) {
            // The armed check is used up here, and only an applied auto-move or another caller
            // arms it again.
            scheduleNext(false, false, false);
            Move autoMove = this.board.findMove(true, -1);
            if (autoMove != null) {
                if (isAutoPlayEnabled()) {
                    this.board.applyMove(autoMove, true, this.activity.feedbackManager);
                    autoPlayNext(autoMove);
                    scheduleNext(true, true, true);
                }
            } else if (this.board.isFoundationsOnly()) {
                // With no auto-move and only foundations left, stuck blocks input and the tick
                // after 50 ms moves to state 3.
                this.stuck = true;
                this.delay = 50;
            }
            if (canAutoComplete() && this.activity != null) {
                this.activity.showScreen(Command.DIALOG_ASK_AUTOCOMPLETE);
            }
        }
        return false;
    }

    public synchronized void advanceGuide() {
        if (this.board.active) {
            int next = this.board.distanceToNext();
            // Plays every column the guide still expects before the step is advanced.
            while (next >= 0) {
                playColumn(next);
                next = this.board.distanceToNext();
            }
            this.delay = 1000;
            this.board.advanceStep();
            // When the guide ends, the delay is dropped so normal play resumes on the next tick.
            if (!this.board.active) {
                this.delay = 0;
                this.activity.logEvent("tutorial_complete");
            }
            findGameFragment().needsRedraw = true;
        }
    }

    public synchronized void retreatGuide() {
        if (this.board.active) {
            this.board.retreatStep();
            int distanceToNext = this.board.distanceToNext();
            // Stepping back may call for undoing moves, and a negative distance gives how many.
            if (distanceToNext < 0) {
                this.delay = 1000;
                for (int i = 0; i < (-distanceToNext); i++) {
                    this.board.undoLastMove();
                }
                findGameFragment().needsRedraw = true;
            }
        }
    }

    public boolean isGameOver() {
        return this.state == 3;
    }

    protected void endLevel(boolean won) {
        int cumulative;
        // Repeated calls for the same level record nothing further until startLevel or replayDeal
        // clears the flag.
        if (!this.statsRecorded) {
            this.statsRecorded = true;
            // The slot is chosen again from the current settings instead of reusing levelStats.
            this.levelStats = pickStats();
            if (won) {
                this.levelStats.gamesWon++;
            }
            int gameScore = getBoard().totalScore(isDrawOne());
            // Vegas scores also add to the running total for the current draw mode, and the larger
            // running total is kept as bestCumulative.
            if (getBoard().settings.vegas) {
                if (isDrawOne()) {
                    SaveManager.vegasTotalDrawOne += gameScore;
                } else {
                    SaveManager.vegasTotalDrawThree += gameScore;
                }
                if (isDrawOne()) {
                    cumulative = SaveManager.vegasTotalDrawOne;
                } else {
                    cumulative = SaveManager.vegasTotalDrawThree;
                }
                this.levelStats.bestCumulative = Math.max(this.levelStats.bestCumulative, cumulative);
                this.levelStats.bestAnyScore = Math.max(this.levelStats.bestAnyScore, gameScore);
            }
            this.levelStats.totalScore += gameScore;
            // The bests are copied before this game updates them, so buildStatsText compares
            // against the previous records.
            setScore(this.levelStats.bestWonScore);
            setTimeLimit(this.levelStats.bestTime);
            setMoveGoal(this.levelStats.fewestMoves);
            setScoreGoal(this.levelStats.bestStreak);
            long elapsed = getBoard().getElapsed();
            int moveCount = getBoard().moveCount();
            this.levelStats.totalMoves += moveCount;
            this.levelStats.totalTime += elapsed;
            this.levelStats.totalUndos += getBoard().countCheckers();
            if (won) {
                this.levelStats.bestWonScore = Math.max(this.levelStats.bestWonScore, gameScore);
                // A bestTime or fewestMoves of 0 or less counts as unset and is replaced outright.
                if (this.levelStats.bestTime <= 0) {
                    this.levelStats.bestTime = elapsed;
                } else {
                    this.levelStats.bestTime = Math.min(this.levelStats.bestTime, elapsed);
                }
                if (this.levelStats.fewestMoves <= 0) {
                    this.levelStats.fewestMoves = moveCount;
                } else {
                    this.levelStats.fewestMoves = Math.min(this.levelStats.fewestMoves, moveCount);
                }
                this.levelStats.winningMoveTotal += moveCount;
                this.levelStats.winningScoreTotal += gameScore;
                this.levelStats.winningTimeTotal += elapsed;
            }
            this.levelStats.recordStreak(won);
            // Keeps gamesPlayed from falling below gamesWon.
            if (this.levelStats.gamesPlayed < this.levelStats.gamesWon) {
                this.levelStats.gamesPlayed = this.levelStats.gamesWon;
            }
            if (findGameFragment() != null) {
                this.activity.analytics.setUserProperty("screen_orientation", findGameFragment().isPortrait() ? "vertical" : "horizontal");
            }
            // Rounds the shorter screen side to the nearest 120: 1080 stays 1080, and 1000 becomes
            // 960.
            this.activity.analytics.setUserProperty("screen_min_side", String.valueOf(((Math.min(ScreenFragment.screenWidth, ScreenFragment.screenHeight) + 60) / 120) * 120));
            int[] thresholds = {3, 10, 30, 100};
            int reached = 0;
            // Counts the games in all four statistics slots and reports the largest threshold
            // reached: 45 games reports 30, and fewer than 3 reports nothing.
            while (reached < 4 && thresholds[reached] <= this.activity.standardDrawOneStats.gamesPlayed + this.activity.standardDrawThreeStats.gamesPlayed + this.activity.vegasDrawOneStats.gamesPlayed + this.activity.vegasDrawThreeStats.gamesPlayed) {
                reached++;
            }
            if (reached > 0) {
                this.activity.analytics.setUserProperty("games_started", String.valueOf(thresholds[reached - 1]));
            }
            this.activity.analytics.setUserProperty("rules", (this.board.settings.vegas ? "Vegas " : "") + (this.board.settings.drawThree ? "3 cards" : "1 card"));
            this.activity.analytics.setUserProperty("vegas_cumulative", SaveManager.vegasCumulative ? "on" : "off");
            this.activity.analytics.setUserProperty("cards_style", String.valueOf(SaveManager.cardFace));
            int colorIndex = ColorSwatchAdapter.colors.length - 1;
            // Searches for the index of the background colour in the swatch list, leaving -1 when
            // it is absent; a negative colour is reported as a photo.
            while (colorIndex >= 0 && ColorSwatchAdapter.colors[colorIndex] != SaveManager.backgroundColor) {
                colorIndex--;
            }
            this.activity.analytics.setUserProperty("background", SaveManager.backgroundColor < 0 ? "photo" : String.valueOf(colorIndex));
            this.activity.analytics.setUserProperty("cards_back", SaveManager.cardBack != 12 ? String.valueOf(SaveManager.cardBack) : "photo");
            this.activity.analytics.setUserProperty("status_bar", SaveManager.showStatusBar ? "show" : "hide");
            this.activity.analytics.setUserProperty("navigation_bar", SaveManager.showNavigationBar ? "show" : "hide");
            this.activity.analytics.setUserProperty("show_no_moves", SaveManager.showNoMoves ? "on" : "off");
            this.activity.analytics.setUserProperty("show_score", SaveManager.showScore ? "on" : "off");
            this.activity.analytics.setUserProperty("show_moves", SaveManager.showMoves ? "on" : "off");
            this.activity.analytics.setUserProperty("show_timer", SaveManager.showTime ? "on" : "off");
            this.activity.logEvent("level_end", "won", won ? "yes" : "no", "level", this.levelStats.gamesPlayed, "moves", getBoard().moveCount(), "score", gameScore, "time", elapsed / 1000);
        }
    }

    /**
     * cardIndex caps how many cards may be moved. A sliding pile never moves fewer than its
     * face-up run, and a negative target does nothing.
     */
    public synchronized void moveCards(int source, int cardIndex, int target) {
        if (target >= 0) {
            if (!this.stuck) {
                Pile pile = this.board.pointAt(source);
                if (pile != null) {
                    int minCount = pile instanceof SlidingPoint ? pile.getCount() - pile.getFaceDownCount() : 0;
                    // A pile of 6 with cardIndex 2 allows up to 4 cards; on a sliding pile with 5
                    // face-up cards the cap is at least 5.
                    int maxCount = Math.max(pile.getCount() - cardIndex, minCount);
                    pile.addLegalMoves(this.board.getPoints());
                    MoveList moves = pile.getMoves();
                    int size = moves.getSize();
                    if (size > 0) {
                        int i = 0;
                        while (true) {
                            if (i >= size) {
                                break;
                            }
                            Move move = moves.get(i);
                            // Only the first move that matches source, target and the cap is
                            // applied; if none matches, nothing happens.
                            if (move.getSource() == source && move.getTarget() == target && move.getCount() <= maxCount) {
                                this.board.applyMove(move, true, this.activity.feedbackManager);
                                scheduleNext(true, true, false);
                                break;
                            }
                            i++;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        }
    }

    public synchronized boolean isReadyForMove() {
        // True only in state 1 with a won board, which canAutoComplete relies on.
        return this.state == 1 && this.board.isGameWon();
    }

    public String buildStatsText() {
        StringBuffer stringBuffer = new StringBuffer();
        int moveCount = getBoard().moveCount();
        stringBuffer.append(this.activity.getString(R.string.game_over_title));
        stringBuffer.append("\n\n");
        stringBuffer.append(String.format(getString(R.string.moves_format), new Object[]{Integer.valueOf(moveCount)}));
        // A moves goal of 0 or less counts as no record yet, so any count is flagged as new, while
        // the score below must beat the old best strictly.
        if (getMoveGoal() <= 0 || moveCount < getMoveGoal()) {
            stringBuffer.append(" ");
            stringBuffer.append(getString(R.string.new_record));
        }
        stringBuffer.append("\n");
        int totalScore = getBoard().totalScore(isDrawOne());
        boolean newBestScore = totalScore > getScore();
        long elapsed = getBoard().getElapsed();
        boolean newBestTime = getTimeLimit() <= 0 || elapsed < getTimeLimit();
        stringBuffer.append(String.format(getString(R.string.score_format), new Object[]{Integer.valueOf(totalScore)}));
        if (newBestScore) {
            stringBuffer.append(" ");
            stringBuffer.append(getString(R.string.new_record));
        }
        stringBuffer.append("\n");
        // The formatted time is put in place of the %1$d placeholder as text, not through
        // String.format.
        stringBuffer.append(ScreenFragment.replaceAll(getString(R.string.time_format), "%1$d", Board.formatTime(elapsed)));
        if (newBestTime) {
            stringBuffer.append(" ");
            stringBuffer.append(getString(R.string.new_record));
        }
        if (this.levelStats != null) {
            stringBuffer.append("\n");
            stringBuffer.append(String.format(getString(R.string.game_over_best), new Object[]{Integer.valueOf(this.levelStats.currentStreak)}));
            // The current streak is compared with bestStreak as it was copied in endLevel.
            if (this.levelStats.currentStreak > getScoreGoal()) {
                stringBuffer.append(" ");
                stringBuffer.append(getString(R.string.new_record));
            }
        }
        stringBuffer.append("\n\n");
        stringBuffer.append(this.activity.getString(R.string.play_again));
        stringBuffer.append("\n\n");
        return stringBuffer.toString();
    }

    public int getPhase() {
        return this.phase;
    }

    public GameStatistics pickStats() {
        Flags flags = this.board.settings;
        // Picks one of four slots: Vegas or standard, combined with draw three or draw one.
        return flags.vegas ? flags.drawThree ? this.activity.vegasDrawThreeStats : this.activity.vegasDrawOneStats : flags.drawThree ? this.activity.standardDrawThreeStats : this.activity.standardDrawOneStats;
    }

    public int getMoveGoal() {
        return this.moveGoal;
    }

    public int getScore() {
        return this.score;
    }

    public int getScoreGoal() {
        return this.scoreGoal;
    }

    public long getTimeLimit() {
        return this.timeLimit;
    }

    public Solitaire getBoard() {
        return this.board;
    }

    public boolean isActive() {
        int i = this.state;
        // Any state except 0 and 3 counts as active.
        return i != 0 && i != 3;
    }

    public boolean isWasPlaying() {
        return this.wasPlaying;
    }

    public boolean isDrawOne() {
        // Draw counts of 0 and 1 both count as draw-one.
        return this.board.getDrawCount() <= 1;
    }

    public synchronized void load(DataInputStream dataInputStream) throws Exception {
        // Mirrors save. A non-zero state builds a fresh board before reading into it, and the
        // statistics slot follows the loaded settings.
        this.state = dataInputStream.readByte();
        if (this.state != 0) {
            setBoard(new Solitaire(this.activity));
            this.board.loadState(dataInputStream);
            this.levelStats = pickStats();
        }
    }

    public synchronized void autoTurnStock() {
        // An auto-move is armed after 100 ms only when the waste can be recycled and the automatic
        // draw succeeds.
        if (getBoard().canRecycleWaste() && getBoard().tryAutoDraw()) {
            scheduleNext(true, true, true);
        }
    }

    public synchronized void undoMove() {
        // Undo is ignored while stuck is set.
        if (!this.stuck) {
            this.board.undoLastMove();
        }
    }

    public synchronized void replayDeal() {
        // Restarts the same deal. Stats are chosen again and may be recorded once more, but
        // gamesPlayed is not incremented here, unlike in startLevel.
        this.levelStats = pickStats();
        GameStatistics.setActiveSlot(this.activity, this.levelStats);
        this.statsRecorded = false;
        int moveCount = getBoard().moveCount();
        // moveCount is read once, so exactly that many undoMove calls are made.
        for (int i = 0; i < moveCount; i++) {
            undoMove();
        }
        scheduleNext(false, false, false);
        getBoard().setChanged(false);
        getBoard().setElapsed(0L);
        setPhase(0);
        // State is set straight to 5, bypassing setState, so tick moves to state 1 once play
        // stops.
        this.state = 5;
    }
}
