/*
 * Holds the piles, move history, elapsed time and score of a solitaire game, and walks a sorted
 * list of suggested moves. Moves go in through applyMove, which transfers cards, appends a copy to
 * moveHistory and picks a sound, and come back out through undoLastMove. totalScore, moveCount and
 * countFlagged are all recomputed from that history. computeCandidates rebuilds each pile's moves,
 * keeps those that GameSession.classifyMove scores above zero and sorts them, and currentCandidate
 * and nextCandidate then step through them by candidateIndex. A separate run of steps is tracked
 * by stepIndex over moveCounts, stepTextIds and stepPiles.
 */
package app.solitaire.game;

import app.game.Flags;
import app.game.GameSession;
import app.game.SolitaireBoardView;
import com.cyvanor.solitaire.R;
import app.solitaire.ui.SoundManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

// Shared card-game board model. It describes the logical state only.
public abstract class Board {
    // Current cards for every pile on the board.
    protected Pile[] points;
    // Session options for the current board.
    public Flags settings = new Flags();
    // Step progression state.
    public boolean active = false;
    /**
     * Position in the step arrays; advanceStep wraps it back to 0 after the last step.
     */
    public int stepIndex = 0;
    public int stepLimit = 0;
    public int offset = 0;
    /**
     * Moves kept by computeCandidates, highest depth first; candidateIndex marks the one
     * currentCandidate returns.
     */
    private final ArrayList candidates;

    /**
     * Recorded moves, oldest first; each method here that walks it treats null as an empty
     * history.
     */
    private ArrayList moveHistory;
    private int candidateIndex;
    private long elapsed;
    /**
     * Cleared by each recorded move in applyMove and set by each undoLastMove.
     */
    private boolean changed;
    /**
     * Set when a recorded move targets the stock and cleared by the next recorded move elsewhere;
     * while it is set, the discard sound is played.
     */
    private boolean forced;
    // Set while the looping deal sound plays; the view clears it once the cards are in place.
    private boolean dealSoundOn;

    /**
     * Step arrays indexed by stepIndex: moveCounts holds a move total per step, stepTextIds feeds
     * currentStepText, and stepPiles is indexed by the moves made since offset.
     */
    protected int[] moveCounts;
    protected int[] stepTextIds;
    protected int[] stepPiles;
    /**
     * One flag per foundation, cleared by each computeCandidates, so at most one move out of each
     * foundation becomes a candidate.
     */
    private final boolean []used;
    private SolitaireBoardView listener;

    /**
     * Truncates to whole seconds and writes minutes, a colon and two-digit seconds. For example,
     * 125999 ms gives 125 s and "2:05". Minutes never roll into hours, so 3725 s gives "62:05".
     * Any failure of the locale number format falls back to a plain %02d pattern.
     */
    public static String formatTime(long elapsedMillis) {
        long elapsedSeconds = elapsedMillis / 1000L;
        try {
            NumberFormat f = NumberFormat.getIntegerInstance();
            f.setMinimumIntegerDigits(2);
            return String.format("%d:%s", elapsedSeconds / 60L, f.format(elapsedSeconds % 60L));
        } catch (Throwable t) {
            return String.format("%d:%02d", elapsedSeconds / 60L, elapsedSeconds % 60L);
        }
    }

    /**
     * points and the step arrays are not set here, so the methods that read them need them
     * assigned first.
     */
    public Board() {
        setMoveHistory(new ArrayList());
        candidates=new ArrayList();
        used=new boolean[4];

    }

    public void setElapsed(final long elapsed) {
        this.elapsed = elapsed;
    }

    public void setChanged(final boolean changed) {
        this.changed = changed;
    }

    /**
     * stepTextIds must have an entry at stepIndex, or the array lookup throws.
     */
    public int currentStepText() {
        return this.stepTextIds[this.stepIndex];
    }

    /**
     * For example, with moveCounts {2,5}, stepIndex 1 and offset 0: at 4 moves, 4 < 5, so the
     * result is stepPiles[4]. At 5 moves it is moveCounts[0] - 5 + 0 = -3. At stepIndex 0 the
     * first term is 0.
     */
    public int distanceToNext() {
        // While the current step's moves are still being made, the distance comes from stepPiles,
        // indexed by moves made since offset.
        if (this.moveCount() < this.offset + this.moveCounts[this.stepIndex]) {
            return this.stepPiles[this.moveCount() - this.offset];
        }
        return ((this.stepIndex > 0) ? this.moveCounts[this.stepIndex - 1] : 0) - this.moveCount() + this.offset;
    }

