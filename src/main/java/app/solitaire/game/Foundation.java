package app.solitaire.game;

// The four piles where the ace can be placed and completion
// of each suit is achieved.
public class Foundation extends Pile {
    public Foundation(int idx, int fullLen, int dealSize) {
        super(idx, 0, 0, fullLen, dealSize);
    }

    // Add legal moves of the top card onto a tableau pile,
    // or of an ace onto an empty foundation.
    @Override
    public void addLegalMoves(Pile[] piles) {
        // The move list is rebuilt from scratch on every call.
        moves.clear();
        boolean ace = false;
        if (getCount() > 0) {
            int top = getCards()[getCount() - 1];
            ace = isAce(top);
            for (Pile p : piles) {
                if (p.getIndex() == getIndex()) {
                    continue;
                }
                if (p instanceof SlidingPoint) {
                    // build down play
                    if (!canStackOn(top, p.getTopCard())) {
                        continue;
                    }
                } else if (p instanceof Foundation) {
                    // Only an ace may move between foundations, and only onto an empty one.
                    if (!ace) {
                        continue;
                    }
                    if (p.getCount() > 0) {
                        continue;
                    }
                } else {
                    // Will not be stacked on a stock or waste pile
                    continue;
                }
                Move move = new Move();
                // The count argument is 1 here, which moves a single card.
                move.set(1, this.getIndex(), p.getIndex(),
                        getFaceDownCount(), false,
                        getCount(), false);
                moves.add(move);
            }
        }
    }

    @Override
    public int getMaxIndex() {
        return getCount() - 1;
    }

    @Override
    public boolean isFoundation() {
        return true;
    }

    @Override
    public Move pickMove(Pile[] p, boolean drawCycle, int depth) {
        return null;
    }
}
