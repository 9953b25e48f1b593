/*
 * Draws a solitaire board as a screen fragment and turns touches into moves on the shared game
 * session. Each update first reads touch state in handleTouch. Then, while holding the session's
 * lock, it ticks the game and calls updateLayout, which gives every card of every pile a target
 * from pileX and pileY and moves it toward that target through animateStep. onDraw paints the
 * empty slots, the cardLayout rows (moving and dragged rows on top), the buttons, the footer and
 * the tutorial text. layoutMode, the layout that gives the largest card, is recomputed at each
 * update and draw and steers all position math.
 */
package app.game;

import app.solitaire.game.Board;
import app.solitaire.game.Move;
import app.solitaire.game.Pile;
import app.solitaire.game.Solitaire;
import com.google.android.gms.ads.AdSize;
import app.solitaire.ui.Command;
import app.solitaire.ui.ScreenFragment;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.view.Gravity;

import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;
import com.cyvanor.solitaire.utils.DigitConverter;
import com.cyvanor.solitaire.utils.BitmapCanvas;

import java.util.Arrays;

/**
 *
 * Views of this class display the move grid and perform moves.
 *
 */
public class SolitaireBoardView extends ScreenFragment {
    /**
     * Time of the last touch; update removes the keep-screen-on flag once 60000 ms pass after it
     * with no finger down.
     */
    private long lastInteractionMillis;
    /**
     * Taken from the activity's cardDealer in onPrepare; update locks on it while ticking and
     * laying out.
     */
    public GameSession game;
    /**
     * Set by onResize; the next updateLayout drops cardLayout, so every card is re-added straight
     * at its new position instead of sliding there from a stale one.
     */
    public boolean invalidatedForResize;
    /**
     * Pile of the drag source, or -1 when there is none; hasDrag needs this and dragIndex both
     * non-negative.
     */
    private int dragPile;
    /**
     * Position within dragPile of the first card taken; updateLayout moves the cards from here to
     * the top of the pile with the finger.
     */
    private int dragIndex;
    /**
     * Lists details about each card on the board, in drawing order.
     * <ol start="0"><li>Image id</li>
     * <li>Current x</li>
     * <li>Current y</li>
     * <li>Current rotation angle</li>
     * <li>Target x</li>
     * <li>Target y</li>
     * <li>Target rotation angle</li>
     * <li>Starting x</li>
     * <li>Starting y</li>
     * <li>Animation length</li>
     * <li>Animation length (copy)</li>
     * <li>1 when the card is drawn above everything else</li>
     * <li>Delay before the card starts moving</li>
     * </ol>
     */
    private int[][] cardLayout;
    /**
     * One flag per cardLayout row, filled by markCovered, for rows that are off their target or
     * lie above such a row in the same pile; drawCardLayer draws these in its second pass so they
     * appear above resting cards. It holds 52 entries.
     */
    private boolean[] covered;
    /**
     * Nine-patch behind each footer field; its padding supplies paddingLeft and paddingBottom in
     * onPrepare.
     */
    private NinePatchDrawable columnBackground;
    private int paddingLeft;
    private int paddingBottom;
    /**
     * Gap between board items in pixels, never below 1; recomputed in onResize.
     */
    private int margin;
    /**
     * 0, 1 or 2 from getBestLayoutMode: in 0 the four buttons form a row along the bottom, in 1
     * and 2 a column along one side, and 2 also lays out nine card widths with the foundations
     * stacked vertically.
     */
    private int layoutMode;
    /**
     * Press point; the offset from it to curX/curY is added to every dragged card.
     */
    private int pressX;
    private int pressY;
    /**
     * Current finger position, updated while the superclass reports dragging.
     */
    private int curX;
    private int curY;
    /**
     * This view's own drag flag, true only once the finger has moved past dragThreshold from a
     * card that has a drag source; super.dragging only reports that the finger is moving.
     */
    private boolean dragging;
    /**
     * Sum of horizontal and vertical finger movement, in pixels, needed before a press turns into
     * a drag.
     */
    private int dragThreshold;
    /**
     * First and last cardLayout rows being dragged, -1 when none; updateLayout resets and refills
     * them on each call.
     */
    private int selectedFirst;
    private int selectedLast;
    /**
     * Set by requestAutoMove and read once: the next updateLayout skips the hint placement and
     * advances the animation by a single 20000 ms step.
     */
    private boolean autoMovePending;
    /**
     * Time text drawn last; update compares it with the current text to decide whether to redraw.
     */
    private String lastFooterText;
    /**
     * Frames still to draw with rotation reset to 0; onDraw reloads it to 3 while state is 4, or
     * state is 5 with an animation running.
     */
    private int hintTimer;
    /**
     * Time of the last horn sound; update plays it at most once every 50 ms.
     */
    private long lastWarnMillis;
    private final int pileSlot0 = 0;
    private final int pileSlot1 = 1;
    private final int pileSlot2 = 2;
    private final int pileSlot3 = 3;
    private final int pileSlot4 = 4;
    private final int pileSlot5 = 5;
    private final int pileSlot6 = 6;
    private final int pileSlot7 = 7;
    private final int pileSlot8 = 8;
    private final int pileSlot9 = 9;
    private final int pileSlot10 = 10;
    private final int pileSlot11 = 11;
    private final int pileSlot12 = 12;
    /**
     * Reused buffer for locateCard: the pile, then the card to take from it.
     */
    private final int[] hitPileInfo = new int[2];
    /**
     * Set after a drag move from a tableau or waste pile while dragTips remain; update shows the
     * dialog once state is 1 and nothing moves.
     */
    private boolean pendingToast = false;
    /**
     * Set after each move made by touch; update needs it for the dialog shown when
     * SaveManager.wins is 1.
     */
    private boolean moved = false;
    /**
     * True if the view size was unknown in onPrepare or at any resize; once true it blocks that
     * dialog.
     */
    private boolean hasPausedOnce = false;
    /**
     * True while this view has not set the keep-screen-on flag, so set and remove commands always
     * alternate.
     */
    private boolean screenFlagReleased = true;
    private final float cardAspectRatio = 0.7653061F;

    /**
     * X location of the undo button shown in tutorial mode
     */
    private int stockUndoX() {
        // The small layout is the one with room for two button heights below the columns; there
        // the button goes at the right edge, the same x as the OK button.
        if (isSmallLayout())
            return boundsRight - getRoundButtonWidth();
        else
            return boundsLeft;
    }

    /**
     * Y location of the undo button shown in tutorial mode
     */
    private int stockUndoY() {
        // In the small layout it sits one button height above okButtonY, so the two buttons stack;
        // otherwise it sits at the bottom of the board.
        if (isSmallLayout())
            return getBoardHeight() - getRoundButtonHeight() * 2;
        else
            return getBoardHeight() - getRoundButtonHeight();
    }

    /**
     * X location of the undo button
     */
    private int undoX() {
        // The four button slots are pause 0, hint 1, restart 2 and undo 3; buttonSlotX mirrors
        // them for left-handed play.
        return buttonSlotX(3);
    }

    /**
     * Y location of the undo button
     */
    private int undoY() {
        return buttonSlotY(3);
    }

    /**
     * Finds the row for imageId, or adds one, and moves it to row index. An existing row gets new
     * targets only when target x, y or rotation differ; its animation then restarts from the
     * card's current position. An unchanged target leaves a running animation alone, so calling
     * this for every card on every update does not reset motion. A new image is inserted at index,
     * or appended when index is negative or past the end.
     */
    private void setCardLayout(int index, int imageId, int x, int y, int rotation, int targetX,
                               int targetY, int targetRotation, int duration, boolean raised, int delay) {
        // Same column order as the list above: the start position repeats x and y, and the
        // duration is stored twice.
        int[] entry = new int[] {
                imageId,
                x,
                y,
                rotation,
                targetX,
                targetY,
                targetRotation,
                x,
                y,
                duration,
                duration,
                raised ? 1 : 0,
                delay
        };
        int step = 1;
        if (cardLayout != null) {
            int found = 0;
            while (found < cardLayout.length && cardLayout[found][0] != imageId)
                found++;
            if (found < cardLayout.length) {
                if (cardLayout[found][4] != targetX || cardLayout[found][5] != targetY || cardLayout[found][6] != targetRotation) {
                    // Copies four columns, 4 to 7 (the three targets and the start x); column 7 is
                    // then overwritten with the current x.
                    System.arraycopy(entry, 4, cardLayout[found], 4, 4);
                    // the animation starts from where the card is right now
                    cardLayout[found][7] = cardLayout[found][1];
                    cardLayout[found][8] = cardLayout[found][2];
                    cardLayout[found][9] = duration;
                    cardLayout[found][10] = duration;
                    cardLayout[found][11] = raised ? 1 : 0;
                    // A delay of zero or less keeps whatever delay the row still has left.
                    if (delay > 0)
                        cardLayout[found][12] = delay;
                    needsRedraw = true;
                }
                // An index past the end moves the row to the last place.
                if (index >= cardLayout.length)
                    index = cardLayout.length - 1;
                if (index >= 0 && index != found) {
                    needsRedraw = true;
                    int[] buffer = cardLayout[found];
                    // step is +1 when the card moves to a later row and -1 when it moves to an
                    // earlier one; for example moving row 2 to row 5 copies rows 3, 4 and 5 down
                    // one place each.
                    if (found >= index)
                        step = -1;
                    for (int i = found; i != index; i += step)
                        cardLayout[i] = cardLayout[i + step];
                    // The saved row lands at its new place after the shift; the rows in between
                    // keep their order.
                    cardLayout[index] = buffer;
                }
                return;
            }
        }
        // Reached only for an image with no row yet, including the first call, when cardLayout is
        // null.
        needsRedraw = true;
        if (cardLayout == null)
            index = 0;
        else if (index < 0 || index > cardLayout.length)
            index = cardLayout.length;
        // An index equal to the length appends; for example, index 4 in a 4-row table makes the
        // new row the fifth.
        cardLayout = insertRow(cardLayout, index, entry);
	}