    /**
     * Stepping past the last entry ends the run, goes back to step 0 and sets stepLimit to the
     * last move total; moveCounts must not be empty.
     */
    public void advanceStep() {
        ++this.stepIndex;
        if (this.stepIndex >= this.moveCounts.length) {
            this.active = false;
            this.stepIndex = 0;
            this.stepLimit = this.moveCounts[this.moveCounts.length - 1];
        }
    }

    public void retreatStep() {
        if (this.stepIndex > 0) {
            --this.stepIndex;
        }
    }

    /**
     * A null move passes. A foundation-to-foundation or tableau-to-tableau move passes only when
     * the target is empty and the move takes the whole source pile. Every other pairing fails.
     */
    public boolean isValidMove(final Move move) {
        if (move == null) {
            return true;
        }
        if ((Solitaire.isFoundationIndex(move.getSource()) && Solitaire.isFoundationIndex(move.getTarget())) || (Solitaire.isTableauIndex(move.getSource()) && Solitaire.isTableauIndex(move.getTarget()))) {
            final Pile targetPoint = this.points[move.getTarget()];
            final Pile sourcePoint = this.points[move.getSource()];
            return targetPoint.getCount() == 0 && sourcePoint.getCount() == move.getCount();
        }
        return false;
    }

    public void addElapsed(final long delta) {
        this.elapsed += delta;
    }

    public void refreshPoints() {
        for (final Pile point : this.points) {
            point.addLegalMoves(this.points);
        }
    }

    /**
     * Returns null once nextCandidate has moved candidateIndex past the end.
     */
    public Move currentCandidate() {
        if (this.candidates != null && this.candidates.size() > 0 && this.candidateIndex < this.candidates.size()) {
            return (Move) this.candidates.get(this.candidateIndex);
        }
        return null;
    }

    // Move one logical step between two piles, optionally adding it to history.
    public void applyMove(final Move move, final boolean recordHistory, final SoundManager sound) {
        // pointAt finds piles by their own index, not their array position.
        final Pile pointFrom = this.pointAt(move.getSource());
        final Pile pointTo = this.pointAt(move.getTarget());
        int count = move.getCount();
        // Revealing moves and multi-card stock moves go over one card at a time; undoLastMove
        // reverses them the same way.
        if (move.isRevealsCard()) {
            while (count > 0) {
                pointTo.transferFrom(pointFrom, 1, false);
                --count;
            }
        } else if (Solitaire.isStockIndex(pointFrom.getIndex()) && count > 1) {
            while (count > 0) {
                pointTo.transferFrom(pointFrom, 1, false);
                --count;
            }
        } else {
            pointTo.transferFrom(pointFrom, move.getCount(), false);
        }
        // The history keeps a copy, so later changes to the caller's move do not alter it; no
        // sound plays unless the move is recorded.
        if (this.moveHistory != null && recordHistory) {
            final Move historyMove = new Move(move);
            this.moveHistory.add(historyMove);
            this.setChanged(false);
            if (sound != null) {
                // The flip sound plays when start and extra are positive and start plus the count
                // equals extra. For example, start 2 and count 3 need extra 5.
                if (historyMove.getExtra() > 0 && historyMove.getStart() > 0 && historyMove.getStart() + historyMove.getCount() == historyMove.getExtra()) {
                    sound.play(R.raw.flip);
                }
                // A move onto the stock starts the discard state; the first recorded move
                // elsewhere ends it and stops the discard sound.
                if (Solitaire.isStockIndex(move.getTarget())) {
                    this.setForced(true);
                } else if (this.isForced()) {
                    this.setForced(false);
                    sound.stop(R.raw.discard);
                }
                // discard plays while forced, lift plays for a move onto a foundation from a
                // non-foundation pile, and place plays otherwise.
                sound.play(this.isForced() ? R.raw.discard : ((Solitaire.isFoundationIndex(move.getTarget()) && !Solitaire.isFoundationIndex(move.getSource())) ? R.raw.lift : R.raw.place));
            }
        }
    }

    /**
     * Sums only Foundation piles, giving the number of cards already played home.
     */
    public int countCheckers() {
        int total = 0;
        for (final Pile point : this.points) {
            if (point instanceof Foundation) {
                total += point.getCount();
            }
        }
        return total;
    }

    /**
     * In Vegas mode a score starts at -52.
     */
    public int penalty() {
        return this.settings.vegas ? -52 : 0;
    }

