package app.game;

import app.solitaire.game.Board;
import app.solitaire.game.Move;
import app.solitaire.game.MoveList;
import app.solitaire.game.Pile;
import app.solitaire.game.SlidingPoint;
import app.solitaire.game.Solitaire;
import app.solitaire.ui.ArrayStreams;
import app.solitaire.ui.Command;
import app.solitaire.ui.StatsRowBuilder;

import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.utils.ColorSwatchAdapter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Drives one solitaire game through numbered states: 0 none, 1 playing, 2 candidates being dealt,
 * 3 over, 4 and 5 dealing. The per-frame tick runs the timed work and counts delay down before
 * anything else happens.
 */
public class GameSession extends StatsRowBuilder {
    public int delay;
    public int state;
    public GameStatistics levelStats;
    protected boolean statsRecorded;
    private int score;
    private long timeLimit;
    private int moveGoal;
    private int scoreGoal;
    private Solitaire board;
    private boolean wasPlaying;
    private boolean autoMoveReady;
    private long lastMoveTime;
    private boolean stuck;
    private int phase;
    private long lastTickTime;

    public GameSession(MainActivity mainActivity) {
        super(mainActivity);
        setBoard(new Solitaire(mainActivity));
    }

    /**
     * Card ids are laid out 13 to a suit, so the remainder is the rank within the suit: id 27
     * gives 27 % 13 = 1.
     */
    public static int rankOf(int i) {
        return i % 13;
    }

    /**
     * Runs only after a stock-to-waste move. It plays the card just drawn straight to a
     * foundation, if the best move found then goes from waste to foundation.
     */
    private void autoPlayNext(Move move) {
        Move bestMove;
        if (move != null && Solitaire.isStockIndex(move.getSource()) && Solitaire.isWasteIndex(move.getTarget()) && (bestMove = this.board.findMove(true, 12)) != null && Solitaire.isWasteIndex(bestMove.getSource()) && Solitaire.isFoundationIndex(bestMove.getTarget())) {
            this.board.applyMove(bestMove, true, this.activity.feedbackManager);
        }
    }

    private boolean isAutoPlayEnabled() {
        return (SaveManager.confirmMoves || getPhase() == 1) && !this.board.active;
    }

    private boolean hasAutoMove() {
        return this.autoMoveReady;
    }

    /**
     * Ranks a move from 0 to 7. Foundation targets score 7, a stock draw scores 2 and a waste move
     * scores 3. A move that empties a face-up run scores 5 or 6 depending on z and on whether
     * face-down cards remain. A move exposing a card that can go up a foundation scores 4. Valid
     * moves and ones that fit no case score 0.
     */
    public static int classifyMove(Board board2, Move move, boolean z) {
        int i = 0;
        if (move != null) {
            int source = move.getSource();
            Pile pointAt = board2.pointAt(source);
            if (board2.isValidMove(move)) {
                i = 0;
            } else if (Solitaire.isFoundationIndex(source)) {
                // Taking a card back off a foundation is only rated 1 when the foundation holds at
                // least three cards.
                if (pointAt.getCount() < 3) {
                    i = 0;
                } else {
                    int topCard = pointAt.getTopCard();
                    int i3 = -1;
                    int i2 = 0;
                    // Indices 7 to 10 are scanned as the four foundation piles.
                    for (int i5 = 7; i5 <= 10; i5++) {
                        int count = board2.pointAt(i5).getCount();
                        if (count > 0 && Pile.isOppositeColor(topCard, board2.pointAt(i5).getTopCard())) {
                            i2++;
                            if (i3 < 0) {
                                i3 = count;
                            } else {
                                i3 = Math.min(count, i3);
                            }
                        }
                        // Two opposite-colour foundations are enough. i3 then holds the smaller of
                        // their counts.
                        if (i2 >= 2) {
                            break;
                        }
                    }
                    int i4;
                    if (i2 < 2) {
                        i4 = 0;
                    } else {
                        i4 = i3;
                    }
                    // The foundation must be more than one card ahead of the lower of those two
                    // piles. With counts 4 and 6 and this pile at 5, 5 <= 4 + 1 gives 0.
                    if (pointAt.getCount() <= i4 + 1) {
                        i = 0;
                    } else {
                        i = 1;
                    }
                }
            } else if (Solitaire.isStockIndex(source)) {
                i = 2;
            } else if (Solitaire.isFoundationIndex(move.getTarget())) {
                i = 7;
            } else if (Solitaire.isWasteIndex(source)) {
                i = 3;
            } else if (pointAt.getCount() - move.getCount() == pointAt.getFaceDownCount()) {
                if (pointAt.getFaceDownCount() == 0) {
                    i = (z ? 1 : 0) + 5;
                } else {
                    i = 5 + (!z ? 1 : 0);
                }
            } else if (pointAt.getCount() - move.getCount() > pointAt.getFaceDownCount()) {
                // This is the card that becomes the top of the pile once the run is lifted off.
                int i6 = pointAt.getCards()[(pointAt.getCount() - move.getCount()) - 1];
                for (int i7 = 7; i7 <= 10; i7++) {
                    if (Pile.isSameSuitNext(i6, board2.pointAt(i7).getTopCard())) {
                        i = 4;
                        break;
                    }
                }
            } else {
                i = 0;
            }
        }
        return i;
    }

