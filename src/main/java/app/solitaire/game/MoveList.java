package app.solitaire.game;

public class MoveList {
    private final Move[] moves;
    private int size;

    public MoveList(int movesSize) {
        // Game moves are copied into this array.
        moves = new Move[movesSize];
        // Move instances are reused and never removed.
        for (int i = 0; i < movesSize; i++) {
            moves[i] = new Move(); // initialize
        }
    }

    // Copy the move into the next free slot.
    public void add(Move move) {
        if (null != move) {
            // Copies into a slot that is reused, so callers must not keep a returned Move across
            // clear and add.
            moves[size].copyFrom(move);
            size++;
        }
    }

    public void clear() {
        setSize(0);
    }

    public Move get(int i) {
        // Checks against the full capacity, not size, so slots past size give back old or empty
        // moves.
        if (i >= 0 && i < moves.length) {
            return moves[i];
        }
        return null;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
