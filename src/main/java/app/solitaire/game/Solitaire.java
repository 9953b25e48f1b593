/*
 * Runs the solitaire board on thirteen piles in points: indices 0 to 6 are tableau piles, 7 to 10
 * foundations, 11 the stock and 12 the waste, all dealt from one Deck. startNewGame and dealCards
 * fill them in the same stock-then-tableau order, and saveState and loadState share one field
 * sequence. findMove and tryAutoDraw pick moves from the piles' own move lists, while
 * getMovableCards, isStuck, isDeadlocked and hasPlayableWaste are heuristics over the piles. The
 * draw count comes from settings, and updateDrawCount must follow any change to drawThree.
 */
package app.solitaire.game;

import app.game.Flags;
import app.game.GameSession;
import app.game.SaveManager;

import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

// Shared high-level state and top-level actions for the solitaire board.
// Classic Solitaire board: seven tableau piles, four foundations,
// a stock and a waste pile.
public class Solitaire extends Board {

    private final MainActivity activity;
    public final int cardCount = 52;
    private Deck deck;

    public Solitaire(MainActivity activity) {
        this.activity = activity;
        initPiles();
    }

    // Collects the cards that automatic play is allowed to inspect
    // when stuck-state or solvability heuristics are performed.
    private ArrayList getMovableCards() {
        // Returns boxed card values: the waste top, stock cards one draw step apart, and, unless
        // the early return fires, waste cards one draw step apart, possibly continuing into the
        // stock.
        ArrayList movables = new ArrayList();
        final Pile[] piles = points;
        if ((piles[12].getCount() > 0)) {
            // Candidate move from the waste pile.
            movables.add(points[12].getTopCard());
        }
        int[] stockCards = piles[11].getCards();
        int sc = piles[11].getCount();
        int n = getDrawCount();
        // Walks the stock from count - n down by n while the index stays above 0, and index 0 is
        // added below. For example, 10 stock cards with draw three add indices 7, 4, 1, then 0.
        for (int i = sc - n; i > 0; i = i - n) {
            movables.add(stockCards[i]);
        }
        if (sc > 0) {
            movables.add(stockCards[0]); // top of stock
        }
        if (settings.vegas && (n == 1 || countFlagged() >= 2)) {
            return movables;
        }
        // Add the waste pile cards reached in steps of the draw count.
        int[] cards = piles[12].getCards();
        int c = piles[12].getCount();
        int i;
        // Takes waste indices n - 1, 2n - 1 and so on, below the top. For example, 5 waste cards
        // with draw three add index 2 and stop with i at 5.
        for (i = n - 1; i < c - 1; i = i + n) {
            movables.add(cards[i]);
        }
        if (n > 1 && i != c - 1) {
            // The draw steps continue into the stock.
            stockCards = piles[11].getCards();
            sc = piles[11].getCount();
            // When the steps overshoot the waste top, the overshoot i - (c - 1) carries into the
            // stock. With i at 5 and c at 5, the walk starts at stock count - 1 and steps down by
            // n.
            for (int j = sc - (i - (c - 1)); j > 0; j = j - n) {
                movables.add(stockCards[j]);
            }
        }
        return movables;
    }

    private Move getStockMove() {
        MoveList moves = points[11].getMoves();
        if (moves.getSize() > 0) {
            return moves.get(0);
        }
        return null;
    }

    public static boolean isFoundationIndex(int target) {
        return target >= 7 && target <= 10;
    }

