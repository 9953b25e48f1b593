/*
 * Records one move between piles as plain fields: source and target pile indices, the number of
 * cards, a start position, an extra value, whether a card is revealed, whether play was automatic,
 * and a search depth. Instances are reused through copyFrom and set, and read and write store them
 * in one fixed field order.
 */
package app.solitaire.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Single move within solitaire game board.
public class Move {
    // copy fields from src reference
    public void copyFrom(Move src) {
        // A null src leaves every field unchanged; unlike set, this also copies depth.
        if (null != src) {
            setRevealsCard(src.isRevealsCard());
            setCount(src.getCount());
            setSource(src.getSource());
            setTarget(src.getTarget());
            setStart(src.getStart());
            setExtra(src.getExtra());
            setAutomatic(src.isAutomatic());
            setDepth(src.getDepth());
        }
    }
    private int source, target, count, start, extra, depth;
    private boolean revealsCard, automatic;

    public int getSource() {
        return source;
    }

    public int getCount() {
        return count;
    }

    public int getExtra() {
        return extra;
    }

    public int getStart() {
        return start;
    }

    public int getDepth() {
        return depth;
    }

    public int getTarget() {
        return target;
    }

    /**
     * True for foundation-to-foundation moves, or when the whole source tableau pile moves (count
     * equals its card count) onto an empty tableau pile. For example, source 2 holding 3 cards,
     * count 3 and an empty target 5 give true. Everything else is false here.
     */
    public boolean isLegal(Pile[] piles) {
        int i, j;
        i = getSource();
        j = getTarget();
        if ((Solitaire.isFoundationIndex(i) && Solitaire.isFoundationIndex(j))
                || (Solitaire.isTableauIndex(i) && Solitaire.isTableauIndex(j)
                        && piles[j].getCount() == 0
                        && piles[i].getCount() == getCount())) {
            return true;
        }
        return false;
    }

    public boolean isRevealsCard() {
        return revealsCard;
    }

    public boolean isAutomatic() {
        return automatic;
    }

    /**
     * Reads in the exact order write uses; depth is not stored, so it keeps whatever value this
     * instance already held.
     */
    public void read(DataInputStream dis) throws IOException {
        revealsCard = dis.readBoolean();
        count = dis.readInt();
        source = dis.readInt();
        target = dis.readInt();
        start = dis.readInt();
        extra = dis.readInt();
        setAutomatic(dis.readBoolean());
    }

    public void write(DataOutputStream dos) throws IOException {
        dos.writeBoolean(revealsCard);
        dos.writeInt(count);
        dos.writeInt(source);
        dos.writeInt(target);
        dos.writeInt(start);
        dos.writeInt(extra);
        dos.writeBoolean(automatic);
    }

    /**
     * Depth is left untouched, so a reused instance carries its previous depth.
     */
    public void set(int count, int source, int target, int start, boolean revealsCard, int extra,
            boolean automatic) {
        setCount(count);
        setSource(source);
        setTarget(target);
        setStart(start);
        setRevealsCard(revealsCard);
        setExtra(extra);
        setAutomatic(automatic);
    }

    public void setSource(int s) {
        source = s;
    }

    public void setCount(int c) {
        this.count = c;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setRevealsCard(boolean reveals) {
        this.revealsCard = reveals;
    }

    public void setAutomatic(boolean automatic) {
        this.automatic = automatic;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public Move(Move src) {
        copyFrom(src);
    }

    public Move() {
    }
}