    /**
     * Only the state byte is written for state 0. load() reads the board back only when the byte
     * is non-zero, so both sides must keep that rule.
     */
    public synchronized void save(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeByte(this.state);
        if (this.state != 0) {
            this.board.saveState(dataOutputStream);
        }
    }

    public void setPhase(int i) {
        this.phase = i;
        if (i == 1) {
            scheduleNext(true, true, false);
        }
    }

    public void setWasPlaying(boolean z) {
        Board board2 = this.board;
        if (board2.active && this.wasPlaying && !z && this.state == 1) {
            // In a guided board, a short pause follows when a next step exists (distanceToNext >=
            // 0). Otherwise the pause is two seconds, which gives undo steps time to show.
            this.delay = board2.distanceToNext() >= 0 ? 300 : 2000;
        }
        // Shows the stuck hint only on the edge from playing to not playing, and only when the
        // board is unchanged and stuck.
        if (SaveManager.hintsOn && this.wasPlaying && !z && this.state == 1 && !this.board.isChanged() && this.board.isStuck()) {
            this.activity.showScreenWithMode(Command.SHOW_TOAST, 2131755080);
        }
        this.wasPlaying = z;
    }

    /**
     * z arms the auto-move check for the next tick. With z2 false there is no pause. Otherwise z3
     * picks a 100 ms pause over 500 ms.
     */
    public void scheduleNext(boolean z, boolean z2, boolean z3) {
        if (z2) {
            this.delay = z3 ? 100 : 500;
        } else {
            this.delay = 0;
        }
        this.autoMoveReady = z;
    }

    public void setMoveGoal(int i) {
        this.moveGoal = i;
    }

    public void setScore(int i) {
        this.score = i;
    }

    public void setScoreGoal(int i) {
        this.scoreGoal = i;
    }

    public void setTimeLimit(long j) {
        this.timeLimit = j;
    }

    public void setBoard(Solitaire solitaire) {
        this.board = solitaire;
    }

    public void setState(int i) {
        int i2 = this.state;
        this.state = i;
        // Entering state 3 records the result as a win before the game-over dialog opens.
        if (i == 3) {
            endLevel(true);
            this.activity.showScreen(Command.DIALOG_GAME_OVER);
        } else if (i2 != 2 && i == 2) {
            this.board.computeCandidates();
            this.delay = 1000;
        }
    }

    public boolean canAutoComplete() {
        return !SaveManager.confirmMoves && getPhase() == 0 && isReadyForMove();
    }

    protected synchronized void resetGame() {
        this.board.startNewGame();
        markGameDirty();
    }

    public void startDealing() {
        setState(4);
        this.delay = 1;
    }

