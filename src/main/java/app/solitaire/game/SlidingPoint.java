package app.solitaire.game;

// Tableau pile; moves its top card or a built run onto other piles.
public class SlidingPoint extends Pile
{
    public SlidingPoint(final int index, final int count, final int count2, final int faceDown, final int count3) {
        super(index, count, count2, faceDown, count3);
    }
    
    public void removeOne() {
        // When every card is face-down, this turns the top one face-up by lowering the face-down
        // count to count - 1.
        if (this.getCount() > 0 && this.getFaceDownCount() >= this.getCount()) {
            this.setFaceDown(this.getCount() - 1);
        }
    }
    
    @Override
    public void addLegalMoves(final Pile[] array) {
        this.moves.clear();
        final int count = this.getCount();
        final int faceDownCount = this.getFaceDownCount();
        if (count > 0) {
            final int[] cards = this.getCards();
            final int n = count - 1;
            final int n2 = cards[n];
            for (final Pile pile : array) {
                if (pile.getIndex() != this.getIndex()) {
                    if (pile instanceof Foundation) {
                        if (Pile.isSameSuitNext(n2, pile.getTopCard())) {
                            final Move move = new Move();
                            move.set(1, this.getIndex(), pile.getIndex(), this.getFaceDownCount(), false, this.getCount(), false);
                            this.moves.add(move);
                        }
                    }
                    else if (pile instanceof SlidingPoint) {
                        // The walk goes from the top card down through the face-up cards. It stops
                        // at the first card that cannot sit under the one above it, offering each
                        // valid run start as a move of count - i cards.
                        int n3 = -1;
                        for (int i = n; i >= faceDownCount; --i) {
                            final int n4 = cards[i];
                            // n3 starts at -1 for the top card, which has no card above it.
                            if (!Pile.canBuildBelow(n4, n3)) {
                                break;
                            }
                            if (Pile.canStackOn(n4, pile.getTopCard())) {
                                final Move move2 = new Move();
                                move2.set(count - i, this.getIndex(), pile.getIndex(), this.getFaceDownCount(), false, this.getCount(), false);
                                this.moves.add(move2);
                            }
                            n3 = n4;
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public int getMaxIndex() {
        return this.getFaceDownCount();
    }
    
    @Override
    public Move pickMove(final Pile[] array, final boolean b, final int n) {
        return this.findFirstPlayableMove(array, n);
    }
    
    @Override
    public boolean isFoundation() {
        return this.getFaceDownCount() == 0;
    }
}