    /**
     * Passes x, y and rotation as both the current and the target values. A new card therefore
     * starts at rest, while an existing card keeps its current position and animates toward the
     * new target.
     */
    private void addCardLayout(int index, int imageId, int x, int y, int rotation, int duration,
                               boolean raised, int delay) {
        setCardLayout(index, imageId, x, y, rotation, x, y, rotation,
                duration, raised, delay);
    }

    /**
     * @param deltaX Change in abscissa
     * @param deltaY Change in ordinate
     * @return Distance
     */
    private int distance(int deltaX, int deltaY) {
        // Euclidean length truncated to int; for example, deltas 3 and 4 give 5.
        return (int)Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    /**
     * Draws the empty-pile images: the foundation image for piles 7 to 10 and the column image for
     * piles 0 to 6, each at the pile's first card position.
     */
    private void drawPileSlots(BitmapCanvas canvas, int boardHeight, int inset, int cardHeight, int cardSize) {
        for (int i = 7; i <= 10; i++) {
            int x = pileX(i, 0, 0, 0, cardSize);
            int y = pileY(i, 0, 0, 0, 0, boardHeight, inset, cardHeight);
            drawBitmap(canvas, "cards_foundation_" + cardSize, x, y, 20);
        }
        for (int i = 0; i <= 6; i++) {
            // gameIndex -1 makes pileY skip its state-4 branch, so the column slots stay in place
            // even when the cards are gathered elsewhere.
            int x = pileX(i, -1, 0, 0, cardSize);
            int y = pileY(i, -1, 0, 0, 0, boardHeight, inset, cardHeight);
            drawBitmap(canvas, "cards_column_" + cardSize, x, y, 20);
        }
    }

    /**
     * Rotation of 90 or more shows the face: exactly 180 draws it flat and highlighted, and 90 to
     * 179 draws it turned. Below 90 the back shows: flat at 0, and narrowed horizontally
     * otherwise. A negative image id draws nothing.
     */
    private void drawCard(BitmapCanvas canvas, int imageId, int x, int y, int rotation, int cardSize) {
        if (imageId < 0)
            return;
        if (rotation >= 90) {
            if (rotation == 180)
                activity.cardImageCache.drawHighlightedCard(canvas, imageId, x, y, SaveManager.cardFace, true, cardSize);
            else
                activity.cardImageCache.drawRotatedCard(canvas, imageId, x, y, SaveManager.cardFace, cardSize, rotation);
            return;
        }
        // Any back other than 12 is drawn from a bitmap named by back and card size.
        if (SaveManager.cardBack != 12) {
            if (rotation == 0) {
                drawBitmap(canvas, "cards_back_" + SaveManager.cardBack + "_" + cardSize, x, y, 20);
            }
            else {
                drawBitmapScaled(canvas, "cards_back_" + SaveManager.cardBack + "_" + cardSize, x, y, rotation, 20);
            }
            return;
        }
        // back 12 is the custom saved image
        Bitmap cardImage = activity.cardImageCache.getBitmap("cards_saved_" + cardSize);
        // When no saved image is cached, the card is not drawn at all.
        if (cardImage != null) {
            if (rotation == 0) {
                canvas.drawBitmap(cardImage, x, y, 20);
            }
            else {
                // The narrowed image is centered on the card: for a 60 px wide image at scale 0.5,
                // x moves right by (60 - 30) / 2 = 15.
                float scale = getAngleAlpha(rotation);
                canvas.drawScaledBitmap(
                    cardImage, x + (int)(cardImage.getWidth() - cardImage.getWidth() * scale) / 2,
                    y, scale, 1.0f, 0, 0, cardImage.getWidth(), cardImage.getHeight());
            }
        }
    }

    /**
     * With all set, it draws only raised rows (column 11), which onDraw uses above the dark
     * overlay in state 2. Otherwise it draws the rows whose moving status equals translatedOnly:
     * false gives the resting cards and true the moving and dragged cards, so two calls put moving
     * cards on top. With resetRotation set, each drawn row's stored rotation becomes 0 before
     * drawing, so it shows its back and animateStep turns it again.
     */
    private void drawCardLayer(BitmapCanvas canvas, boolean translatedOnly, boolean all, int cardSize, boolean resetRotation) {
        if (cardLayout == null)
            return;
        if (all) {
            for (int[] crd : cardLayout) {
                if (crd[11] > 0)
                    drawCard(canvas, crd[0], crd[1], crd[2], crd[3], cardSize);
            }
            return;
        }
        // delayed cards are drawn first, back to front
        for (int i = cardLayout.length - 1; i >= 0; i--) {
            // && binds tighter than ||, so a row counts as moving when covered, or when it lies
            // between selectedFirst and selectedLast.
            if (translatedOnly != (covered[i] || i >= selectedFirst && i <= selectedLast))
                continue;
            if (cardLayout[i][12] > 0) {
                if (resetRotation) {
                    cardLayout[i][3] = 0;
                }
                drawCard(canvas, cardLayout[i][0], cardLayout[i][1], cardLayout[i][2], cardLayout[i][3], cardSize);
            }
        }
        // Undelayed rows are drawn in row order, so later rows cover earlier ones, and these cover
        // every delayed row.
        for (int i = 0; i < cardLayout.length; i++) {
            if (translatedOnly != (covered[i] || i >= selectedFirst && i <= selectedLast))
                continue;
            if (cardLayout[i][12] <= 0) {
                if (resetRotation) {
                    cardLayout[i][3] = 0;
                }
                drawCard(canvas, cardLayout[i][0], cardLayout[i][1], cardLayout[i][2], cardLayout[i][3], cardSize);
            }
        }
    }

    /**
     * Builds up to three footer fields, in the order moves, score and time, each paired with a
     * sample string (999 or "9:00") used as a steady width. The first field is placed at the left
     * column, the second is right-aligned at the right column, and the third is centered between
     * them or moved up a row when it would overlap the first. Nothing is drawn in state 4 or 5.
     */
    private void drawMoveInfo(BitmapCanvas canvas, int cardSize) {
        Integer sampleValue = 999;
        int state = game.state;
        if (state == 4 || state == 5)
            return;
        String[] fields = new String[0];
        String[] sample = new String[0];
        if (SaveManager.showMoves) {
            fields = appendString(
                fields,
                String.format(
                    activity.getString(R.string.display_score),
                    Integer.valueOf(game.getBoard().moveCount())));
            sample = appendString(
                sample,
                String.format(
                    activity.getString(R.string.display_score),
                    sampleValue));
        }
        if (SaveManager.showScore) {
            int value = game.getBoard().totalScore(game.isDrawOne());
            // Cumulative scoring shows the running total of the current draw mode followed by the
            // signed game score; for example, a total of 100 and a score of -5 give "100-5". The
            // sample always uses a plus sign.
            if (SaveManager.vegasCumulative && game.getBoard().settings.vegas) {
                fields = appendString(
                    fields,
                    replaceAll(
                        activity.getString(R.string.display_win),
                        "%1$d",
                        String.format("%d%+d",
                            Integer.valueOf(!game.isDrawOne() ? SaveManager.vegasTotalDrawThree : SaveManager.vegasTotalDrawOne),
                            Integer.valueOf(value))));
                sample = appendString(
                    sample,
                    replaceAll(
                        activity.getString(R.string.display_win),
                        "%1$d",
                        String.format("%d+%d",
                            Integer.valueOf(!game.isDrawOne() ? SaveManager.vegasTotalDrawThree : SaveManager.vegasTotalDrawOne),
                            sampleValue)));
            }
            else {
                fields = appendString(
                    fields,
                    String.format(
                        activity.getString(R.string.display_win),
                        Integer.valueOf(value)));
                sample = appendString(
                    sample,
                    String.format(
                        activity.getString(R.string.display_win),
                        sampleValue));
            }
        }
        if (SaveManager.showTime) {
            // Kept so update can redraw only when the displayed time text changes.
            lastFooterText = game.getBoard().formatElapsed();
            fields = appendString(fields, lastFooterText);
            sample = appendString(sample, "9:00");
        }
        // Text size comes from the superclass's buttonSize, so the footer scales with the buttons.
        int size = buttonSize;
        int rowHeight = measureTextHeight(size);
        canvas.setColor(0);
        if (fields.length > 0) {
            // Columns 0 and 6 swap sides in left-handed play, so min and max give the outer edges
            // in both cases.
            int x1 = pileX(0, 0, 0, 1, cardSize);
            int x2 = pileX(6, 0, 0, 1, cardSize);
            int colX = Math.min(x1, x2);
            int colRight = Math.max(x1, x2) + cardSize;
            int firstX = colX + paddingLeft;
            // In layout 0 the footer also rises above the bottom row of buttons.
            int y = getBoardHeight() - rowHeight - paddingBottom - (layoutMode == 0 ? margin + getRoundButtonHeight() : margin);
            int w0 = measureTextWidth(fields[0], size);
            int maxW0 = Math.max(w0, measureTextWidth(sample[0], size));
            canvas.drawNinePatch(columnBackground, firstX, y, w0, rowHeight);
            int halfRow = rowHeight / 2;
            float textY = y + halfRow;
            drawTextSized(canvas, fields[0], firstX + w0 / 2, textY, 3, size);
            // The right edge uses the wider of the real text and the sample, so the third field
            // does not shift as digits change.
            int firstRight = firstX + maxW0 + paddingLeft;
            if (fields.length > 1) {
                int w1 = measureTextWidth(fields[1], size);
                int maxW1 = Math.max(measureTextWidth(sample[1], size), w1);
                int secondX = colRight - w1 - paddingLeft;
                canvas.drawNinePatch(columnBackground, secondX, y, w1, rowHeight);
                // Mirrors firstRight: the left edge of the widest possible second field, with
                // padding on both sides.
                int secondLeft = colRight - maxW1 - paddingLeft - paddingLeft;
                drawTextSized(canvas, fields[1], secondX + w1 / 2, textY, 3, size);
                if (fields.length > 2) {
                    int w2 = measureTextWidth(fields[2], size);
                    int halfW2 = w2 / 2;
                    // Centered in the free span; for example, firstRight 100, secondLeft 300 and
                    // w2 60 give thirdX 170.
                    int thirdX = (secondLeft + firstRight) / 2 - halfW2;
                    if (firstRight + paddingLeft > thirdX) {
                        // no room between the other fields: move the third one a row up
                        Rect ps = new Rect();
                        columnBackground.getPadding(ps);
                        // Rises by the nine-patch's full height (padding plus text, or its minimum
                        // height) plus one margin.
                        y -= Math.max(ps.top + rowHeight + ps.bottom, columnBackground.getMinimumHeight()) + margin;
                        thirdX = colX + paddingLeft;
                    }
                    canvas.drawNinePatch(columnBackground, thirdX, y, w2, rowHeight);
                    drawTextSized(canvas, fields[2], thirdX + halfW2, y + halfRow, 3, size);
                }
            }
        }
    }

    private void drawStockSlots(BitmapCanvas canvas, int boardHeight, int inset, int cardHeight, int cardSize) {
        // Column image under pile 12's first position; gameIndex -1 again keeps it out of the
        // state-4 placement.
        drawBitmap(
            canvas, "cards_column_" + cardSize,
            pileX(12, -1, game.getBoard().getDrawCount(), 1, cardSize),
            pileY(12, -1, 0, game.getBoard().getDrawCount(), 0, boardHeight, inset, cardHeight),
            20
        );
        drawBitmap(
            canvas,
            "cards_stock_" + cardSize,
            pileX(11, 0, 0, 0, cardSize),
            pileY(11, 0, 0, 0, 0, boardHeight, inset, cardHeight),
            20
        );
    }

    /**
     * Draws the tutorial text in a white box below the columns. The text spans from the left
     * bounds (or from beside the tutorial undo button, when that sits at the left) to the OK
     * button column at the right.
     */
    private void drawHintText(BitmapCanvas canvas, int cardHeight) {
        int columnLeft =
            !isSmallLayout() && game.getBoard().stepIndex != 0 ?
            stockUndoX() + getRoundButtonWidth() : boundsLeft;
        int columnRight = menuButtonX();
        // The text starts below the sample column bottom plus padding, but never less than two
        // text lines above the board bottom.
        int y = Math.min(columnBottom(getBoardHeight(), cardHeight) + bottomPadding,
            getBoardHeight() - measureTextHeight(ScreenFragment.cardHeight) * 2);
        int h = getBoardHeight() - y;
        // The size starts one above cardHeight and drops before each try, so the first size tried
        // is cardHeight, and the loop stops at 3 even if the text still does not fit.
        int size = ScreenFragment.cardHeight + 1;
        int line = 0;
        String[] text = new String[0];
        int textHeight = 0;
        int maxWidth = 0;
        int rowHeight = 0;
        // shrink the font until the text fits below the columns
        for (boolean valid = false; !valid && size > 3; valid = textHeight < h) {
            size--;
            text = wrapText(DigitConverter.convertDigits(activity.getString(game.getBoard().currentStepText())),
                columnRight - columnLeft - bottomPadding * 2, size);
            maxWidth = 0;
            for (String s : text)
                maxWidth = Math.max(maxWidth, measureTextWidth(s, size));
            rowHeight = measureTextHeight(size);
            textHeight = text.length * rowHeight;
        }
        // Pushes the text down so it ends bottomPadding above the board bottom, but never above y.
        int textY = Math.max(getBoardHeight() - bottomPadding - textHeight, y);
        int width = columnRight - columnLeft;
        // The box is as wide as the longest line and centered in the span.
        fillRect(canvas, columnLeft + (width - maxWidth) / 2, textY, maxWidth, textHeight);
        canvas.setColor(0);
        for (; line < text.length; line++) {
            drawTextSized(canvas, text[line], columnLeft + width / 2, line * rowHeight + textY, 0x11, size);
        }
    }

    /**
     * Hit test on the stock pile's first card: left and top edges count, right and bottom do not.
     */
    private boolean isOverStock(int boardHeight, int inset, int cardHeight, int cardSize) {
        int x = pileX(11, 0, 0, 0, cardSize);
        int y = pileY(11, 0, 0, 0, 0, boardHeight, inset, cardHeight);
        return touchX >= x && touchX < x + cardSize &&
                touchY >= y && touchY < y + cardHeight;
    }

    /**
     * Returns the game index of the pile under a drop point, or -1 when there is none or no board.
     * Piles are checked from last to first. Each box runs from the first card's position to one
     * card past the slot after the top card. Tableau piles have no lower bound, so any drop below
     * a column's top still lands on it.
     */
    private int findPileAt(int px, int py, int boardHeight, int inset, int cardHeight, int cardSize) {
        Solitaire solitaire = game.getBoard();
        if (solitaire != null) {
            int plays = solitaire.getDrawCount();
            Pile[] piles = solitaire.getPoints();
            for (int i = piles.length - 1; i >= 0; i--) {
                Pile pile = piles[i];
                int index = pile.getIndex();
                int size = pile.getCount();
                int faceDown = pile.getFaceDownCount();
                int x = pileX(index, 0, plays, size, cardSize);
                int y = pileY(index, 0, faceDown, plays, size, boardHeight, inset, cardHeight);
                int endX = pileX(index, size, plays, size, cardSize) + cardSize;
                int endY = pileY(index, size, faceDown, plays, size, boardHeight, inset, cardHeight) + cardHeight;
                if (Solitaire.isTableauIndex(index) ?
                    px >= x && px <= endX && py >= y :
                    px >= x && px <= endX && py >= y && py <= endY)
                    return index;
            }
        }
        return -1;
    }

    /**
     * updateLayout adds rows pile by pile, from the last pile array entry to the first, so summing
     * pile sizes from the end finds the pile that holds row i. For example, with a last pile of 3
     * cards followed by one of 5, row 4 falls in the second pile (rows 3 to 7), so rows 5 to 7 are
     * marked along with row 4.
     */
    private void markCovered() {
        if (covered == null) {
            covered = new boolean[52];
        } else {
            Arrays.fill(covered, false);
        }
        // Expects cardLayout to have been built by updateLayout; onPrepare builds it before any
        // draw.
        for (int i = 0; i < cardLayout.length; i++) {
            if (covered[i])
                continue;
            if (cardLayout[i][1] != cardLayout[i][4] || cardLayout[i][2] != cardLayout[i][5]) {
                covered[i] = true;
                // the cards lying on a moving card move with it
                Pile[] piles = game.getBoard().getPoints();
                int index = piles.length - 1;
                int indexSum = 0;
                while (index >= 0 && piles[index].getCount() + indexSum <= i) {
                    indexSum += piles[index].getCount();
                    index--;
                }
                if (index >= 0) {
                    for (int j = indexSum + piles[index].getCount() - 1; j > i; j--)
                        covered[j] = true;
                }
            }
        }
    }

    /**
     * @param index The position of the card in the card layout.
     * @param info Array with two elements to hold the pile and the index of the first card to take from it
     */
    private void locateCard(int index, int[] info) {
        // Leaves info unchanged when it is too short, there is no board, or the row lies past
        // every pile; handleTouch presets both entries to -1.
        if (info == null || info.length <= 1)
            return;
        Board board = game.getBoard();
        if (board == null)
            return;
        // Uses the same row-to-pile walk as markCovered; info[0] gets the pile's array position.
        Pile[] piles = board.getPoints();
        int pile = piles.length - 1;
        int indexSum = 0;
        while (pile >= 0 && piles[pile].getCount() + indexSum <= index) {
            indexSum += piles[pile].getCount();
            pile--;
        }
        if (pile < 0)
            return;
        info[0] = pile;
        // The card taken is the larger of the row's place in the pile and the pile's getMaxIndex
        // value.
        info[1] = Math.max(index - indexSum, piles[pile].getMaxIndex());
    }

    /**
     * Find the y coordinate of the bottom of the column
     * @param boardHeight Board height
     * @param cardHeight Card height
     * @return y coordinate of the bottom of the column
     */
    private int columnBottom(int boardHeight, int cardHeight) {
        // Sample column: the top card (position 7) of an 8-card column 0 with 5 face-down cards,
        // plus one card height. It sizes the tutorial area independently of the real deal.
        return pileY(0, 7, 5, 0, 8, boardHeight, getRoundButtonHeight(), cardHeight) + cardHeight;
    }

    /**
     * In layout 0, four buttons share the width with five equal gaps; for example, width 500 and
     * button 80 give a gap of 36, so slot 0 is at left + 36 and slot 3 at left + 384. Other
     * layouts put every slot in one column at the left edge (right-handed) or the right edge, and
     * buttonSlotY spreads them vertically.
     */
    private int buttonSlotX(int slot) {
        if (!SaveManager.rightHanded)
            slot = 3 - slot;
        int buttonSize = getRoundButtonWidth();
        if (layoutMode == 0) {
            int gap = (boundsRight - boundsLeft - buttonSize * 4) / 5;
            return boundsLeft + slot * (buttonSize + gap) + gap;
        }
        if (SaveManager.rightHanded)
            return boundsLeft + margin;
        return boundsRight - margin - getRoundButtonWidth();
    }

    private int buttonSlotY(int slot) {
        int inset = getRoundButtonHeight();
        if (layoutMode == 0)
            return getBoardHeight() - getRoundButtonHeight();
        // Five equal vertical gaps, never negative. The column uses the full bounds height when it
        // lies clear of the range from getBoardTop to getBoardBottom, and only the board height
        // otherwise.
        int gap = Math.max(0,
            ((SaveManager.rightHanded && boundsLeft + getRoundButtonWidth() + margin <= getBoardTop() ||
              !SaveManager.rightHanded && boundsRight - getRoundButtonWidth() - margin >= getBoardBottom() ? boundsBottom : getBoardHeight())
             - boundsTop - inset * 4) / 5);
        return boundsTop + slot * (inset + gap) + gap;
    }

	@Override
	public void onPrepare() {
        // The order matters: the drag state and layoutMode must be set before updateLayout, which
        // reads both. elapsed 0 builds the rows without stepping the animation.
        game = activity.cardDealer;
        columnBackground = (NinePatchDrawable)getButtonDrawable(R.drawable.col);
        margin = Math.max(1, scaleDimension(2, 320));
        dragThreshold = scaleDimension(10, 320);
        selectedLast = -1;
        selectedFirst = -1;
        Rect ps = new Rect();
        columnBackground.getPadding(ps);
        paddingLeft = ps.left;
        paddingBottom = ps.bottom;
        pendingToast = false;
        clearDrag();
        layoutMode = getBestLayoutMode();
        updateLayout(0, getBoardHeight(), getRoundButtonHeight(), getCardHeight(), getCardWidth());
        showAd();
        // Starts true when the view has no size yet, which blocks the dialog in update for the
        // rest of the game.
        hasPausedOnce = !isSizeReady();
        // After the listener is attached, the deal sound starts; update stops it once every card
        // is at rest.
        game.getBoard().setListener(this);
        game.scheduleNext(true, true, true);
        activity.feedbackManager.playMedia(R.raw.cards_from_deck, true);
        game.getBoard().setDealSoundOn(true);
	}

	@Override
	public void onStart() {
		super.onStart();
        // ensureMenu pauses the ad when ads are enabled.
        ensureMenu(activity);
        touchKeepScreenOn();
        activity.logEvent("screen_view", "screen_name", "GAME");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    	// Hides the ad once the view is gone.
    	activity.showScreen(Command.HIDE_AD);
    }
    
    /**
     * @return The width taken by the button column, including its margin.
     * */
    public int topInset() {
        // Width of the button column plus one margin; layout 2 removes it from the card width.
        return margin + getRoundButtonWidth();
    }

    /**
     * @return The height of the area below the board.
     * */
    public int bottomInset() {
        // Space from the board bottom to the screen bottom, plus the button row in layout 0.
        return screenHeight - getBoardHeight() + (layoutMode == 0 ? getRoundButtonHeight() : 0);
    }

        /**
    	 * Update locations and rotation
    	 *
    	 * @return A value indicating whether the layout was changed.
    	 */
    public boolean updateLayout(int elapsed, int boardHeight, int inset, int cardHeight, int cardWidth) {
        // Recomputes every card's target on each call. Piles are walked from the last array entry
        // to the first and cards from bottom to top, so the row index equals layer. In state 2 the
        // candidate move's cards are shown raised on their target pile. Dragged cards follow the
        // finger. It returns whether the layout was reset or animateStep moved anything.
        boolean isDifferent = invalidatedForResize;
        if (isDifferent) {
            this.invalidatedForResize = false;
            cardLayout = null;
        }
        // While the board is active, the tutorial text needs room, so the board height used for
        // layout shrinks one pixel at a time. It stops when the sample column bottom fits within
        // max, or when the height reaches max; max is never below a fifth of the screen height.
        if (game.getBoard().active) {
            int state = game.state;
            if (state != 4 && state != 5) {
                // leave room for the tutorial text below the columns
                int max = Math.max(boardHeight - bottomPadding - measureTextHeight(ScreenFragment.cardHeight) * 2, screenHeight / 5);
                while ((boardHeight > max) && (columnBottom(boardHeight, cardHeight) > max))
                    boardHeight--;
            }
        }
        Solitaire solitaire = game.getBoard();
        selectedLast = -1;
        selectedFirst = -1;

        if (solitaire != null) {
            int plays = solitaire.getDrawCount();
            Move move = game.state == 2 ? game.getBoard().currentCandidate() : null;
            // An auto move skips the hint so its cards go straight to their real piles.
            if (autoMovePending)
                move = null;
            Pile[] piles = solitaire.getPoints();
            int layer = 0;
            for (int i = piles.length - 1; i >= 0; i--) {
                Pile pile = piles[i];
                int[] cards = pile.getCards();
                int size = pile.getCount();
                int faceDown = pile.getFaceDownCount();
                int index = pile.getIndex();
                int pileCardIndex = 0;
                if (size > 0)
                while (pileCardIndex < size) {
                    boolean hidden;
                    int x;
                    int y;
                    // Covers the top move.getCount() cards of the source pile.
                    if (move != null && move.getSource() == index && pileCardIndex >= size - move.getCount()) {
                        // show the hinted cards on their target pile
                        int gameIndex = move.getTarget();
                        Pile targetPile = piles[gameIndex];
                        // For example, with a source of 6 cards, a move of 2 and a target of 4
                        // cards, source cards 4 and 5 get offsets 0 and 1 and take places 4 and 5
                        // in a 6-card target pile.
                        int pileOffset = pileCardIndex - (size - move.getCount());
                        int targetSize = targetPile.getCount();
                        x = pileX(
                            gameIndex, targetSize + pileOffset,
                            plays, targetSize + move.getCount(), cardWidth
                        );
                        y = pileY(
                            gameIndex, targetSize + pileOffset,
                            targetPile.getFaceDownCount(), plays, targetSize + move.getCount(),
                            boardHeight, inset, cardHeight
                        );
                        hidden = true;
                    }
                    else {
                        x = pileX(index, pileCardIndex, plays, size, cardWidth);
                        y = pileY(index, pileCardIndex, faceDown, plays, size, boardHeight, inset, cardHeight);
                        hidden = false;
                    }
                    // Only after the drag threshold is passed; the cards from dragIndex to the top
                    // of the dragged pile move by the finger's offset and are recorded as the
                    // selected rows.
                    if (dragging && hasDrag() && dragPile == index && pileCardIndex >= dragIndex) {
                        if (selectedFirst < 0)
                            selectedFirst = layer;
                        if (selectedLast < layer)
                            selectedLast = layer;
                        x += this.curX - this.pressX;
                        y += this.curY - this.pressY;
                        // With ads enabled, a card that would drop below the board within the
                        // range from getBoardTop to getBoardBottom is held one margin above the
                        // board bottom.
                        if (activity.adManager.isAdsEnabled() && y + cardHeight > boardHeight &&
                                x + cardWidth >= getBoardTop() &&
                                x <= getBoardBottom())
                            y = Math.min(y, getBoardHeight() - cardHeight - margin);
                    }
                    // Face-up cards get a target rotation of 180 and face-down cards 0. Hinted
                    // cards are raised and use the fixed raised duration; the delay comes from
                    // bonusForCard.
                    addCardLayout(
                            layer,
                            cards[pileCardIndex],
                            x,
                            y,
                            pileCardIndex >= faceDown ? 180 : 0,
                            animDuration(index, hidden),
                            hidden,
                            bonusForCard(index, pileCardIndex)
                    );
                    pileCardIndex++;
                    layer++;
                }
            }
        }
        // The flag is consumed here, so only one update uses the large step.
        if (autoMovePending) {
            this.autoMovePending = false;
            return animateStep(20000) || isDifferent;
        }
        // With elapsed 0 the targets change but no card moves.
        if (elapsed > 0)
            return animateStep(elapsed) || isDifferent;
        return isDifferent;
    }

    /**
     * current[0] is the card width that fits across and current[1] the card height that fits down,
     * each minus a scaled minimum. The result is the smaller of the width and the height times
     * 0.7653061, the width-to-height ratio. For layout 0 with width 720, height 900, buttons 100
     * and a minimum of 2: 719 / 7 - 2 = 100 and 799 / 4 - 2 = 197, and 197 * 0.765 is 150, so the
     * size is 100.
     */
    public int computeCardSize(int layout, boolean full) {
        int minimum = Math.max(1, scaleDimension(1, 320));
        int fullHeight = boundsBottom - boundsTop;
        int inset;
        int drawableInset;
        // When not full and ads are enabled, the height left after the ad chosen for this layout's
        // width is used instead of the board height.
        if (!full && activity.adManager.isAdsEnabled()) {
            AdSize size = activity.fragmentRouter.chooseAdSize(chooseCardWidth(layout));
            inset = fullHeight - size.getHeightInPixels(activity);
            drawableInset = size.getWidth();
        }
        else {
            inset = getBoardHeight() - boundsTop;
            drawableInset = getBoardBottom() - getBoardTop();
        }
        int[] current = new int[2];
        int width = boundsRight - boundsLeft;
        switch (layout) {
            case 0:
                current[0] = (width - 1) / 7 - minimum;
                current[1] = (inset - getRoundButtonHeight() - 1) / 4 - minimum;
                break;
            case 1:
                current[0] = (width - getRoundButtonWidth() - 1) / 7 - minimum;
                current[1] = (inset - 1) / 4 - minimum;
                break;
            case 2:
                // Layout 2 fits nine card widths beside the button column plus 36 px. Its height
                // limit is clamped between limits taken from the ad width and the full bounds, and
                // is never more than a third of the inset height.
                current[0] = (width - 36 - getRoundButtonWidth() - margin - 1) / 9 - minimum;
                current[1] =
                    Math.min(
                        Math.max(
                            Math.min(
                                (int)((width - drawableInset - 12 - topInset()) /
                                0.7653061f),
                                (boundsBottom - boundsTop - 53) / 4
                            ),
                            (inset - 53) / 4
                        ),
                    (inset - 1) / 3) - minimum;
                break;
        }
        // Before the view size is known, the width shrinks by 1%.
        if (full && !isSizeReady())
            current[0] = current[0] - current[0] / 100;
        return Math.min(current[0], (int)(current[1] * 0.7653061f));
    }

    public int getBoardTop() {
        // Left x of the ad area; cards and buttons are clamped against the range from here to
        // getBoardBottom.
        return activity.fragmentRouter.getAdLeft();
    }

    public int getBoardBottom() {
        return activity.fragmentRouter.getAdRight();
    }

    /**
     * @return The height of the board
     */
    public int getBoardHeight() {
        // The board ends one margin above the ad's top.
        return activity.fragmentRouter.getAdTop() - margin;
    }

    public void requestAutoMove() {
        autoMovePending = true;
    }

    /**
     * Keeps the first layout with a strictly larger size, so ties go to the lower number, and 0 is
     * returned when every size is 0 or less.
     */
    public int getBestLayoutMode() {
        int currentLayout = 0;
        int best = 0;
        for (int i = 0; i < 3; i++) {
            int test = computeCardSize(i, false);
            if (test > best) {
                currentLayout = i;
                best = test;
            }
        }
        return currentLayout;
    }

    /**
     * 
     * @param layout The number indicating which layout to test.
     * @return The width to test
     */
    private int chooseCardWidth(int layout) {
        // Width to request an ad for. Layouts 0 and 1 use the full width. Layout 2 does too,
        // unless four card rows plus the full-width ad overflow the height, or the full-width ad
        // differs in height from the one for narrowWidth. In that case it uses the width minus the
        // button column when that fits with the same ad height, and narrowWidth otherwise.
        int maxCardWidth = boundsRight - boundsLeft;
        if (layout == 2) {
            int minimum = Math.max(1, scaleDimension(1, 320));
            int cardWidth = (maxCardWidth - 36 - getRoundButtonWidth() - margin - 1) / 9 - minimum;
            int cardHeight = (int)(cardWidth / 0.7653061f);
            int narrowWidth = maxCardWidth - 12 - topInset() - cardWidth;
            if (boundsTop + Math.max(cardHeight, getRoundButtonWidth() + margin) * 4 +
                        activity.fragmentRouter.chooseAdSize(maxCardWidth).getHeightInPixels(activity) > boundsBottom ||
                    activity.fragmentRouter.chooseAdSize(maxCardWidth).getHeightInPixels(activity) !=
                    activity.fragmentRouter.chooseAdSize(narrowWidth).getHeightInPixels(activity)) {
                int maxExactCardWidth = maxCardWidth - topInset();
                if (boundsTop + cardHeight * 4 + activity.fragmentRouter.chooseAdSize(maxExactCardWidth).getHeightInPixels(activity) <=
                        boundsBottom && activity.fragmentRouter.chooseAdSize(maxExactCardWidth).getHeightInPixels(activity) ==
                        activity.fragmentRouter.chooseAdSize(narrowWidth).getHeightInPixels(activity))
                    return maxExactCardWidth;
                return narrowWidth;
            }
        }
        return maxCardWidth;
    }

    public int getCardHeight() {
        // The cache maps the computed size to the pixel dimensions of the card images.
        return activity.cardImageCache.getCardHeight(computeCardSize(layoutMode, true));
    }

    /**
     * Get the card width
     * @return The card width
     */
    public int getCardWidth() {
        return activity.cardImageCache.getCardWidth(computeCardSize(layoutMode, true));
    }

    public int[] getGravityAndOffset(int cardWidth, int screenHeight) {
        // The ad is centered at the bottom, except in layout 2, where it sits in the bottom corner
        // on the right-handed side; the offset is always 0.
        if (getBestLayoutMode() != 2)
            return new int[] {Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0};
        return new int[] {(SaveManager.rightHanded ? Gravity.RIGHT : Gravity.LEFT) | Gravity.BOTTOM, 0};
    }

    private boolean hasDrag() {
        return dragPile >= 0 && dragIndex >= 0;
    }

    /**
     * The base is 400 ms (2000 ms in state 4); foundation piles use 300 and the stock 200 whatever
     * the state. Speed 50 leaves it unchanged, faster speeds shorten it in proportion, and slower
     * ones lengthen it: speed 25 turns 400 into 400 + 25 * 400 / 50 = 600, and speed 100 turns it
     * into 200. An active board caps the speed at 40, and raised cards always take 750.
     */
    private int animDuration(int pile, boolean raised) {
        int d;
        if (game.state == 4)
            d = 2000;
        else
            d = 400;
        if (Solitaire.isFoundationIndex(pile))
            d = 300;
        else if (Solitaire.isStockIndex(pile))
            d = 200;
        int speed;
        if (game.getBoard().active)
            speed = Math.min(40, SaveManager.timeLimit);
        else
            speed = SaveManager.timeLimit;
        if (speed != 50) {
            if (speed > 50)
                d = d * 50 / speed;
            else
                d += (50 - speed) * d / 50;
        }
        if (raised)
            return 750;
        return d;
    }

    /**
     * Vertical offset of card cardIndex in a column of cardCount cards whose first faceDown cards
     * lie face down, within availableHeight. Face-up gaps are a third of a card and face-down gaps
     * up to a tenth of the spare height. For cardHeight 90, offset 300, 10 cards and 5 face down,
     * the 30 px gaps fit (270 ≤ 300), so card 7 sits at 2 * 30 + 5 * 30 = 210.
     */
    private int fanOffset(int cardIndex, int faceDown, int cardCount, int availableHeight, int cardHeight) {
        if (cardIndex <= 0 || cardCount < 2)
            return 0;
        int offset = availableHeight - cardHeight;
        int standardDisplacement = cardHeight / 3;
        int faceDownDisplacement = Math.min(standardDisplacement, offset / 10);
        int gaps = cardCount - 1;
        int faceUpGaps = gaps - faceDown;
        int faceUpHeight = faceUpGaps * standardDisplacement;
        // Squeeze example: with offset 200 instead, 270 > 200, so the face-down gap becomes max(9,
        // 80 / 5) = 16 and the face-up gap stays min(30, 120 / 4) = 30; card 7 then sits at 60 +
        // 80 = 140.
        if (faceDown * faceDownDisplacement + faceUpHeight > offset) {
            // squeeze the column so that it fits
            int faceDownSolveDisplacement = Math.max(cardHeight / 10, (offset - faceUpHeight) / Math.max(1, faceDown));
            standardDisplacement = Math.min(standardDisplacement, (offset - faceDown * faceDownSolveDisplacement) / Math.max(1, faceUpGaps));
            if (standardDisplacement < faceDownSolveDisplacement)
                standardDisplacement = offset / gaps;
            faceDownDisplacement = (offset - faceUpGaps * standardDisplacement) / Math.max(1, faceDown);
        }
        if (cardIndex >= faceDown)
            return (cardIndex - faceDown) * standardDisplacement + faceDown * faceDownDisplacement;
        return cardIndex * faceDownDisplacement;
    }

    /**
     * Returns the left x of card gameIndex in a pile. gameIndex -1 means the empty slot and turns
     * off the state-4 placement, where non-foundation cards gather at the stock's corner. Layouts
     * 0 and 1 set seven equal columns, mirrored for left-handed play. Layout 2 places the columns
     * after the stock and waste, with the foundations at the side.
     */
    private int pileX(int index, int gameIndex, int plays, int size, int cardWidth) {
        boolean won = game.state == 4 && gameIndex >= 0;
        if (gameIndex < 0)
            gameIndex = 0;
        int mode = layoutMode;
        if (mode != 2) {
            // Layout 1 keeps the side button column out of the width.
            int width = boundsRight - boundsLeft - (mode == 0 ? 0 : getRoundButtonWidth() + margin);
            int scale = cardWidth * 7;
            // For example, width 700 and card 90 give spacing 10 and start (700 - 690) / 2 = 5.
            int spacing = (width - scale) / 7;
            int start = (width - (scale + 6 * spacing)) / 2;
            int wasteShift = 0;
            if (SaveManager.rightHanded && layoutMode != 0)
                start += margin + getRoundButtonWidth();
            // Reads as (won and not a foundation) or the stock; those cards go to the outer
            // column, and the stock shifts by half its card position so the stack shows depth.
            if (won && !Solitaire.isFoundationIndex(index) || index == 11) {
                int x;
                if (SaveManager.rightHanded)
                    x = Math.min(boundsLeft + start + (cardWidth + spacing) * 6, boundsRight - cardWidth - 12);
                else
                    x = boundsLeft + start;
                if (index == 11)
                    return x + gameIndex / 2;
                return x + 12;
            }
            if (index >= 7 && index <= 10) {
                // Foundations sit in a row with at least 6 px between them, from the left for
                // right-handed play and from the right otherwise.
                return (SaveManager.rightHanded ?
                        boundsLeft + start + (cardWidth + Math.max(spacing, 6)) * (index - 7) :
                        boundsLeft + Math.min(start + (cardWidth + spacing) * 6, width - 6 - cardWidth) -
                            (cardWidth + Math.max(spacing, 6)) * (10 - index))
                        + gameIndex / 2;
            }
            if (index >= 0 && index <= 6)
                return boundsLeft + start + (cardWidth + spacing) * (!SaveManager.rightHanded ? 6 - index : index);
            if (index == 12) {
                int step = cardWidth + spacing;
                int x = boundsLeft + start + step * 5;
                boolean rightHanded = SaveManager.rightHanded;
                if (!rightHanded)
                    x = boundsLeft + start + step;
                int result = (rightHanded ?
                        Math.min(x, boundsRight - 12 - cardWidth * 2 - 12) :
                        Math.max(x, boundsLeft + start + cardWidth + 12))
                        + gameIndex / 2;
                // Right-handed with card 90, fan is 60 and the shift starts at -60. In a pile of
                // 5, the top card ends at 0, the one below at -30 and the rest at -60.
                // Left-handed, the shift starts at 0, so the top card gets +60, the next +30 and
                // the rest 0. A 2-card pile moves only its top card, by half the fan.
                if (plays == 3) {
                    // fan out the top cards of the waste
                    int fan = cardWidth * 2 / 3;
                    if (SaveManager.rightHanded)
                        wasteShift = -fan;
                    if (size > 1) {
                        if (size == 2) {
                            if (gameIndex == 1) {
                                fan /= 2;
                                wasteShift += fan;
                            }
                        } else if (gameIndex != size - 1) {
                            if (gameIndex == size - 2) {
                                fan /= 2;
                                wasteShift += fan;
                            }
                        } else {
                            wasteShift += fan;
                        }
                    }
                    result += wasteShift;
                }
                return result;
            }
        }
        else {
            // Nine card widths with ten gaps of at least 1 px; right-handed play shifts everything
            // past the button column.
            int buttonShift = SaveManager.rightHanded ? topInset() : 0;
            int width = boundsRight - boundsLeft - topInset() - 36;
            int scale = cardWidth * 9;
            int spacing = (width - scale) / 10;
            if (spacing < 1)
                spacing = 1;
            int totalLayoutWidth = scale + 8 * spacing;
            if (won && !Solitaire.isFoundationIndex(index) ||
                index == 11 || index == 12) {
                // Stock, waste and gathered cards share the outer column; gameIndex shifts each
                // card up to 24 px to show depth.
                int x = boundsRight - (spacing + cardWidth);
                if (!SaveManager.rightHanded) {
                    int leftX = boundsLeft + spacing + buttonShift;
                    if (index != 11 && index != 12)
                        return leftX + 24;
                    return leftX + gameIndex;
                }
                if (index != 11 && index != 12)
                    return x;
                return x - (24 - gameIndex);
            }
            if (index >= 0 && index <= 6) {
                if (SaveManager.rightHanded)
                    return boundsLeft + buttonShift + 12 + spacing + cardWidth +
                        (width - totalLayoutWidth) / 2 + (cardWidth + spacing) * index;
                return boundsLeft + buttonShift + 24 + spacing + cardWidth +
                    (width - totalLayoutWidth) / 2 + (cardWidth + spacing) * (6 - index);
            }
            if (index >= 7 && index <= 10) {
                // When four foundations with 12 px gaps do not fit above the board bottom, x is
                // clamped against the ad's horizontal range.
                boolean foundationsFit = boundsTop + (getCardHeight() + 12) * 4 <= getBoardHeight();
                int x;
                if (SaveManager.rightHanded) {
                    x = spacing + boundsLeft + buttonShift;
                    if (!foundationsFit)
                        x = Math.max(boundsLeft + buttonShift, Math.min(x, getBoardTop() - cardWidth - 12));
                }
                else {
                    x = boundsRight - (spacing + cardWidth) - topInset() - 12;
                    if (!foundationsFit)
                        x = Math.min(Math.max(x, getBoardBottom()), x + spacing);
                }
                return x + gameIndex;
            }
        }
        // Any other pile index gives 0.
        return 0;
    }

    /**
     * Returns the top y of card gameIndex in a pile; the rules for gameIndex -1 and state 4 match
     * pileX.
     */
    private int pileY(int index, int gameIndex, int faceDownCards, int plays, int size, int boardHeight, int inset, int cardHeight) {
        int y = boundsTop + margin;
        // On an active board in layout 2, the stock, the waste and the gathered cards use a height
        // reduced by two tutorial text lines.
        if (layoutMode == 2 && game.getBoard().active &&
                (index == 11 || index == 12 ||
                (game.state == 4 && !Solitaire.isFoundationIndex(index))))
            boardHeight = getBoardHeight() - bottomPadding - measureTextHeight(ScreenFragment.cardHeight) * 2;
        if (game.state == 4 && !Solitaire.isFoundationIndex(index) &&
                index != 11 && gameIndex >= 0) {
            if (layoutMode == 2) {
                int faceDownScale = cardHeight / 3;
                y = Math.max(boundsTop + cardHeight + (plays - 1) * faceDownScale + 24,
                    Math.min(
                        boundsTop + cardHeight * 2 + faceDownScale,
                        boardHeight - margin - cardHeight
                    )) - 24;
            }
            return y;
        }
        int shift = 0;
        if (gameIndex < 0)
            gameIndex = 0;
        int mode = layoutMode;
        if (mode != 2) {
            // Columns start one and a half card heights below the top. If a card plus eleven
            // thirds of a card would not fit, they move up to one card height plus 24 and the
            // margin. For cardHeight 90 that is a 135 px start, checked against 90 + 330 px of
            // fan.
            if (index >= 0 && index <= 6) {
                int half = cardHeight / 2;
                int btm = y + (cardHeight + half);
                if (btm + cardHeight + cardHeight / 3 * 11 > boardHeight - (mode == 0 ? inset : 0))
                    btm = btm - half + 24 + margin;
                y = btm + fanOffset(gameIndex, faceDownCards, size, boardHeight - btm - (mode == 0 ? inset : 0), cardHeight);
            }
        }
        else {
            if (index >= 0 && index <= 6) {
                y += fanOffset(gameIndex, faceDownCards, size, boardHeight - y, cardHeight);
            }
            else if (index >= 7 && index <= 10) {
                // Foundations stack down the side with five equal gaps; subtracting gameIndex
                // raises deeper cards to show thickness.
                int scale = cardHeight + 12;
                int fullHeight = boundsBottom - boundsTop;
                int overlappedHeight =
                    (SaveManager.rightHanded && pileX(index, 0, plays, size, getCardWidth()) + getCardWidth() > getBoardTop() ||
			        !SaveManager.rightHanded && pileX(index, 0, plays, size, getCardWidth()) < getBoardBottom()) ?
                    getBoardHeight() - boundsTop : fullHeight;
                int spacing = Math.max(0, (overlappedHeight - scale * 4) / 5);
                y = boundsTop + 12 - gameIndex + spacing + (index - 7) * (scale + spacing);
            }
            else if (index == 11) {
                int spacing = cardHeight / 3;
                // Stock in layout 2: below the waste and its fan, and at most two card heights
                // plus a third below the top, unless the board bottom is higher.
                y = Math.max(y + cardHeight + (plays - 1) * spacing + 24,
                            Math.min(y + cardHeight * 2 + spacing,
                                boardHeight - margin - cardHeight));
                y -= gameIndex;
            }
            else if (index == 12) {
                int spacing = cardHeight / 3;
                y = Math.max(y,
                    Math.min(y + spacing, boardHeight - margin * 2 - cardHeight * 2 - (plays - 1) * spacing - 24));
                // With draw count 3, the top waste card drops two thirds of a card and the one
                // below it one third, the vertical form of the fan in pileX.
                if (plays == 3) {
                    if (size > 1) {
                        if (size == 2) {
                            if (gameIndex == 1)
                                shift = spacing;
                        }
                        else if (gameIndex == size - 1) {
                            shift = spacing * 2;
                        }
                        else if (gameIndex == size - 2) {
                            shift = spacing;
                        }
                    }
                    y += shift;
                }
                y -= gameIndex;
            }
        }
        // Piles other than columns in layouts 0 and 1 drop by (24 - gameIndex) / 2, which is 12 px
        // for the first card and 0 for the 24th, so with pileX's x shift a stack rises diagonally.
        if ((index < 0 || index > 6) && layoutMode != 2)
            return y + (24 - gameIndex) / 2;
        return y;
    }

    /**
     * True before any layout exists, or while any row waits on a delay or is off its target x or
     * y; rotation alone does not count.
     */
    public boolean hasActiveAnimation() {
        if (cardLayout == null)
            return true;
        for (int[] crd : cardLayout) {
            if (crd[12] > 0)
                return true;
            if (crd[1] != crd[4])
                return true;
            if (crd[2] != crd[5])
                return true;
        }
        return false;
    }

    /**
     * For each row: a delay counts down first. A card already at its target turns 25 degrees per
     * step. Any other card moves along the straight line from its start to its target, and its
     * rotation is split over the remaining steps so it ends as the card arrives. It returns
     * whether any row changed.
     */
    private boolean animateStep(int delta) {
        Pile[] piles = game.getBoard().getPoints();
        int pile = piles.length - 1;
        // cards from this layer on turn by at most 25 degrees a step
        int cappedTurnStart = 0;
        // Adds up the rows of piles 6 and later in the array, which updateLayout places first.
        for (; pile >= 6; pile--)
            cappedTurnStart += piles[pile].getCount();
        // The first rows, as many as pile 12 holds, use the flip speed while they turn.
        int standard = game.getBoard().pointAt(12).getCount();
        boolean geometryChanged = false;
        for (int i = 0; i < cardLayout.length; i++) {
            int[] arr = cardLayout[i];
            int temp = arr[12];
            if (temp > 0) {
                // The delay shrinks by the full elapsed time and the row does not move this step.
                arr[12] = temp - delta;
                continue;
            }
            if (arr[1] == arr[4] && arr[2] == arr[5]) {
                int rotation = arr[3];
                int targetRotation = arr[6];
                if (rotation != targetRotation) {
                    if (rotation < targetRotation) {
                        rotation += 25;
                        arr[3] = rotation;
                        if (rotation > targetRotation)
                            arr[3] = targetRotation;
                    } else {
                        rotation -= 25;
                        arr[3] = rotation;
                        if (rotation < targetRotation)
                            arr[3] = targetRotation;
                    }
                    geometryChanged = true;
                }
                continue;
            }
            int remaining = distance(arr[1] - arr[4], arr[2] - arr[5]);
            int vDist = distance(arr[7] - arr[4], arr[8] - arr[5]);
            int speed = game.getBoard().active ? Math.min(40, SaveManager.timeLimit)
                    : SaveManager.timeLimit;
            // Pixels moved per call; for example, a 1920 px screen, 16 ms and speed 50 give 960 *
            // 16 / 501 = 30.
            int step = Math.max(1, Math.max(screenWidth, screenHeight) / 2 * delta / ((100 - speed) * 10 + 1));
            if (i < standard && arr[3] != arr[6]) {
                int flipSpeed = game.getBoard().active ? Math.min(50, SaveManager.limit)
                    : SaveManager.limit;
                // Turning cards move in proportion to their whole path; a 300 px path, 16 ms and
                // limit 50 give 4800 / 251 = 19.
                step = Math.max(1, vDist * delta / ((100 - flipSpeed) * 5 + 1));
            }
            int towardsDist = Math.max(remaining - step, 0);
            int rotation = arr[3];
            int targetRotation = arr[6];
            if (rotation != targetRotation) {
                // The angle left is divided by the steps left: 180 degrees with 100 px left at 20
                // px per step gives (80 + 20) / 20 = 5 steps, so 36 degrees.
                int turn = Math.round(Math.abs((float)(targetRotation - rotation) / ((towardsDist + step) / step)));
                if (i >= cappedTurnStart)
                    turn = Math.min(turn, 25);
                if (rotation < targetRotation) {
                    if ((arr[3] = rotation + turn) > targetRotation)
                        arr[3] = targetRotation;
                } else if ((arr[3] = rotation - turn) < targetRotation) {
                    arr[3] = targetRotation;
                }
            }
            int targetX = arr[4];
            // Scaling the start-to-target vector by towardsDist / vDist keeps the card on a
            // straight line and lands it exactly when towardsDist reaches 0.
            arr[1] = targetX + (arr[7] - targetX) * towardsDist / vDist;
            int targetY = arr[5];
            arr[2] = targetY + towardsDist * (arr[8] - targetY) / vDist;
            geometryChanged = true;
        }
        return geometryChanged;
    }

	@Override
	public void onDraw(BitmapCanvas canvas) {
        int boardHeight = getBoardHeight();
        int inset = getRoundButtonHeight();
        // Layout and card size are recomputed on each frame so drawing matches the current bounds.
        layoutMode = getBestLayoutMode();
        int cardSize = computeCardSize(layoutMode, true);
        int cardHeight = getCardHeight();
        int state = game.state;
        // Reads as state 4, or state 5 while animating; the reset frames then continue for three
        // more draws.
        if (state == 4 || state == 5 && hasActiveAnimation()) {
            hintTimer = 3;
        }
        else if (hintTimer > 0) {
            hintTimer -= 1;
        }
        boolean hint = hintTimer > 0;
    	drawBackground(canvas);
        // The game buttons are drawn only outside the tutorial; the tutorial draws its own OK and
        // undo buttons below.
        if (!game.getBoard().active) {
            drawRoundButton(canvas, "key_pause", pauseButtonX(), pauseButtonY());
            drawRoundButton(canvas, "key_hint", buttonSlotX(1), buttonSlotY(1));
            drawRoundButton(canvas, "key_restart", buttonSlotX(2), buttonSlotY(2));
            drawRoundButton(canvas, "key_undo", undoX(), undoY());
        }
        drawPileSlots(canvas, boardHeight, inset, cardHeight, cardSize);
        drawStockSlots(canvas, boardHeight, inset, cardHeight, cardSize);
        // Must run before the card layers, which read covered.
        markCovered();
        drawCardLayer(canvas, false, false, cardSize, hint);
        drawCardLayer(canvas, true, false, cardSize, hint);
        // In state 2 the board is darkened and only the raised hint cards are drawn again above
        // it.
        if (game.state == 2) {
            drawDarkOverlay(canvas);
            drawCardLayer(canvas, true, true, cardSize, hint);
        }
        if (game.state != 3 && !game.getBoard().active)
            drawMoveInfo(canvas, cardSize);
        if (game.getBoard().active) {
            drawRoundButton(canvas, "key_OK", menuButtonX(), okButtonY());
            if (game.getBoard().stepIndex > 0)
                drawRoundButton(canvas, "key_undo", stockUndoX(), stockUndoY());
            drawHintText(canvas, cardHeight);
        }
        drawInsets(canvas);
	}

	private int pauseButtonX() {
		return buttonSlotX(0);
	}

	private int pauseButtonY() {
		return buttonSlotY(0);
	}
    
    /**
     * Handle the touch event.
     */
    private void handleTouch(int boardHeight, int inset, int cardHeight, int cardWidth) {
        // On an active board, a release hits the OK button (advance), the tutorial undo (go back)
        // or elsewhere (a toast). In state 2 a press returns to state 1. In state 1 a press picks
        // the drag source and a release makes a move: a drag moves cards to the pile under the
        // finger, and a tap plays the pile. Button releases are checked after the cards.
        if (released)
            touchKeepScreenOn();
        if (game.getBoard().active) {
            if (released) {
                if (isInsideRoundButton(menuButtonX(), okButtonY())) {
                    activity.feedbackManager.play(R.raw.tap);
                    game.advanceGuide();
                    this.needsRedraw = true;
                    return;
                }
                if (game.getBoard().stepIndex > 0 && isInsideRoundButton(stockUndoX(), stockUndoY())) {
                    activity.feedbackManager.play(R.raw.tap);
                    game.retreatGuide();
                    this.needsRedraw = true;
                    return;
                }
                activity.showScreenWithMode(Command.SHOW_TOAST, R.string.msg_nav_vertical_full_solve);
            }
            if (touchPending)
                activity.showScreen(Command.MENU);
            return;
        }
        if (game.state == 2 && pressed) {
            game.state = 1;
            return;
        }
        if (game.state == 1 && (pressed || super.dragging || released)) {
            if (pressed) {
                pressX = touchX;
                pressY = touchY;
                curX = pressX;
                curY = pressY;
                dragging = false;
            }
            else if (super.dragging) {
                curX = touchX;
                curY = touchY;
            }
            if (cardLayout != null) {
                // The threshold uses horizontal plus vertical distance and needs a drag source.
                if (!dragging && super.dragging && hasDrag() && Math.abs(curX - pressX) + Math.abs(curY - pressY) > dragThreshold)
                    dragging = true;
                int hit;
                // Scans from the last row so the topmost card wins, using current positions so
                // moving cards are hit where they appear; hit is -1 when no card is under the
                // finger.
                for (hit = cardLayout.length - 1; hit >= 0; hit--) {
                    if (touchX >= cardLayout[hit][1] && touchX < cardLayout[hit][1] + cardWidth &&
                            touchY >= cardLayout[hit][2] && touchY < cardLayout[hit][2] + cardHeight)
                                break;
                }
                if (!dragging && pressed) {
                    if (hit < 0) {
                        // A press on an empty stock slot still starts a drag on pile 11.
                        if (isOverStock(boardHeight, inset, cardHeight, cardWidth))
                            setDragSource(11, 0);
                        else
                            clearDrag();
                    }
                    else {
                        hitPileInfo[0] = -1;
                        hitPileInfo[1] = -1;
                        locateCard(hit, hitPileInfo);
                        int targetDragPile = hitPileInfo[0];
                        if (targetDragPile >= 0 && hitPileInfo[1] >= 0)
                            setDragSource(targetDragPile, hitPileInfo[1]);
                        else
                            clearDrag();
                    }
                }
                if (released && hasDrag()) {
                    if (game.state == 1) {
                        if (dragging) {
                            // findPileAt can return -1 and is passed as it is.
                            game.moveCards(
                                this.dragPile,
                                this.dragIndex,
                                findPileAt(this.touchX, this.touchY, boardHeight, inset, cardHeight, cardWidth));
                            moved = true;
                            // Each drag from a tableau or waste pile uses up one drag tip and
                            // queues the dialog; a tap on a tableau pile only uses up a tip.
                            if ((Solitaire.isTableauIndex(dragPile) || Solitaire.isWasteIndex(dragPile)) && SaveManager.dragTips > 0) {
                                SaveManager.dragTips--;
                                pendingToast = true;
                            }
                        } else {
                            game.playColumn(this.dragPile);
                            moved = true;
                            if (Solitaire.isTableauIndex(dragPile) && SaveManager.dragTips > 0)
                                SaveManager.dragTips--;
                        }
                    }
                    clearDrag();
                }
            }
        }
        else
            clearDrag();
    	if (released) {
    	    // Each release ends any drag before the button checks.
    	    clearDrag();
    	    if (isInsideRoundButton(pauseButtonX(), pauseButtonY())) {
                activity.feedbackManager.play(R.raw.tap);
                activity.showScreen(Command.MENU);
                return;
            }
    	    if (isInsideRoundButton(undoX(), undoY())) {
                activity.feedbackManager.play(R.raw.tap);
                if (game.state == 1)
                    game.undoMove();
                return;
            }
    	    if (isInsideRoundButton(buttonSlotX(2), buttonSlotY(2))) {
                activity.feedbackManager.play(R.raw.tap);
                activity.showScreen(Command.DIALOG_GAME_ACTIONS);
                return;
            }
    	    if (isInsideRoundButton(buttonSlotX(1), buttonSlotY(1))) {
                // wasPlaying is set by update from whether the layout changed, so the hint only
                // starts once the cards are at rest.
                if (game.state == 1 && !game.isWasPlaying()) {
                    activity.feedbackManager.play(R.raw.tap);
                    game.setState(2);
                }
                return;
            }
    	}
        if (touchPending)
            activity.showScreen(Command.MENU);
    }

    private int bonusForCard(int pile, int cardIndex) {
    	// Start delay used only in state 4 and only for columns 0 to 6; card 3 of pile 2 waits
    	// 320, so higher cards and later columns leave later.
    	if (game.state != 4 || pile < 0 || pile > 6)
    	    return 0;
    	return cardIndex * 100 + pile * 10;
    }

    /**
     * Clear state indicating that there is a drag on the stock or a pile.
     * */
    public void clearDrag() {
        dragPile = -1;
        dragIndex = -1;
        dragging = false;
        // Zeroing the finger coordinates keeps a stale offset off the next drag.
        curY = curX = pressY = pressX = 0;
    }
    
    public void showAd() {
        // The ad width comes from chooseCardWidth for the best layout.
        activity.showScreenWithMode(Command.DISPLAY_AD, chooseCardWidth(getBestLayoutMode()));
    }

    /**
     * This is called when the size of the view changes
     */
    @Override
    public void onResize() {
        needsRedraw = true;
        // Resizing only marks the layout stale; the rows are rebuilt on the next update.
        margin = Math.max(1, scaleDimension(2, 320));
        hasPausedOnce = hasPausedOnce || !isSizeReady();
        showAd();
        invalidatedForResize = true;
    }
    
    private void touchKeepScreenOn() {
        // Each touch renews the timer, but the set command is sent only when the flag is not
        // already held.
        lastInteractionMillis = System.currentTimeMillis();
        if (screenFlagReleased) {
            activity.showScreen(Command.SET_FLAG_KEEP_SCREEN_ON);
            screenFlagReleased = false;
        }
    }
    
    @Override
    public void update(int elapsed) {
        // Touch handling runs before the locked block, so moves made there are laid out in the
        // same update. Inside the lock the order is: save touch state, tick, lay out, record
        // whether cards moved, then run the checks for sound, dialogs and auto-turn, which need
        // the fresh layout.
        int state = game.state;
        int boardHeight = getBoardHeight();
        int inset = getRoundButtonHeight();
        layoutMode = getBestLayoutMode();
        int cardWidth = getCardWidth();
        int cardHeight = getCardHeight();
        handleTouch(boardHeight, inset, cardHeight, cardWidth);
        // The flag is released only with no finger down and 60 s after the last touch.
        if (!screenFlagReleased && !pressed && !super.dragging && lastInteractionMillis + 60000L < System.currentTimeMillis()) {
            screenFlagReleased = true;
            activity.showScreen(Command.REMOVE_FLAG_KEEP_SCREEN_ON);
        }
        synchronized (game) {
            saveTouchState();
            if (game.tick(elapsed))
                this.needsRedraw = true;
            boolean changed = updateLayout(elapsed, boardHeight, inset, cardHeight, cardWidth);
            if (elapsed > 0 && changed)
                this.needsRedraw = true;
            // The hint button reads this flag in handleTouch.
            game.setWasPlaying(changed);
            // Redraws when the time text would change, even if nothing else moved.
            if (SaveManager.showTime)
                if (lastFooterText == null || !lastFooterText.equals(game.getBoard().formatElapsed()))
                    needsRedraw = true;
            // While state is 4 or 5 and cards still move, the horn plays at most once every 50 ms.
            if ((game.state == 4 || game.state == 5) &&
                    Math.abs(System.currentTimeMillis() - lastWarnMillis) > 50L &&
                    hasActiveAnimation()) {
                lastWarnMillis = System.currentTimeMillis();
                activity.feedbackManager.play(R.raw.horn);
            }
            if (pendingToast && game.state == 1 && !hasActiveAnimation()) {
                pendingToast = false;
                activity.showScreenWithMode(Command.DIALOG_TEXT, R.string.msg_review_block_removed);
            }
            else if (SaveManager.wins == 1 && moved && !hasPausedOnce && game.state == 1 && !hasActiveAnimation()) {
            	// Shows once, when the move count is exactly 10 past stepLimit, and then clears
            	// moved.
            	if (game.getBoard().moveCount() - game.getBoard().stepLimit == 10) {
                    moved = false;
                    activity.showScreenWithMode(Command.DIALOG_TEXT, R.string.msg_desktop_onlyDrag_disabled);
            	}
            }
            // Turns the stock only in state 1 with every card at rest, when the setting is on or
            // the board is active.
            if (SaveManager.autoTurnStock || game.getBoard().active) {
                if (game.state == 1 && !hasActiveAnimation()) {
                    game.autoTurnStock();
                }
            }
            if (game.getBoard().isDealSoundOn()) {
                // Stops the deal sound started in onPrepare once all cards are at rest.
                if (activity.feedbackManager != null && !hasActiveAnimation()) {
                    game.getBoard().setDealSoundOn(false);
                    activity.feedbackManager.stop(R.raw.cards_from_deck);
                }
            }
        }
        if (game.state != state)
            this.needsRedraw = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad paused in onStart by ensureMenu resumes here.
        if (activity.adManager.isAdsEnabled())
            activity.fragmentRouter.resumeAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the keep-screen-on flag if held and stops the deal sound.
        if (!screenFlagReleased) {
            screenFlagReleased = true;
            activity.showScreen(Command.REMOVE_FLAG_KEEP_SCREEN_ON);
        }
        activity.feedbackManager.stop(R.raw.cards_from_deck);
    }

    public void onWindowFocus(boolean hasFocus) {
        if (activity.adManager.isAdsEnabled()) {
            // The ad pauses and resumes with window focus when ads are enabled.
            if (hasFocus)
                activity.fragmentRouter.resumeAd();
            else
                activity.fragmentRouter.pauseAd();
        }
    }

    public void ensureMenu(MainActivity activity) {
        if (activity.adManager.isAdsEnabled())
            activity.fragmentRouter.pauseAd();
    }

    /**
     * @param pile The index of the pile
     * @param cardIndex The index of the first dragged card in the pile
     */
    private void setDragSource(int pile, int cardIndex) {
        // Stored without checks; hasDrag treats a negative value in either field as no drag.
        dragPile = pile;
        dragIndex = cardIndex;
    }

    /**
     * Get the maximum card size
     * @return The maximum card size
     */
    public static int maxCardSize() {
        // A seventh of the shorter screen side minus two scaled pixels; 720 gives 719 / 7 = 102
        // before the subtraction.
        return (Math.min(screenWidth, screenHeight) - 1) / 7 - scaleDimension(2, 320);
    }

    private int menuButtonX() {
        // The OK button sits at the right edge on the board's bottom row.
        return boundsRight - getRoundButtonWidth();
    }

    private int okButtonY() {
        return getBoardHeight() - getRoundButtonHeight();
    }

    private boolean isSmallLayout() {
        // True when two button heights fit below the sample column bottom.
        return columnBottom(getBoardHeight(), getCardHeight()) + getRoundButtonHeight()
                * 2 < getBoardHeight();
    }

    /**
     * The size is known once the shared view has been laid out.
     */
    private boolean isSizeReady() {
        // Both dimensions must be positive.
        return activity.screenManager.getWidth() > 0 && activity.screenManager.getHeight() > 0;
    }

    /**
     * Fills a white box, on which the text is then drawn in black.
     */
    private void fillRect(BitmapCanvas canvas, int x, int y, int width, int height) {
        canvas.setColor(0xFFFFFF);
        canvas.fillRect(x, y, width, height);
    }
}