    /**
     * Stats are chosen after the flags are replaced, because pickStats reads those flags. When z
     * is true, the game in progress is first recorded as a loss.
     */
    public synchronized void startLevel(boolean z) {
        if (z) {
            endLevel(false);
        }
        getBoard().settings = new Flags(SaveManager.stats);
        this.levelStats = pickStats();
        GameStatistics.setActiveSlot(this.activity, this.levelStats);
        GameStatistics gameStatistics = this.levelStats;
        // The game counts as played as soon as it starts. endLevel later keeps gamesPlayed at or
        // above gamesWon.
        gameStatistics.gamesPlayed++;
        this.statsRecorded = false;
        getBoard().setChanged(false);
        scheduleNext(false, false, false);
        resetGame();
        setPhase(0);
        this.activity.logEvent("level_start", "level", this.levelStats.gamesPlayed);
        if (getBoard().active) {
            this.activity.logEvent("tutorial_begin");
        }
        startDealing();
        this.activity.sessionManager.markChanged();
        this.activity.tutorialManager.rotateNonce(true);
        this.activity.sessionManager.markChanged();
    }

    public synchronized void playColumn(int i) {
        if (this.stuck) {
            return;
        }
        // Time since the previous tap. Later it decides whether a single move earns the auto-move
        // pause.
        long abs = Math.abs(System.currentTimeMillis() - this.lastMoveTime);
        this.lastMoveTime = System.currentTimeMillis();
        Pile pointAt = this.board.pointAt(i);
        if (pointAt != null) {
            if (!pointAt.canAct(getBoard())) {
                return;
            }
            boolean z = false;
            if (isAutoPlayEnabled()) {
                // When the board had no moves yet and auto-play drew from the tapped pile, the tap
                // counts as used and no further move is made.
                boolean z1 = getBoard().moveCount() == 0;
                boolean z2 = false;
                // Applies auto moves until none is left or until findMove returns one that
                // isValidMove flags.
                while (true) {
                    Move findMove = this.board.findMove(true, -1);
                    if (findMove == null || this.board.isValidMove(findMove)) {
                        break;
                    }
                    this.board.applyMove(findMove, true, this.activity.feedbackManager);
                    if (i == findMove.getSource()) {
                        z2 = true;
                    }
                }
                if (z1 && z2) {
                    return;
                }
            }
            if (this.stuck) {
                return;
            }
            pointAt.addLegalMoves(this.board.getPoints());
            MoveList moves = pointAt.getMoves();
            int size = moves.getSize();
            if (size > 0) {
                if (size == 1) {
                    Move move = moves.get(0);
                    if (!this.board.isValidMove(move)) {
                        this.board.applyMove(move, true, this.activity.feedbackManager);
                        if (SaveManager.hintsOn && i == 11 && !this.board.isStuck() && !this.board.settings.visible && !this.board.isGameWon()) {
                            this.activity.showScreenWithMode(Command.SHOW_TOAST, this.board.getDrawCount() == 1 ? 2131755082 : 2131755081);
                        }
                        if (isAutoPlayEnabled()) {
                            autoPlayNext(move);
                        }
                        // A slow tap (over one second) on a pile other than the stock gets a short
                        // pause before the next auto move. Otherwise there is no pause.
                        scheduleNext(true, !Solitaire.isStockIndex(move.getSource()) && abs > 1000 ? true : z, true);
                    }
                    return;
                }
                // Several moves: a foundation move wins, else one that clears the face-up run or frees a card
                Move move2 = moves.get(0);
                Move move = null;
                Move move3 = null;
                Move move4 = null;
                Move move5 = null;
                int i2 = 0;
                while (true) {
                    if (i2 >= size) {
                        move = move5;
                        break;
                    }
                    Move move6 = moves.get(i2);
                    if (Solitaire.isFoundationIndex(move6.getTarget())) {
                        move4 = null;
                        move2 = move6;
                        break;
                    }
                    // Keeps the first move that exposes a card which can go onto its same-suit
                    // foundation.
                    if (move3 == null && pointAt.getCount() - move6.getCount() > pointAt.getFaceDownCount()) {
                        int i3 = pointAt.getCards()[(pointAt.getCount() - move6.getCount()) - 1];
                        for (int i4 = 7; i4 <= 10; i4++) {
                            if (Pile.isSameSuitNext(i3, this.board.pointAt(i4).getTopCard())) {
                                move3 = move6;
                                break;
                            }
                        }
                    }
                    // Keeps the largest run that isValidMove does not flag.
                    if (move4 == null ? !this.board.isValidMove(move6) : move4.getCount() < move6.getCount() && !this.board.isValidMove(move6)) {
                        move4 = move6;
                    }
                    // Keeps the smallest run, used as the fallback choice.
                    if (move5 == null || move5.getCount() > move6.getCount()) {
                        move5 = move6;
                    }
                    i2++;
                }
                if (move != null) {
                    if (move4 == null) {
                        if (move3 == null) {
                            move3 = move;
                        }
                    } else {
                        Pile pointAt2 = this.board.pointAt(move4.getSource());
                        // The largest run takes precedence when it lifts every face-up card. If no
                        // cards are face down, it does so only when no exposing move was found.
                        if (move4.getCount() == pointAt2.getCount() - pointAt2.getFaceDownCount()) {
                            if (pointAt2.getFaceDownCount() != 0 || move3 == null) {
                                move3 = move4;
                            }
                        } else if (move3 == null) {
                            move3 = move;
                        }
                    }
                } else {
                    move3 = move2;
                }
                if (!this.board.isValidMove(move3)) {
                    this.board.applyMove(move3, true, this.activity.feedbackManager);
                    scheduleNext(true, true, false);
                }
            }
        }
    }

