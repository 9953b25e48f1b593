/*
 * Defines the common card pile: an int array whose first count entries are live, with faceDown
 * counted from the bottom, plus a reusable MoveList that subclasses fill in addLegalMoves and
 * expose through getMoves. Static helpers judge card relations from suit (card / 13) and rank
 * (card % 13). Cards flow between piles through transferFrom, which copies with appendFrom and
 * then shrinks the source, while dealFrom takes one card per call up to the initial count.
 * writeState and readState keep the same field order.
 */
package app.solitaire.game;

import app.solitaire.ui.ScreenFragment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Cards are numbered 0-51: suit is card / 13, rank is card % 13.
public abstract class Pile {
    private int count;
    private int[] cards;
    private int faceDown;
    /**
     * capacity stores the deal size given to the constructor; it sizes the MoveList and is saved
     * so readState can rebuild a list of the same size.
     */
    private int index, capacity, initialCount, initialFaceDown;
    protected MoveList moves;

    public Pile(int idx, int initialCount, int initialFaceDown,
            int fullLen, int dealSize) {
        this.initialCount = initialCount;
        this.initialFaceDown = initialFaceDown;
        index = idx;
        capacity = dealSize;
        cards = new int[fullLen];
        // Reusing a Move value objects across whole game
        moves = new MoveList(dealSize);
    }

    public static boolean canBuildBelow(int card, int parent) {
        if (card < 0) {
            return false;
        }
        if (parent < 0) {
            return true;
        }
        // Swaps the arguments, asking whether parent can be placed on card; a parent of -1 always
        // passes.
        return canStackOn(parent, card);
    }

    // check for foundation move
    public static boolean isSameSuitNext(int card, int parent) {
        if (card < 0) {
            return false;
        }
        if (parent < 0) {
            return isAce(card);
        }
        // For example, card 14 on parent 13: 14 % 13 = 1 equals 13 % 13 + 1, and both are suit 1,
        // so true. An empty foundation (parent -1) takes only an ace.
        return (card % 13 == parent % 13 + 1) && isSameSuit(card, parent);
    }

    public static boolean canStackOn(int card, int parent) {
        if (card < 0) {
            return false;// no such move
        }
        if (isAce(card)) {
            return false;
        }
        if (parent < 0) {
            return isKing(card);
        }
        // For example, card 24 (suit 1, rank 11) on parent 12 (suit 0, rank 12): 11 + 1 = 12 and
        // the suits sum to 1, which is odd, so true.
        return (card % 13 + 1 == parent % 13)
                && isOppositeColor(card, parent);
    }

    public static boolean isSameSuit(int card, int parent) {
        return card / 13 == parent / 13;
    }

    public static boolean isAce(int card) {
        return card % 13 == 0;
    }

    public static boolean isSameRankSameColor(int card, int parent) {
        return (card % 13 == parent % 13)
                && !isOppositeColor(card, parent);
    }

    public static boolean isOppositeColor(int card, int parent) {
        // Suits 0 and 2 form one color and 1 and 3 the other, so differing colors give an odd suit
        // sum.
        return ((card / 13 + parent / 13) % 2 == 1);
    }

    public static boolean isKing(int card) {
        return card % 13 == 12;
    }

    public static boolean isAlternatingStep(int card, int parent) {
        return (card % 13 + 1 == parent % 13)
                && isOppositeColor(card, parent);
    }

    public static boolean isSameColorLowerRank(int card, int parent) {
        // Compares whole card numbers, not ranks, so a same-color card of a lower suit also counts
        // as lower.
        return !isOppositeColor(card, parent)
                && parent < card;
    }

    public abstract void addLegalMoves(Pile[] cp);

    public void removeCards(int nCard) {
        count -= nCard;
        if (count < 0) {
            count = 0;
        }
    }

    public void writeState(DataOutputStream dos) throws IOException {
        dos.writeInt(getIndex());
        dos.writeInt(getCount());
        dos.writeInt(getFaceDownCount());
        dos.writeInt(initialCount);
        dos.writeInt(initialFaceDown);
        dos.writeInt(capacity);
        ScreenFragment.writeIntArray(dos, cards);
    }

    public abstract int getMaxIndex();

