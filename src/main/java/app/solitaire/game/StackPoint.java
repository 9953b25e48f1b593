package app.solitaire.game;

// Pile that deals up to drawCount cards onto the waste pile and takes them all back when empty.
public class StackPoint extends Pile
{
    private int drawCount;
    
    public StackPoint(final int index, final int count, final int dealSize, final int drawCount) {
        // The same count fills the first three size arguments of the base constructor, and
        // dealSize is the deal size.
        super(index, count, count, count, dealSize);
        this.setDrawCount(drawCount);
    }
    
    public int getDrawCount() {
        return this.drawCount;
    }
    
    /**
     * This setter writes drawCount rather than the pile's card count.
     */
    public void setDrawCount(final int drawCount) {
        this.drawCount = drawCount;
    }
    
    @Override
    public boolean canAct(final Board board) {
        // In Vegas mode with a draw count above 1, an empty pile may act only while fewer than
        // two automatic moves are in history.
        if (board instanceof Solitaire && board.settings.vegas) {
            final boolean multiDraw = ((Solitaire)board).getDrawCount() > 1;
            if (this.getCount() == 0) {
                return multiDraw && board.countFlagged() < 2;
            }
        }
        return super.canAct(board);
    }
    
    @Override
    public void addLegalMoves(final Pile[] piles) {
        this.moves.clear();
        if (this.getCount() > 0) {
            // A deal takes drawCount cards, or fewer when the pile holds less, e.g. drawCount 3 with
            // 2 cards deals 2.
            final int min = Math.min(this.getDrawCount(), this.getCount());
            for (int length = piles.length, i = 0; i < length; ++i) {
                final Pile pile = piles[i];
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
            for (int length = piles.length, i = 0; i < length; ++i) {
                final Pile pile = piles[i];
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
    public Move pickMove(final Pile[] piles, final boolean drawCycle, final int depth) {
        return null;
    }
    
    @Override
    public boolean isFoundation() {
        return this.getCount() == 0;
    }
}
