package app.solitaire.game;

// Pile whose top card can move onto a Foundation or SlidingPoint pile.
public class FinalPoint extends Pile
{
    public FinalPoint(final int index, final int count, final int count2, final int faceDown, final int count3) {
        super(index, count, count2, faceDown, count3);
    }
    
    @Override
    public void addLegalMoves(final Pile[] array) {
        this.moves.clear();
        if (this.getCount() > 0) {
            final int n = this.getCards()[this.getCount() - 1];
            for (final Pile pile : array) {
                if (pile.getIndex() != this.getIndex()) {
                    if (pile instanceof Foundation) {
                        if (Pile.isSameSuitNext(n, pile.getTopCard())) {
                            final Move move = new Move();
                            move.set(1, this.getIndex(), pile.getIndex(), this.getFaceDownCount(), false, this.getCount(), false);
                            this.moves.add(move);
                        }
                    }
                    else if (pile instanceof SlidingPoint && Pile.canStackOn(n, pile.getTopCard())) {
                        final Move move2 = new Move();
                        move2.set(1, this.getIndex(), pile.getIndex(), this.getFaceDownCount(), false, this.getCount(), false);
                        this.moves.add(move2);
                    }
                }
            }
        }
    }
    
    @Override
    public int getMaxIndex() {
        return this.getCount() - 1;
    }
    
    @Override
    public Move pickMove(final Pile[] array, final boolean b, final int n) {
        // With b set, no move is offered while pile 11 holds cards.
        if (b && array[11].getCount() > 0) {
            return null;
        }
        return this.findFirstPlayableMove(array, n);
    }
    
    @Override
    public boolean isFoundation() {
        return this.getCount() <= 1;
    }
}
