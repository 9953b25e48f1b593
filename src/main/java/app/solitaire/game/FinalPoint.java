/*
 * Builds the moves of a pile whose top card alone can move: one card onto a Foundation where it is
 * the next card of the same suit, or onto a SlidingPoint it can stack on. StackPoint deals onto
 * this pile type and takes its cards back. pickMove defers to findFirstPlayableMove unless
 * drawCycle is set and pile 11 holds cards.
 */
package app.solitaire.game;

// Pile whose top card can move onto a Foundation or SlidingPoint pile.
public class FinalPoint extends Pile
{
    public FinalPoint(final int index, final int initialCount, final int initialFaceDown, final int fullLen, final int dealSize) {
        super(index, initialCount, initialFaceDown, fullLen, dealSize);
    }
    
    @Override
    public void addLegalMoves(final Pile[] piles) {
        // The list is rebuilt from empty on every call, so an empty pile is left with no moves.
        this.moves.clear();
        if (this.getCount() > 0) {
            final int topCard = this.getCards()[this.getCount() - 1];
            for (final Pile pile : piles) {
                if (pile.getIndex() != this.getIndex()) {
                    if (pile instanceof Foundation) {
                        if (Pile.isSameSuitNext(topCard, pile.getTopCard())) {
                            final Move move = new Move();
                            move.set(1, this.getIndex(), pile.getIndex(), this.getFaceDownCount(), false, this.getCount(), false);
                            this.moves.add(move);
                        }
                    }
                    else if (pile instanceof SlidingPoint && Pile.canStackOn(topCard, pile.getTopCard())) {
                        final Move move = new Move();
                        move.set(1, this.getIndex(), pile.getIndex(), this.getFaceDownCount(), false, this.getCount(), false);
                        this.moves.add(move);
                    }
                }
            }
        }
    }
    
    /**
     * Index of the top card, or -1 when the pile is empty.
     */
    @Override
    public int getMaxIndex() {
        return this.getCount() - 1;
    }
    
    @Override
    public Move pickMove(final Pile[] piles, final boolean drawCycle, final int depth) {
        // With drawCycle set, no move is offered while pile 11 holds cards.
        if (drawCycle && piles[11].getCount() > 0) {
            return null;
        }
        return this.findFirstPlayableMove(piles, depth);
    }
    
    /**
     * True when the pile holds one card or none.
     */
    @Override
    public boolean isFoundation() {
        return this.getCount() <= 1;
    }
}