    /**
     * Elapsed time only grows by gaps under one second, so pauses and clock jumps are not counted.
     * States 3 to 5 never add time.
     */
    public synchronized boolean tick(int i) {
        int i3 = this.state;
        if (!(i3 == 3 || i3 == 4 || i3 == 5)) {
            long currentTimeMillis = System.currentTimeMillis() - this.lastTickTime;
            if (currentTimeMillis > 0 && currentTimeMillis < 1000) {
                getBoard().addElapsed(currentTimeMillis);
                // The game in progress changes while it runs (its time, and every move made
                // meanwhile), so the next pause writes it.
                this.activity.sessionManager.markChanged();
            }
        }
        this.lastTickTime = System.currentTimeMillis();
        int i4 = this.delay;
        if (i4 > 0) {
            // i is the frame time in ms. The delay may go negative, and any value at or below zero
            // lets the next tick act.
            this.delay = i4 - i;
            return false;
        }
        int i5 = this.state;
        if (i5 != 1) {
            if (i5 != 2) {
                if (i5 != 4) {
                    // A fresh deal only switches to playing once the player is not mid-gesture.
                    if (i5 == 5 && !isWasPlaying()) {
                        setState(1);
                        scheduleNext(true, true, false);
                    }
                } else {
                    setState(5);
                    this.delay = 50;
                }
            } else if (this.board.nextCandidate()) {
                this.delay = 1000;
            } else {
                setState(1);
            }
        } else if (this.stuck) {
            // A stuck flag set on an earlier tick ends the game on the next tick, after its 50 ms
            // pause.
            this.stuck = false;
            setState(3);
        } else if (this.board.active) {
            if (isWasPlaying()) {
                return false;
            }
            int i2 = this.board.distanceToNext();
            // A negative distance means the board is ahead of the guided script, so that many
            // moves are undone.
            if (i2 < 0) {
                this.delay = 1000;
                for (int i6 = 0; i6 < (-i2); i6++) {
                    this.board.undoLastMove();
                }
                findGameFragment().needsRedraw = true;
            } else {
                playColumn(i2);
            }
            return false;
        } else if (hasAutoMove()) {
            scheduleNext(false, false, false);
            Move findMove = this.board.findMove(true, -1);
            if (findMove != null) {
                if (isAutoPlayEnabled()) {
                    this.board.applyMove(findMove, true, this.activity.feedbackManager);
                    autoPlayNext(findMove);
                    scheduleNext(true, true, true);
                }
            } else if (this.board.isFoundationsOnly()) {
                this.stuck = true;
                this.delay = 50;
            }
            if (canAutoComplete() && this.activity != null) {
                this.activity.showScreen(Command.DIALOG_ASK_AUTOCOMPLETE);
            }
        }
        return false;
    }