    protected void setCards(int[] cards) {
        this.cards = cards;
    }

    public abstract Move pickMove(Pile[] p, boolean drawCycle, int depth);

    protected void resetCount() {
        count = initialCount;
    }

    public void setFaceDown(int faceDown) {
        this.faceDown = faceDown;
    }

    // move cards between piles
    public void appendFrom(Pile p, int n, boolean fail) {
        if (n <= 0) {
            return;
        }
        int[] cards = p.getCards();
        int j, k = p.getCount();
        if (k < n) {
            // Not enough cards to move.
            return;
        }
        if (!fail) {
            // Add to the end.
            j = k;
            k = k - n;
            while (k < j) {
                this.cards[count++] = cards[k++];
            }
            return;
        }
        // Add to the front in FILO order with a shift but keep as an array.
        j = k;
        k = k - n;
        while (k < j) {
            // Shift right
            int i = count;
            while (i > 0) {
                this.cards[i] = this.cards[i - 1];
                i = i - 1;
            }
            this.cards[0] = cards[k];
            count = count + 1;
            k = k + 1;
        }
    }

    public boolean canAct(Board board) {
        return true;
    }

    /**
     * clean empties this pile and restores its face-down count first. A card is taken only while
     * count is below initialCount, so a pile with initial count 0 is just cleared. Because the
     * card goes through transferFrom with fail true, it lands at the bottom.
     */
    public void dealFrom(Pile p, boolean clean) {
        if (clean) {
            count = 0;
            faceDown = initialFaceDown;
        }
        if (initialCount > 0 && count < initialCount) {
            transferFrom(p, 1, true);
        }
    }

    public int[] getCards() {
        return cards;
    }

    public int getCount() {
        return count;
    }

    public int getFaceDownCount() {
        return faceDown;
    }

    public int getIndex() {
        return index;
    }

    public int getTopCard() {
        if (getCount() > 0) {
            return cards[getCount() - 1];
        }
        return -1;
    }

    public abstract boolean isFoundation();

    public MoveList getMoves() {
        return moves;
    }

    public void readState(DataInputStream dis) throws Exception {
        index = dis.readInt();
        count = dis.readInt();
        faceDown = dis.readInt();
        initialCount = dis.readInt();
        initialFaceDown = dis.readInt();
        // The saved capacity rebuilds the move list, dropping the Move objects held before.
        int moveCapacity = dis.readInt();
        cards = ScreenFragment.readIntArray(dis);
        moves = new MoveList(moveCapacity);
    }

    public void transferFrom(Pile from, int n, boolean clean) {
        if (from.getCount() >= n) {
            appendFrom(from, n, clean);
            from.removeCards(n);
            if (from instanceof SlidingPoint) {
                ((SlidingPoint) from).removeOne();
            }
        }
    }

    /**
     * Looks only at moves already cached by addLegalMoves and returns the first one aimed at a
     * foundation. With a positive foundationWindow, a move is skipped if its target would end up
     * more than the window above the lowest foundation. For example, counts 3, 5, 2, 4 with window
     * 2 allow a target at 3 (4 <= 4) but not one at 4 (5 > 4).
     */
    public Move findFirstPlayableMove(Pile[] cp, int foundationWindow) {
        MoveList moves = getMoves();
        if (moves == null || moves.getSize() <= 0) {
            return null;
        }
        for (int m = 0, j = moves.getSize(); m < j; m++) {
            Move move = moves.get(m);
            if (!Solitaire.isFoundationIndex(move.getTarget())) {
                continue; // only foundation moves are considered
            }
            // do not try rapid consecutive foundations
            int min = -1, count = -1;
            for (Pile pile : cp) {
                if (pile instanceof Foundation) {
                    if (min >= 0) {
                        min = Math.min(pile.getCount(), min);
                    } else {
                        min = pile.getCount();
                    }
                    if (pile.getIndex() == move.getTarget()) {
                        count = pile.getCount();
                    }
                }
            }
            if (foundationWindow > 0 && (min < 0 || count < 0)) {
                continue;
            }
            if (foundationWindow > 0 && count + 1 > min + foundationWindow) {
                continue; // target foundation would get too far ahead of the lowest one
            }
            return move;
        }

        return null;
    }

}