    public int moveCount() {
        return (this.moveHistory != null) ? this.moveHistory.size() : 0;
    }

    public SolitaireBoardView getListener() {
        return this.listener;
    }

    /**
     * Linear search; returns null when no pile carries the index, which applyMove and undoLastMove
     * do not check.
     */
    public Pile pointAt(final int index) {
        for (final Pile point : this.points) {
            if (point.getIndex() == index) {
                return point;
            }
        }
        return null;
    }

    public Pile[] getPoints() {
        return this.points;
    }

    public ArrayList getMoveHistory() {
        return this.moveHistory;
    }

    /**
     * In Vegas mode, +5 into a foundation and -5 out of one. Otherwise, onto the tableau: -15 from
     * a foundation, +5 from the waste, +5 from the tableau under the flip condition applyMove
     * uses. Onto a foundation: +10, or 0 between foundations.
     */
    public int moveScore(final Move move, final boolean competition) {
        if (move == null) {
            return 0;
        }
        if (this.settings.vegas) {
            if (Solitaire.isFoundationIndex(move.getTarget()) && !Solitaire.isFoundationIndex(move.getSource())) {
                return 5;
            }
            if (Solitaire.isFoundationIndex(move.getSource()) && !Solitaire.isFoundationIndex(move.getTarget())) {
                return -5;
            }
        } else {
            if (Solitaire.isTableauIndex(move.getTarget())) {
                if (Solitaire.isFoundationIndex(move.getSource())) {
                    return -15;
                }
                if (Solitaire.isWasteIndex(move.getSource())) {
                    return 5;
                }
                if (Solitaire.isTableauIndex(move.getSource()) && move.getStart() > 0 && move.getExtra() == move.getStart() + move.getCount()) {
                    return 5;
                }
            } else if (Solitaire.isFoundationIndex(move.getTarget())) {
                if (Solitaire.isFoundationIndex(move.getSource())) {
                    return 0;
                }
                return 10;
            } else if (competition && move.isRevealsCard() && Solitaire.isStockIndex(move.getTarget())) {
                return -100;
            }
        }
        return 0;
    }

    public int totalScore(final boolean competition) {
        if (this.moveHistory == null) {
            return 0;
        }
        // In competition without Vegas mode, the running total is floored at 0 after every move,
        // so an early loss cannot go negative.
        final boolean clamped = competition && !this.settings.vegas;
        // For example, in competition without Vegas, moves scoring -15 then +10 give max(0,-15)=0
        // and then 10, where the unclamped total would be -5.
        int total = this.penalty();

        for (final Object move : this.moveHistory) {
            total += this.moveScore((Move) move, competition);
            if (clamped) {
                total = Math.max(0, total);
            }
        }
        return total;
    }

    /**
     * StackPoint.canAct reads this count to limit stock moves from an empty stock in Vegas mode.
     */
    public int countFlagged() {
        int total = 0;
        if (this.moveHistory != null) {

            for (final Object move : this.moveHistory) {
                if (((Move) move).isAutomatic()) {
                    ++total;
                }
            }
        }
        return total;
    }

    public String formatElapsed() {
        return formatTime(this.elapsed);
    }

    public long getElapsed() {
        return this.elapsed;
    }

    public boolean isForced() {
        return this.forced;
    }

    public boolean isDealSoundOn() {
        return this.dealSoundOn;
    }

    /**
     * True when the move reverses the last recorded one: source and target are swapped and the
     * count is the same.
     */
    public boolean isRepeatOfLast(final Move move) {
        if (move != null && this.moveHistory != null && this.moveHistory.size() > 0) {
            final Move lastMove = (Move) this.moveHistory.get(this.moveHistory.size() - 1);
            return lastMove.getSource() == move.getTarget() && lastMove.getTarget() == move.getSource() && lastMove.getCount() == move.getCount();
        }
        return false;
    }

    public boolean isChanged() {
        return this.changed;
    }

