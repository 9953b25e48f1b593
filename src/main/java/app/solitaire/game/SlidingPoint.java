/*
 * Builds tableau moves: the top card onto a matching Foundation, and any run of face-up cards onto
 * another SlidingPoint whose top card the run's lowest card can stack on. Each Move records the
 * pile's face-down count and card count at that moment, which undo and scoring read back later.
 * removeOne turns the top card face up when every card is face down.
 */
package app.solitaire.game;

// Tableau pile; moves its top card or a built run onto other piles.
public class SlidingPoint extends Pile
{
    public SlidingPoint(final int index, final int initialCount, final int initialFaceDown, final int fullLen, final int dealSize) {
        super(index, initialCount, initialFaceDown, fullLen, dealSize);
    }
    
    /**
     * Acts only when every card is face down; for example, with count 4 and face-down count 4, the
     * face-down count becomes 3, leaving the top card face up.
     */
    public void removeOne() {
        if (this.getCount() > 0 && this.getFaceDownCount() >= this.getCount()) {
            this.setFaceDown(this.getCount() - 1);
        }
    }
    
    @Override
    public void addLegalMoves(final Pile[] piles) {
        this.moves.clear();
        final int count = this.getCount();
        final int faceDownCount = this.getFaceDownCount();
        if (count > 0) {
            final int[] cards = this.getCards();
            final int topIndex = count - 1;
            final int topCard = cards[topIndex];
            for (final Pile pile : piles) {
                if (pile.getIndex() != this.getIndex()) {
                    if (pile instanceof Foundation) {
                        if (Pile.isSameSuitNext(topCard, pile.getTopCard())) {
                            final Move move = new Move();
                            move.set(1, this.getIndex(), pile.getIndex(), this.getFaceDownCount(), false, this.getCount(), false);
                            this.moves.add(move);
                        }
                    }
                    else if (pile instanceof SlidingPoint) {
                        int cardAbove = -1;
                        // Walks down from the top card through the face-up cards only, stopping at
                        // the first card that does not build below the one above it. For example,
                        // with count 6 and face-down count 3, if cards 5, 4 and 3 form a run and
                        // card 4 fits the target, the move takes 6 - 4 = 2 cards.
                        for (int i = topIndex; i >= faceDownCount; --i) {
                            final int card = cards[i];
                            // cardAbove starts at -1 for the top card, which has no card above it.
                            if (!Pile.canBuildBelow(card, cardAbove)) {
                                break;
                            }
                            if (Pile.canStackOn(card, pile.getTopCard())) {
                                final Move move = new Move();
                                move.set(count - i, this.getIndex(), pile.getIndex(), this.getFaceDownCount(), false, this.getCount(), false);
                                this.moves.add(move);
                            }
                            cardAbove = card;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * The face-down count is also the index of the lowest face-up card.
     */
    @Override
    public int getMaxIndex() {
        return this.getFaceDownCount();
    }
    
    @Override
    public Move pickMove(final Pile[] piles, final boolean drawCycle, final int depth) {
        return this.findFirstPlayableMove(piles, depth);
    }
    
    /**
     * True once no card in the pile is face down.
     */
    @Override
    public boolean isFoundation() {
        return this.getFaceDownCount() == 0;
    }
}
