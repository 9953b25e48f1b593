/*
 * Tests the Klondike rules on a board whose piles are set up exactly with the shared clear and put
 * helpers. In put, the argument after the pile index is the number of face-down cards. Moves are
 * played through the same legal-move generation the game uses. The tests use pile 0 and up for the
 * tableau, 7 to 10 for the foundations, 11 for the stock and 12 for the waste. The tests cover
 * stacking, Vegas stock passes, scoring, undo, end-of-game checks and the order of hints.
 */
package app.solitaire.game;

import static com.cyvanor.solitaire.GamePlayTest.clear;
import static com.cyvanor.solitaire.GamePlayTest.put;
import static com.cyvanor.solitaire.GamePlayTest.range;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.game.GameSession;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 6: the Klondike rules the board plays by (cards are suit * 13 + rank; suits 0/2 and 1/3 share a colour). */
@RunWith(RobolectricTestRunner.class)
public class KlondikeRulesTest {
    private final Solitaire board = new Solitaire(null);

    /**
     * Plays the first legal move generated for the pile and applies it to the board. The caller
     * gets its own Move object, so later changes to the pile's move list do not change it.
     */
    private Move play(int pile) {
        Pile from = board.pointAt(pile);
        from.addLegalMoves(board.getPoints());
        Move move = new Move(from.getMoves().get(0));
        board.applyMove(move, true, null);
        return move;
    }

    /**
     * Builds a move directly, without checking legality, for the scoring and undo checks.
     */
    private static Move move(int count, int source, int target, int faceDown, boolean reveals, int size) {
        Move move = new Move();
        move.set(count, source, target, faceDown, reveals, size, reveals);
        return move;
    }

    /**
     * For each pile, appends its first getCount cards and then its face-down count. Two snapshots
     * are equal only if every pile has the same cards and the same hidden count, and spare array
     * capacity plays no part.
     */
    private int[] snapshot() {
        int[] all = new int[0];
        for (Pile pile : board.getPoints()) {
            int[] one = Arrays.copyOf(pile.getCards(), pile.getCount() + 1);
            one[pile.getCount()] = pile.getFaceDownCount();
            all = Arrays.copyOf(all, all.length + one.length);
            System.arraycopy(one, 0, all, all.length - one.length, one.length);
        }
        return all;
    }

    @Test
    public void tableauBuildsDownInAlternateColoursAndFoundationsUpBySuit() {
        // Cards are suit * 13 + rank. 14 (suit 1, rank 1) goes on 2 (suit 0, rank 2): one rank
        // lower and the other colour. 27 is rejected because suit 2 has the same colour as suit 0,
        // and 15 is rejected because it has the same rank as 2. With -1 as the target, the tableau
        // takes rank 12 but not 11, and a foundation takes the ace 0.
        assertTrue(Pile.canStackOn(14, 2));
        assertFalse(Pile.canStackOn(27, 2));
        assertFalse(Pile.canStackOn(15, 2));
        assertTrue(Pile.canStackOn(12, -1));
        assertFalse(Pile.canStackOn(11, -1));
        assertTrue(Pile.isSameSuitNext(0, -1));
        assertTrue(Pile.isSameSuitNext(1, 0));
        assertFalse(Pile.isSameSuitNext(14, 0));
        clear(board);
        // Pile 0 holds face-down 40 under the open king 12 and queen 24, and foundation 7 holds
        // suit 2 from rank 0 to rank 10.
        put(board, 0, 1, 40, 12, 24);
        put(board, 7, 0, range(26, 36));
        board.pointAt(0).addLegalMoves(board.getPoints());
        MoveList moves = board.pointAt(0).getMoves();
        assertEquals(6, moves.getSize());
        assertEquals(2, moves.get(0).getCount());
        // The king-and-queen move is rejected while 40 lies face down under it. It is accepted
        // once pile 0 holds only those two cards, and the same move-list object is used for both
        // checks.
        assertFalse(board.isValidMove(moves.get(0)));
        put(board, 0, 0, 12, 24);
        board.pointAt(0).addLegalMoves(board.getPoints());
        assertTrue(board.isValidMove(moves.get(0)));
        board.pointAt(7).addLegalMoves(board.getPoints());
        // The foundation's top card 36 (suit 2, rank 10) has exactly one move: onto queen 24 in
        // pile 0.
        assertEquals(1, board.pointAt(7).getMoves().getSize());
        assertEquals(0, board.pointAt(7).getMoves().get(0).getTarget());
    }

    @Test
    public void vegasLimitsStockPassesToNoneInDrawOneAndTwoInDrawThree() {
        clear(board);
        board.settings.vegas = true;
        put(board, 11, 0, 0, 1, 2);
        // Three single draws empty the 3-card stock. In Vegas draw-one, the empty stock then
        // cannot be turned over.
        play(11);
        play(11);
        play(11);
        assertFalse(board.pointAt(11).canAct(board));
        board.settings.drawThree = true;
        board.updateDrawCount();
        for (int pass = 0; pass < 2; pass++) {
            assertTrue(board.pointAt(11).canAct(board));
            // Each pass first turns the 3 waste cards back into the stock, so the move count and
            // the stock count are both 3, and then deals them again. After two turnovers, which
            // countFlagged counts, the stock stays empty until Vegas is switched off.
            assertEquals(3, play(11).getCount());
            assertEquals(3, board.pointAt(11).getCount());
            play(11);
        }
        assertEquals(2, board.countFlagged());
        assertFalse(board.pointAt(11).canAct(board));
        board.settings.vegas = false;
        assertTrue(board.pointAt(11).canAct(board));
    }