    /**
     * Plays every pending guided step and then moves on. When the guide ends, the pause is
     * cleared.
     */
    public synchronized void autoComplete() {
        Board board2 = this.board;
        if (board2.active) {
            int next = board2.distanceToNext();
            while (next >= 0) {
                playColumn(next);
                next = this.board.distanceToNext();
            }
            this.delay = 1000;
            this.board.advanceStep();
            if (!this.board.active) {
                this.delay = 0;
                this.activity.logEvent("tutorial_complete");
            }
            findGameFragment().needsRedraw = true;
        }
    }

    public synchronized void restartLevel() {
        Board board2 = this.board;
        if (board2.active) {
            board2.retreatStep();
            int distanceToNext = this.board.distanceToNext();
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

    /**
     * Runs once per game, guarded by statsRecorded. Cumulative Vegas scores are kept per draw
     * mode.
     */
    protected void endLevel(boolean z) {
        int i2;
        if (!this.statsRecorded) {
            this.statsRecorded = true;
            this.levelStats = pickStats();
            if (z) {
                this.levelStats.gamesWon++;
            }
            int score2 = getBoard().totalScore(isDrawOne());
            if (getBoard().settings.visible) {
                if (isDrawOne()) {
                    SaveManager.gamesPlayed += score2;
                } else {
                    SaveManager.gamesWon += score2;
                }
                GameStatistics gameStatistics = this.levelStats;
                if (isDrawOne()) {
                    i2 = SaveManager.gamesPlayed;
                } else {
                    i2 = SaveManager.gamesWon;
                }
                gameStatistics.bonusTotal = Math.max(gameStatistics.bonusTotal, i2);
                GameStatistics gameStatistics2 = this.levelStats;
                gameStatistics2.otherScoreOffset = Math.max(gameStatistics2.otherScoreOffset, score2);
            }
            this.levelStats.totalScore += score2;
            // The goals are captured before this game updates the records, so the stats text
            // compares against the previous bests.
            setScore(this.levelStats.scoreOffset);
            setTimeLimit(this.levelStats.bestTime);
            setMoveGoal(this.levelStats.bestScore);
            setScoreGoal(this.levelStats.bestStreak);
            long elapsed = getBoard().getElapsed();
            int moveCount = getBoard().moveCount();
            this.levelStats.totalMoves += moveCount;
            this.levelStats.totalTime += elapsed;
            this.levelStats.totalUndos += getBoard().countCheckers();
            if (z) {
                GameStatistics gameStatistics3 = this.levelStats;
                gameStatistics3.scoreOffset = Math.max(gameStatistics3.scoreOffset, score2);
                // A stored best of zero or less means no record yet, so the first win sets it
                // outright.
                if (this.levelStats.bestTime <= 0) {
                    this.levelStats.bestTime = elapsed;
                } else {
                    this.levelStats.bestTime = Math.min(this.levelStats.bestTime, elapsed);
                }
                if (this.levelStats.bestScore <= 0) {
                    this.levelStats.bestScore = moveCount;
                } else {
                    this.levelStats.bestScore = Math.min(this.levelStats.bestScore, moveCount);
                }
                GameStatistics gameStatistics4 = this.levelStats;
                gameStatistics4.winningMoveTotal += moveCount;
                gameStatistics4.winningScoreTotal += score2;
                gameStatistics4.winningTimeTotal += elapsed;
            }
            this.levelStats.recordStreak(z);
            if (this.levelStats.gamesPlayed < this.levelStats.gamesWon) {
                this.levelStats.gamesPlayed = this.levelStats.gamesWon;
            }
            if (findGameFragment() != null) {
                this.activity.analytics.setUserProperty("screen_orientation", findGameFragment().isPortrait() ? "vertical" : "horizontal");
            }
            // Rounds the short screen side to the nearest 120: 700 becomes (760 / 120) * 120 =
            // 720.
            this.activity.analytics.setUserProperty("screen_min_side", String.valueOf(((Math.min(ArrayStreams.screenWidth, ArrayStreams.screenHeight) + 60) / 120) * 120));
            // Reports the largest threshold reached by the games played across all four stats
            // slots. Below 3 games nothing is sent.
            int[] iArr = {3, 10, 30, 100};
            int i3 = 0;
            while (i3 < 4 && iArr[i3] <= this.activity.bgMusicPlayer.gamesPlayed + this.activity.sfxPlayer.gamesPlayed + this.activity.voicePlayer.gamesPlayed + this.activity.ambientPlayer.gamesPlayed) {
                i3++;
            }
            if (i3 > 0) {
                this.activity.analytics.setUserProperty("games_started", String.valueOf(iArr[i3 - 1]));
            }
            this.activity.analytics.setUserProperty("rules", (this.board.settings.visible ? "Vegas " : "") + (this.board.settings.enabled ? "3 cards" : "1 card"));
            this.activity.analytics.setUserProperty("vegas_cumulative", SaveManager.showCardCount ? "on" : "off");
            this.activity.analytics.setUserProperty("cards_style", String.valueOf(SaveManager.dealType));
            int length = ColorSwatchAdapter.colors.length - 1;
            // Index of the current background colour in the swatch list. It is -1 when the colour
            // is not there.
            while (length >= 0 && ColorSwatchAdapter.colors[length] != SaveManager.difficulty) {
                length--;
            }
            this.activity.analytics.setUserProperty("background", SaveManager.difficulty < 0 ? "photo" : String.valueOf(length));
            this.activity.analytics.setUserProperty("cards_back", SaveManager.drawCount != 12 ? String.valueOf(SaveManager.drawCount) : "photo");
            this.activity.analytics.setUserProperty("status_bar", SaveManager.animate ? "show" : "hide");
            this.activity.analytics.setUserProperty("navigation_bar", SaveManager.leftHanded ? "show" : "hide");
            this.activity.analytics.setUserProperty("show_no_moves", SaveManager.hintsOn ? "on" : "off");
            this.activity.analytics.setUserProperty("show_score", SaveManager.autoFinish ? "on" : "off");
            this.activity.analytics.setUserProperty("show_moves", SaveManager.autoSave ? "on" : "off");
            this.activity.analytics.setUserProperty("show_timer", SaveManager.fastDeal ? "on" : "off");
            this.activity.logEvent("level_end", "won", z ? "yes" : "no", "level", this.levelStats.gamesPlayed, "moves", getBoard().moveCount(), "score", score2, "time", elapsed / 1000);
        }
    }

    /**
     * i2 caps how many cards may be moved. A sliding pile never moves fewer than its face-up run,
     * and a negative i3 does nothing.
     */
    public synchronized void moveToFoundation(int i, int i2, int i3) {
        if (i3 >= 0) {
            if (!this.stuck) {
                Pile pointAt = this.board.pointAt(i);
                if (pointAt != null) {
                    int minCount = pointAt instanceof SlidingPoint ? pointAt.getCount() - pointAt.getFaceDownCount() : 0;
                    int max = Math.max(pointAt.getCount() - i2, minCount);
                    pointAt.addLegalMoves(this.board.getPoints());
                    MoveList moves = pointAt.getMoves();
                    int size = moves.getSize();
                    if (size > 0) {
                        int i4 = 0;
                        while (true) {
                            if (i4 >= size) {
                                break;
                            }
                            Move move = moves.get(i4);
                            if (move.getSource() == i && move.getTarget() == i3 && move.getCount() <= max) {
                                this.board.applyMove(move, true, this.activity.feedbackManager);
                                scheduleNext(true, true, false);
                                break;
                            }
                            i4++;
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
        return this.state == 1 && this.board.isGameWon();
    }

    public String buildStatsText() {
        StringBuffer stringBuffer = new StringBuffer();
        int moveCount = getBoard().moveCount();
        stringBuffer.append(this.activity.getString(2131755054));
        stringBuffer.append("\n\n");
        stringBuffer.append(String.format(getString(2131755073), new Object[]{Integer.valueOf(moveCount)}));
        if (getMoveGoal() <= 0 || moveCount < getMoveGoal()) {
            stringBuffer.append(" ");
            stringBuffer.append(getString(2131755077));
        }
        stringBuffer.append("\n");
        int totalScore = getBoard().totalScore(isDrawOne());
        boolean z = totalScore > getScore();
        long elapsed = getBoard().getElapsed();
        boolean z2 = getTimeLimit() <= 0 || elapsed < getTimeLimit();
        stringBuffer.append(String.format(getString(2131755094), new Object[]{Integer.valueOf(totalScore)}));
        if (z) {
            stringBuffer.append(" ");
            stringBuffer.append(getString(2131755077));
        }
        stringBuffer.append("\n");
        stringBuffer.append(ArrayStreams.replaceAll(getString(2131755111), "%1$d", Board.formatTime(elapsed)));
        if (z2) {
            stringBuffer.append(" ");
            stringBuffer.append(getString(2131755077));
        }
        if (this.levelStats != null) {
            stringBuffer.append("\n");
            stringBuffer.append(String.format(getString(2131755047), new Object[]{Integer.valueOf(this.levelStats.currentStreak)}));
            if (this.levelStats.currentStreak > getScoreGoal()) {
                stringBuffer.append(" ");
                stringBuffer.append(getString(2131755077));
            }
        }
        stringBuffer.append("\n\n");
        stringBuffer.append(this.activity.getString(2131755085));
        stringBuffer.append("\n\n");
        return stringBuffer.toString();
    }

    public int getPhase() {
        return this.phase;
    }

    /**
     * Chooses one of four stats slots from the two rule flags.
     */
    public GameStatistics pickStats() {
        Flags flags = this.board.settings;
        return flags.visible ? flags.enabled ? this.activity.ambientPlayer : this.activity.voicePlayer : flags.enabled ? this.activity.sfxPlayer : this.activity.bgMusicPlayer;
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
        return i != 0 && i != 3;
    }

    public boolean isWasPlaying() {
        return this.wasPlaying;
    }

    public boolean isDrawOne() {
        return this.board.getDrawCount() <= 1;
    }

    /**
     * Any non-zero state builds a new board from the stream and rebinds stats to the loaded flags.
     */
    public synchronized void load(DataInputStream dataInputStream) throws Exception {
        this.state = dataInputStream.readByte();
        if (this.state != 0) {
            setBoard(new Solitaire(this.activity));
            this.board.loadState(dataInputStream);
            this.levelStats = pickStats();
        }
    }

    public synchronized void awardBonus() {
        if (getBoard().canRecycleWaste() && getBoard().tryAutoDraw()) {
            scheduleNext(true, true, true);
        }
    }

    public synchronized void drawCard() {
        if (!this.stuck) {
            this.board.undoLastMove();
        }
    }

    /**
     * Undoes every move to replay the same deal. The state is set directly to 5, which skips
     * setState side effects.
     */
    public synchronized void restartLevelCounter() {
        this.levelStats = pickStats();
        GameStatistics.setActiveSlot(this.activity, this.levelStats);
        this.statsRecorded = false;
        int moveCount = getBoard().moveCount();
        for (int i = 0; i < moveCount; i++) {
            drawCard();
        }
        scheduleNext(false, false, false);
        getBoard().setChanged(false);
        getBoard().setElapsed(0L);
        setPhase(0);
        this.state = 5;
    }
}