    /**
     * Only the newest recorded move can be undone; an empty or null history does nothing.
     */
    public void undoLastMove() {
        if (this.moveHistory != null && this.moveHistory.size() > 0) {
            final Move move = (Move) this.moveHistory.get(this.moveHistory.size() - 1);
            this.moveHistory.remove(this.moveHistory.size() - 1);
            final Pile pointTo = this.pointAt(move.getTarget());
            final Pile pointFrom = this.pointAt(move.getSource());
            // Revealing moves and stock moves of more than one card went over one card at a time,
            // so undo moves them back one at a time to restore the original order.
            if (move.isRevealsCard() || (Solitaire.isStockIndex(move.getSource()) && move.getCount() > 1)) {
                for (int i = move.getCount(); i > 0; --i) {
                    pointFrom.transferFrom(pointTo, 1, false);
                }
            } else {
                pointFrom.transferFrom(pointTo, move.getCount(), false);
            }
            // start holds the source's face-down count from when the move was made, so any card
            // that was turned face up is turned down again.
            pointFrom.setFaceDown(move.getStart());
            this.setChanged(true);
        }
    }

    /**
     * With two candidates: from index 0 it notifies the listener, moves to 1 and returns true;
     * from 1 it notifies, moves to 2 and returns false; from 2 it returns false without notifying.
     */
    public boolean nextCandidate() {
        if (this.candidates != null && this.candidates.size() > 0 && this.candidateIndex < this.candidates.size()) {
            if (this.getListener() != null) {
                this.getListener().requestAutoMove();
            }
            ++this.candidateIndex;
            return this.candidateIndex < this.candidates.size();
        }
        return false;
    }

    // Collects the scored candidate moves of all piles, best first.
    public void computeCandidates() {
        // Each call starts over, so earlier candidates and foundation flags never carry across.
        this.candidates.clear();
        this.candidateIndex = 0;
        if (this.used != null) {
            java.util.Arrays.fill(this.used, false);
        }
        // Counts empty piles among positions 0 to 6, and piles whose lowest face-up card,
        // cards[faceDown], is a king. These counts decide the protect flag passed to classifyMove.
        int openStacks    = 0;
        int kingTopStacks = 0;
        for (int i = 0; i <= 6; ++i) {
            if (this.points[i].getCount() == 0) {
                ++openStacks;
            } else {
                int[] cards = this.points[i].getCards();
                int faceDown = this.points[i].getFaceDownCount();
                // Guards against an all-face-down pile or an out-of-range face-down count before
                // cards[faceDown] is read.
                if (cards != null && faceDown >= 0 && faceDown < cards.length
                        && Pile.isKing(cards[faceDown])) {
                    ++kingTopStacks;
                }
            }
        }

        for (int i = 0; i < this.points.length; ++i) {
            if (this.points[i].canAct(this)) {
                this.points[i].addLegalMoves(this.points);

                final MoveList moves = this.points[i].getMoves();
                int foundationFound = 0;

                for (int j = 0, size = moves.getSize(); j < size; ++j) {
                    final Move move = moves.get(j);
                    int target = move.getTarget();

                    // Within one pile, only the first move onto an empty foundation is considered,
                    // so the same card is not offered once for each empty foundation.
                    if (Solitaire.isFoundationIndex(target)) {
                        if (this.points[target].getCount() == 0) {
                            if (foundationFound != 0) continue;
                            foundationFound = 1;
                        }
                    }
                    // Only moves for which isLegal returns false are scored. protect is true when
                    // no tableau pile is empty and fewer than four start with a king.
                    if (!move.isLegal(this.points)) {
                        boolean protect = (openStacks == 0 && kingTopStacks < 4);
                        int bonus       = GameSession.classifyMove(this, move, protect);
                        move.setDepth(bonus);

                        if (move.getDepth() > 0) {
                            // Foundation sources map to used slots by source minus 7; a source
                            // outside the four slots is always added.
                            if (Solitaire.isFoundationIndex(move.getSource())) {
                                int foundationIndex = move.getSource() - 7;

                                if (used != null && foundationIndex >= 0 && foundationIndex < used.length) {
                                    if (!used[foundationIndex]) {
                                        used[foundationIndex] = true;
                                        this.candidates.add(move);
                                    }
                                } else {
                                    this.candidates.add(move);
                                }
                            } else {
                                this.candidates.add(move);
                            }
                        }
                    }
                }
            }
        }

        // Collections.sort is stable, so moves of equal depth keep their pile and move-list order.
        Collections.sort(this.candidates, (m1, m2) -> ((Move) m2).getDepth() - ((Move) m1).getDepth());
    }


    public void setListener(final SolitaireBoardView listener) {
        this.listener = listener;
    }

    public void setMoveHistory(final ArrayList moveHistory) {
        this.moveHistory = moveHistory;
    }

    public void setDealSoundOn(final boolean dealSoundOn) {
        this.dealSoundOn = dealSoundOn;
    }

    public void setForced(final boolean forced) {
        this.forced = forced;
    }
}