    @Test
    public void standardAndVegasScoring() {
        Move recycle = move(24, 12, 11, 0, true, 0);
        // The helper's arguments are count, source, target, face-down count, reveals and pile
        // size. Waste to tableau scores 5, tableau to foundation 10 and foundation back to tableau
        // -15. Moving 2 of 5 cards with 3 face down exposes a card and scores 5; moving 1 exposes
        // nothing and scores 0.
        assertEquals(5, board.moveScore(move(1, 12, 0, 0, false, 1), true));
        assertEquals(10, board.moveScore(move(1, 0, 7, 0, false, 1), true));
        assertEquals(-15, board.moveScore(move(1, 7, 0, 0, false, 1), true));
        assertEquals(5, board.moveScore(move(2, 0, 1, 3, false, 5), true));
        assertEquals(0, board.moveScore(move(1, 0, 1, 3, false, 5), true));
        assertEquals(-100, board.moveScore(recycle, true));
        assertEquals(0, board.moveScore(recycle, false));
        board.getMoveHistory().add(move(1, 0, 7, 0, false, 1));
        board.getMoveHistory().add(recycle);
        // The history adds up to 10 - 100. With true, the total comes out as 0; with false, the
        // turnover costs nothing and the total is 10.
        assertEquals(0, board.totalScore(true));
        assertEquals(10, board.totalScore(false));
        board.settings.vegas = true;
        board.getMoveHistory().add(move(1, 12, 8, 0, false, 1));
        board.getMoveHistory().add(move(1, 8, 3, 0, false, 1));
        board.getMoveHistory().add(move(1, 12, 3, 0, false, 1));
        // In Vegas, the total starts at -52, each card that goes onto a foundation adds 5 and each
        // card taken off one subtracts 5. Tracing the five moves: +5, 0, +5, -5, 0.
        assertEquals(-52 + 5 + 5 - 5, board.totalScore(true));
    }

    @Test
    public void undoTakesBackEachKindOfMove() {
        clear(board);
        board.settings.drawThree = true;
        board.updateDrawCount();
        put(board, 0, 1, 51, 2);
        put(board, 1, 0, 16);
        put(board, 2, 0, 0);
        put(board, 11, 3, 3, 4, 5);
        int[] start = snapshot();
        // Card 2 (suit 0, rank 2) moves onto 16 (suit 1, rank 3), which leaves 51 to be turned
        // face up.
        play(0);
        assertEquals(0, board.pointAt(0).getFaceDownCount());
        // The ace 0 goes up to a foundation. The next play deals the three stock cards to the
        // waste.
        play(2);
        play(11);
        int[] dealt = snapshot();
        // With the stock empty, this play turns the whole waste back, leaving pile 12 empty.
        play(11);
        assertEquals(0, board.pointAt(12).getCount());
        board.undoLastMove();
        assertArrayEquals(dealt, snapshot());
        for (int i = 0; i < 3; i++) board.undoLastMove();
        // Undo restores the face-down count as well as the cards, so the snapshot taken before the
        // reveal matches again.
        assertArrayEquals(start, snapshot());
        assertEquals(0, board.moveCount());
        // A stock move of several cards that is not marked revealing also goes card by card both ways.
        board.applyMove(move(3, 11, 12, 3, false, 3), true, null);
        board.undoLastMove();
        assertArrayEquals(start, snapshot());
    }

    @Test
    public void wonWhenAllCardsAreOnTheFoundationsAndAutoCompletableWhenAllIsOpen() {
        clear(board);
        for (int suit = 0; suit < 3; suit++) put(board, 7 + suit, 0, range(suit * 13, suit * 13 + 12));
        put(board, 10, 0, range(39, 49));
        put(board, 0, 0, 51, 50);
        assertFalse(board.isFoundationsOnly());
        // isGameWon already holds with two open cards left on the tableau, while isFoundationsOnly
        // is still false.
        assertTrue(board.isGameWon());
        put(board, 0, 1, 51, 50);
        // A face-down card under them, or a card left in the stock, makes isGameWon false.
        assertFalse(board.isGameWon());
        put(board, 0, 0, 51);
        put(board, 11, 0, 50);
        assertFalse(board.isGameWon());
        put(board, 11, 0);
        put(board, 0, 0);
        put(board, 10, 0, range(39, 51));
        // isFoundationsOnly holds only after foundation 10 is completed and all 52 cards are on
        // the foundations.
        assertTrue(board.isFoundationsOnly());
    }

    @Test
    public void hintsRankFoundationThenRevealThenClearedColumnThenWasteThenStock() {
        clear(board);
        put(board, 0, 0, 0);
        put(board, 1, 0, 2);
        put(board, 3, 1, 45, 16);
        put(board, 4, 0, 4);
        put(board, 12, 0, 14);
        put(board, 11, 0, 30);
        board.computeCandidates();
        // The hints come in this order, each with the class classifyMove gives it: the ace 0 to a
        // foundation (7), 16 off face-down 45 (6), 2, the only card in pile 1 (5), waste card 14
        // (3), then the stock draw (2). After these five there is no hint left.
        int[] ranks = {7, 6, 5, 3, 2};
        int[] sources = {0, 3, 1, 12, 11};
        for (int i = 0; i < ranks.length; i++) {
            Move hint = board.currentCandidate();
            assertEquals(sources[i], hint.getSource());
            assertEquals(ranks[i], GameSession.classifyMove(board, hint, false));
            board.nextCandidate();
        }
        assertNull(board.currentCandidate());
    }
}