    private boolean isAllTableauRevealed() {
        // && binds tighter than ||, so the scan runs under draw one without autoplay, or when
        // stock and waste together hold at most one card. Otherwise the result is false even with
        // nothing face down.
        if (getDrawCount() == 1 && !isAutoPlay()
                || (points[11].getCount() + points[12].getCount() <= 1)) {
            for (int i = 0; i <= 6; i++) {
                if (points[i].getFaceDownCount() > 0) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static boolean isStockIndex(int a) {
        return a == 11;
    }

    public static boolean isTableauIndex(int target) {
        return target >= 0 && target <= 6;
    }

    private boolean isAutoPlay() {
        return settings.vegas;
    }

    public static boolean isWasteIndex(int a) {
        return a == 12;
    }

    private void initPiles() {
        deck = new Deck(cardCount);
        points = new Pile[13];
        int i;
        for (i = 0; i <= 6; i = i + 1) {
            // Tableau pile i starts with i + 1 cards, i of them face down, and its array holds i +
            // 13 cards, room for the hidden cards plus a full run of thirteen.
            points[i] =
                    new SlidingPoint(i, i + 1, i, i + 13, 169);
        }
        for (i = 7; i <= 10; i++) {
            points[i] = new Foundation(i, 13, 10);
        }
        points[11] = new StackPoint(11, 24, 1, getDrawCount());
        points[12] = new FinalPoint(12, 0, 0, 24, 11);
        setElapsed(0);
        setChanged(false);
    }

    /**
     * Pushes the current draw count into the stock pile; startNewGame and loadState call it after
     * the settings change.
     */
    public void updateDrawCount() {
        ((StackPoint) points[11]).setDrawCount(getDrawCount());
    }

    public boolean canRecycleWaste() {
        return isChanged() == false &&
                points[11].getCount() > 0 && points[12].getCount() == 0;
    }

    public boolean isStuck() {
        // Each check below returns false at the first sign of a possible play; true is reached
        // only when every check fails.
        if (isAllTableauRevealed()) {
            return false;
        }
        if (points[11].getCount() > 0 && countFlagged() == 0) {
            // If there are cards in the stock there are more
            // chances to win, unless temporarily blocked
            return false;
        }
        // Test tableau piles.
        for (int i = 0; i <= 6; i = i + 1) {
            if (points[i].getCount() > 0) {
                // Test foundation piles.
                for (int k = 7; k <= 10; k++) {
                    if (Pile.isSameSuitNext(points[i].getTopCard(),
                            points[k].getTopCard())) {
                        return false;
                    }
                }
                for (int k = 0; k <= 6; k++) {
                    // Tests moving the lowest face-up card of pile i, at index faceDown, onto pile
                    // k. Moving a whole face-up pile onto an empty pile does not count.
                    if (i != k && Pile.canStackOn(
                            points[i].getCards()[points[i].getFaceDownCount()], points[k].getTopCard())) {
                        if (points[i].getFaceDownCount() > 0
                                || points[k].getCount() > 0) {
                            boolean kings = true;
                            // With nothing hidden under it, the move only empties pile i. That
                            // helps only if a King could use the space: either a King resting on
                            // hidden cards in some tableau pile, or a King among the movable stock
                            // and waste cards.
                            if (points[i].getFaceDownCount() == 0) {
                                kings = false;
                                for (int j = 0; j <= 6; j++) {
                                    if (points[j].getCount() > 0
                                            && points[j].getFaceDownCount() > 0
                                            && GameSession.rankOf(
                                                    points[j].getCards()[points[j].getFaceDownCount()])
                                                                    == 12) {
                                        // Hidden cards beneath a visible King.
                                        kings = true;
                                    }
                                }
                                ArrayList movables = getMovableCards();
                                for (Object obj : movables) {
                                    int card = (Integer) obj;
                                    if (GameSession.rankOf(card) == 12) {
                                        kings = true;
                                    }
                                }
                            }
                            if (kings) {
                                // The move reveals a card, or a King could use the freed pile.
                                return false;
                            }
                        }
                    }
                }
                // Continue checks and test a moved card becoming
                // the base top card for another card.
                for (int k = 0; k <= 6; k++) {
                    if (i != k) {
                        if (points[k].getCount() > 0) {
                            // Tests a split move, where cardDiff is the rank gap between k's top
                            // and i's top. If rankOf gives 7 and 5, cardDiff is 2, so the card 2
                            // from i's top must fit on k's top. The card 3 from the top, which
                            // that move would expose, is then checked against each foundation.
                            int cardDiff = GameSession.rankOf(points[k].getTopCard())
                                    - GameSession.rankOf(points[i].getTopCard());
                            if (cardDiff > 0
                                    && (points[i].getCount()
                                            - points[i].getFaceDownCount()) > cardDiff
                                    && Pile.canStackOn(points[i].getCards()[points[i].getCount() - cardDiff],
                                            points[k].getTopCard())) {
                                for (int j = 7; j <= 10; j++) {
                                    if (Pile.isSameSuitNext(
                                            points[i].getCards()[points[i].getCount() - cardDiff - 1],
                                            points[j].getTopCard())) {
                                        // possible for
                                        // next cards

                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Check waste pile options.
        if (hasPlayableWaste()) {
            // A stock or waste card can still be played
            return false;
        }
        // Check if foundation base cards are or need to be reached.
        for (int i = 7; i <= 10; i = i + 1) {
            if (points[i].getCount() > 0) {
                for (int k = 0; k <= 6; k++) {
                    // A foundation top that could go back onto a tableau pile leaves hope if some
                    // tableau top ranks below it, or, outside draw-one manual play, if some
                    // movable stock or waste card does.
                    if (Pile.canStackOn(
                            points[i].getTopCard(), points[k].getTopCard())) {
                        // The card on the top of the foundation can be moved somewhere
                        final int rankOf = GameSession.rankOf(points[i].getTopCard());
                        for (int j = 0; j <= 6; j++) {
                            if (points[j].getCount() > 0 && rankOf
                                            > GameSession.rankOf(points[j].getTopCard())) {
                                return false;
                            }
                        }
                        if (!(getDrawCount() == 1 && !isAutoPlay())) {
                            // There could still be cards that need to be
                            // uncovered that are still on the stock.
                            ArrayList movables = getMovableCards();
                            for (Object obj : movables) {
                                int card = (Integer) obj;
                                if (GameSession.rankOf(card) < rankOf) {
                                    // Possible to make it perhaps
                                    // playable with assistance
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    public boolean isFoundationsOnly() {
        for (Pile pile : getPoints()) {
            if (!(isFoundationIndex(pile.getIndex())
                    || pile.getCount() == 0)) {
                return false;
            }
        }
        return true;
    }

    public boolean isGameWon() {
        for (Pile pile : getPoints()) {
            if (!pile.isFoundation()) {
                return false;
            }
        }
        return true;
    }

    public void dealCards() {
        // Deals under the cardDealer lock. The deck must hold every value from 0 to 51, so a
        // duplicate, which leaves some value unmarked, skips the deal entirely.
        synchronized (activity.cardDealer) {
            boolean[] checks = new boolean[52];
            int[] cards = deck.getCards();
            for (int i : cards) {
                checks[i] = true;
            }
            int i = 0;
            for (; i < 52; i++) {
                if (checks[i] == false) {
                    break;
                }
            }
            if (i >= 52) {
                // Redeal only when every card is present in the deck.
                deck.resetCount();
                for (i = 0; i < 24; i++) {
                    // Initialize the stock.
                    points[11].dealFrom(deck, i == 0);
                }
                // Round i deals one card each to piles 6 down to 6 - i, and pile 6 - i is cleared
                // as it gets its first card in that round. Pile p therefore receives p + 1 cards,
                // matching its initial count, 28 in all.
                for (i = 0; i < 7; i = i + 1) {
                    for (int j = 0; j <= i; j = j + 1) {
                        // Initialize the seven tableau piles.
                        points[6 - j].dealFrom(deck, j == i);
                    }
                }
                // Initialize the waste pile.
                points[12].dealFrom(deck, true);
                // Initialize the foundations.
                for (i = 7; i <= 10; i++) {
                    points[i].dealFrom(deck, true);
                }
                getMoveHistory().clear();
                setElapsed(0);
            }
        }
    }

    public int getDrawCount() {
        // The drawThree setting switches to draw-three, and otherwise draw one is used.
        if (settings.drawThree) {
            return 3;
        }
        return 1;
    }

    /**
     * Flags a deal in which some tableau card at index 3 or above has, beneath it, two cards it
     * would stack on plus a same-color card with a lower number. It also flags one such card plus
     * the same-rank same-color card and a lower same-color card. For example, card 6 above cards
     * 20 and 46 and card 2 returns true.
     */
    public boolean isDeadlocked() {
        // Search each tableau pile
        for (Pile pile : points) {
            if (pile instanceof SlidingPoint) {
                int b, s = pile.getCount();
                // Piles of 3 or fewer cards are skipped, and b stops above index 2, so the bottom
                // three cards are never tested as card1.
                if (s > 3) {
                    b = s - 1;
                    while (b > 2) {
                        int[] cards = pile.getCards();
                        int card1 = cards[b];
                        int onStackCount = 0;
                        boolean lowerRank = false, sameRank = false;
                        // Compare this card with every card beneath it
                        for (int j = b - 1; j >= 0; --j) {
                            int card2 = cards[j];
                            // Tally up number of needed cards
                            if (Pile.isAlternatingStep(card1, card2)) {
                                onStackCount++;
                            }
                            if (Pile.isSameRankSameColor(card1, card2)) {
                                sameRank = true;
                            }
                            if (Pile.isSameColorLowerRank(card1, card2)) {
                                lowerRank = true;
                            }
                        }
                        if (onStackCount >= 2 && lowerRank) {
                            // we've got ourselves a deadlock candidate stack
                            return true;
                        }
                        if (onStackCount == 1 && sameRank && lowerRank) {
                            // we've got ourselves another deadlock candidate
                            return true;
                        }
                        --b;
                    }
                }
            }
        }
        return false;
    }

    public void loadState(DataInputStream dis) throws Exception {
        int i = 0, j;
        int drawcount = dis.readInt();
        settings.drawThree = drawcount == 3;
        j = dis.readInt();
        if (j > 0 && j < 100) {
            for (i = 0; i < j; i = i + 1) {
                points[i].readState(dis);
            }
        }
        deck.readState(dis); // deck
        j = dis.readInt(); // number of moves in the history
        getMoveHistory().clear();
        if (j > 0) {
            for (i = 0; i < j; i++) {
                Move move = new Move();
                move.read(dis);
                getMoveHistory().add(move);
            }
        }
        settings.vegas = dis.readInt() == 1;
        updateDrawCount();
        setElapsed(dis.readLong());
        setChanged(dis.readBoolean());
        // Adds the deck count to all 13 pile counts. A total below 52 means the saved state lost
        // cards, so the current deck order is redealt.
        i = deck.getCount();
        for (j = 0; j < 13; j = j + 1) {
            final Pile pile = points[j];
            i = i + pile.getCount();
        }
        if (i < 52) {
            // Cards are missing from the saved state, so deal again.
            dealCards();
        }
    }

    public Move findMove(boolean avoid, int where) {
        refreshPoints();
        boolean drawCycle = false, strict = false;
        // When strict, the waste is asked first with depth -1; otherwise every pile gets depth 2.
        // drawCycle is true for draw three.
        strict = isAllTableauRevealed();
        final Pile[] piles = getPoints();
        drawCycle = getDrawCount() != 1;
        int depth = strict ? -1 : 2;
        Move move = null;
        if (strict) {
            move = piles[12].pickMove(piles, drawCycle, depth);
            // With avoid set, a candidate for which isRepeatOfLast is true is discarded.
            if (move != null && avoid && isRepeatOfLast(move)) {
                move = null;
            }
        }
        if (move == null) {
            int j = piles.length;
            for (int i = 0; i < j; i++) {
                final Pile pile = piles[i];
                // Piles are asked in index order and the first acceptable move wins. A
                // non-negative where limits the search to that one pile index.
                if (where < 0 || pile.getIndex() == where) {
                    Move candidate = pile.pickMove(piles, drawCycle, depth);
                    if (candidate != null && (!avoid || !isRepeatOfLast(candidate))) {
                        move = candidate;
                        break;
                    }
                }
            }
        }
        if (move == null && strict) {
            // Can adjust to make a play from the stock possible.
            move = getStockMove();
        }
        return move;
    }

    public boolean tryAutoDraw() {
        final Pile stock = points[11];
        boolean play = false;
        // When the stock can act, its legal moves are recomputed and the first one is applied; the
        // result tells whether anything was played.
        if (stock.canAct(this)) {
            stock.addLegalMoves(getPoints());
            MoveList moves = stock.getMoves();
            if (moves != null) {
                if (moves.getSize() > 0) {
                    Move move = moves.get(0);
                    applyMove(move, true, this.activity.feedbackManager);
                    play = true;
                }
            }
        }
        return play;
    }

    public void startNewGame() {
        settings = new Flags(SaveManager.rules);
        updateDrawCount();
        // Deals up to 100 times and stops at the first deal that isDeadlocked does not flag; if
        // all 100 are flagged, the last deal stays. The active branch deals the same fixed order
        // each time.
        for (int i = 0; i < 100; i++) {
            // setOrder and shuffle both reset the deck count, so, unlike dealCards, no separate
            // reset is needed before dealing.
            if (this.active) {
                stepIndex = 0;
                offset = 1;
                moveCounts = new int[]{4, 7, 8, 11};
                stepTextIds = new int[]{R.string.tutorial_step_1, R.string.tutorial_step_2, R.string.tutorial_step_3, R.string.tutorial_step_4};
                stepPiles = new int[]{1, 3, 6, 6, 1, 4, 6, 5, 11, 11, 12};
                deck.setOrder(new int[]{
                        29, 36, 44, 34, 4, 43,
                        45, 0, 39, 30, 16, 28, 27, 19, 47, 24, 11, 35, 13,
                        18, 20, 6, 50, 41, 5, 38, 2, 1, 10, 37, 14, 15, 48,
                        31, 9, 23, 17, 12, 42, 49, 46, 51, 26, 3, 40, 32, 22, 7, 21, 33, 8, 25
                });
            } else {
                deck.shuffle();
            }
            for (int k = 0; k < 24; k++) {
                // Initialize the stock.
                points[11].dealFrom(deck, k == 0);
            }
            for (int j = 0; j < 7; j = j + 1) {
                for (int k = 0; k <= j; k = k + 1) {
                    // Initialize the seven tableau piles.
                    points[6 - k].dealFrom(deck, k == j);
                }
            }
            // Initialize the waste pile.
            points[12].dealFrom(deck, true);
            // Initialize the foundations.
            for (int k = 7; k <= 10; k++) {
                points[k].dealFrom(deck, true);
            }
            if (!isDeadlocked()) {
                break;
            }
        }
        getMoveHistory().clear();
        setElapsed(0);
    }

    public void saveState(DataOutputStream dos) throws IOException {
        // Written in the order loadState reads: draw count, pile count, each pile, deck, move
        // history length and moves, vegas as an int, elapsed time, then the changed flag.
        dos.writeInt(getDrawCount());
        dos.writeInt(points.length);
        for (int i = 0; i < points.length; i++) {
            points[i].writeState(dos);
        }
        deck.writeState(dos);
        ArrayList moves = getMoveHistory();
        int j = moves.size();
        dos.writeInt(j);
        if (j > 0) {
            for (int i = 0; i < j; i++) {
                Move move = (Move) moves.get(i);
                move.write(dos);
            }
        }
        dos.writeInt(settings.vegas ? 1 : 0);
        dos.writeLong(getElapsed());
        dos.writeBoolean(isChanged());
    }

    public boolean hasPlayableWaste() {
        // Stock cards with nothing flagged count as playable at once. Otherwise each movable card
        // is tried on every foundation and then on every tableau pile.
        if (points[11].getCount() > 0 && countFlagged() == 0) {
            return true;
        }
        ArrayList movables = getMovableCards();
        for (int i = 0; i < movables.size(); i++) {
            for (int k = 7; k <= 10; k++) {
                if (Pile.isSameSuitNext((Integer) movables.get(i),
                        points[k].getTopCard())) {
                    return true;
                }
            }
            for (int k = 0; k <= 6; k++) {
                if (Pile.canStackOn((Integer) movables.get(i),
                        points[k].getTopCard())) {
                    return true;
                }
            }
        }
        return false;
    }
}
