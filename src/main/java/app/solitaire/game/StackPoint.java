package app.solitaire.game;

// Pile that deals up to count2 cards onto the waste pile and takes them all back when empty.
public class StackPoint extends Pile
{
    private int count2;
    
    public StackPoint(final int index, final int count, final int faceDown, final int count2) {
        // The same count fills the first three size arguments of the base constructor, and count2
        // is the deal size.
        super(index, count, count, count, faceDown);
        this.setCount(count2);
    }
    
    public int getCount2() {
        return this.count2;
    }
    
    /**
     * This setter writes count2 rather than the pile's card count.
     */
    public void setCount(final int count2) {
        this.count2 = count2;
    }
    
    @Override
    public boolean canAct(final Board board) {
        // In visible mode with a draw count above 1, an empty pile may act only while fewer than
        // two automatic moves are in history.
        if (board instanceof Solitaire && board.settings.visible) {
            final boolean b = ((Solitaire)board).getDrawCount() > 1;
            if (this.getCount() == 0) {
                return b && board.countFlagged() < 2;
            }
        }
        return super.canAct(board);
    }
    
    @Override
    public void addLegalMoves(final Pile[] array) {
        this.moves.clear();
        if (this.getCount() > 0) {
            // A deal takes count2 cards, or fewer when the pile holds less, e.g. count2 3 with 2
            // cards deals 2.
            final int min = Math.min(this.getCount2(), this.getCount());
            for (int length = array.length, i = 0; i < length; ++i) {
                final Pile pile = array[i];
                // Only the waste pile is used, for both dealing and taking
                // back.
                if (pile instanceof FinalPoint) {
                    final Move move = new Move();
                    move.set(min, this.getIndex(), pile.getIndex(), this.getFaceDownCount(), true, this.getCount(), false);
                    this.moves.add(move);
                    return;
                }
            }
        }
        else {
            for (int length = array.length, i = 0; i < length; ++i) {
                final Pile pile = array[i];
                if (pile instanceof FinalPoint && pile.getCount() > 0) {
                    final Move move = new Move();
                    // The take-back moves the whole waste pile back and is marked as
                    // revealing, so both apply and undo transfer it card by card.
                    move.set(pile.getCount(), pile.getIndex(), this.getIndex(), pile.getFaceDownCount(), true, this.getCount(), true);
                    this.moves.add(move);
                    return;
                }
            }
        }
    }
    
    @Override
    public int getMaxIndex() {
        return this.getCount();
    }
    
    @Override
    public Move pickMove(final Pile[] array, final boolean b, final int n) {
        return null;
    }
    
    @Override
    public boolean isFoundation() {
        return this.getCount() == 0;
    }
}
