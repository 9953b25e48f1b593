/*
 * Supplies the cards that the other piles deal from. It is filled with either a given order or a
 * uniform shuffle of 0 to size-1, and its count is then reset to full so deals take cards off the
 * end of the array. It offers no moves and is never a foundation.
 */
package app.solitaire.game;

import java.util.Random;

public class Deck extends Pile {

    private final Random random = new Random();

    public Deck(int size) {
        super(-1, size, size, size, 0);
    }

    @Override
    public void addLegalMoves(Pile[] cp) {
    }

    @Override
    public void dealFrom(Pile from, boolean finalCard) {
        // cannot deal a deck
    }

    @Override
    public int getMaxIndex() {
        return getCount();
    }

    @Override
    public boolean isFoundation() {
        return false;
    }

    @Override
    public Move pickMove(Pile[] p, boolean drawCycle, int depth) {
        return null;
    }

    // Use the given card order as the deck.
    public void setOrder(int[] cards) {
        setCards(cards);
        resetCount();
    }

    // Fill the deck with all cards and shuffle them.
    public void shuffle() {
        int i, j, k, l;
        int[] cards = getCards();
        for (i = 0; i < cards.length; i++) {
            cards[i] = i;
        }
        l = cards.length;
        while (l > 0) {
            // Swaps a random slot from [0, l) into slot l-1, then shrinks l by one each pass.
            k = random.nextInt(l);
            j = cards[l - 1];
            cards[l - 1] = cards[k];
            cards[k] = j;
            l = l - 1;
        }
        resetCount();
    }
}
