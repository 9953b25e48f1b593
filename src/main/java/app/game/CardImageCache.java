/*
 * Serves card-face sprite sheets from the bitmap cache, laid out as 13 cards per row in four rows
 * and keyed by a cards_ name that ends in the card width. A card's height is read from its sheet's
 * height and memoised for one width at a time, and trim clears that memo. loadCard adds stored
 * sheets to the base loading, and the two draw methods clip or scale a sheet so that one card cell
 * lands at a given spot on a BitmapCanvas.
 */
package app.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.utils.BitmapCanvas;

public class CardImageCache extends BitmapCache {
    /**
     * Memo for getCardHeight, valid only while cachedWidth equals the width asked for; a zero in
     * either field means the height is measured again.
     */
    private int cachedHeight;
    private int cachedWidth;

    @Override
    protected boolean isGenerated(String name) {
        // Every name with the cards_ prefix is reported to the base cache as generated,
        // cards_saved names included.
        return name.startsWith("cards_");
    }

    public CardImageCache(MainActivity mainActivity) {
        super(mainActivity);
    }

    @Override
    int columnCount() {
        // Thirteen cards per sheet row, matching the card % 13 column that both draw methods use.
        return 13;
    }

    private String cardKey(int width) {
        return "cards_" + SaveManager.cardFace + "_" + width;
    }

    @Override
    public Bitmap loadCard(String name) {
        // Names beginning cards_saved are built from the stored file instead of the base loader;
        // the requested width is parsed from the digits after the last separator in the name.
        if (!name.startsWith("cards_saved")) {
            return super.loadCard(name);
        }
        int width = Integer.parseInt(name.substring(name.lastIndexOf(95) + 1));
        byte[] data = readFile("cards_saved");
        if (data == null) {
            return null;
        }
        Bitmap saved = BitmapFactory.decodeByteArray(data, 0, data.length);
        int cardHeight = getCardHeight(width);
        // A stored sheet already at the requested size is returned as is; otherwise the whole
        // bitmap is rescaled to width by getCardHeight(width).
        if (width == saved.getWidth() && cardHeight == saved.getHeight()) {
            return saved;
        }
        return Bitmap.createScaledBitmap(saved, width, cardHeight, true);
    }

    @Override
    public synchronized void trim(boolean all) {
        // Zeroing the width forces the next getCardHeight to measure the sheet again, so a height
        // taken before the trim is not reused.
        this.cachedWidth = 0;
        super.trim(all);
    }

    public int getCardHeight(int width) {
        int height;
        // A new width voids the memo, while repeated calls with the same width reuse it and skip
        // the sheet lookup.
        if (width != this.cachedWidth) {
            this.cachedWidth = width;
            this.cachedHeight = 0;
        }
        if (this.cachedHeight <= 0) {
            // The sheet holds four rows of cards
            height = getBitmap(cardKey(width)).getHeight() / 4;
        } else {
            height = this.cachedHeight;
        }
        this.cachedHeight = height;
        return this.cachedHeight;
    }

    public int getCardWidth(int size) {
        // The size itself is the width, raised to at least 1 so that a zero or negative size still
        // gives a usable column.
        return Math.max(1, size);
    }

    public void drawRotatedCard(BitmapCanvas bitmapCanvas, int card, int x, int y, int face, int size, int rotation) {
        int angle;
        int cardWidth = getCardWidth(size);
        int cardHeight = getCardHeight(size);
        StringBuilder sb = new StringBuilder();
        sb.append("cards_");
        sb.append(face);
        sb.append("_");
        sb.append(size);
        Bitmap bitmap = getBitmap(sb.toString());
        // Angles below 90 act as 90 and those above 180 as 180, so scale runs from 0 to 1. At 135
        // degrees scale is 0.5, and a 100-wide card is drawn 50 wide and shifted right by 25 to
        // stay centred.
        if (rotation >= 90) {
            angle = rotation;
        } else {
            angle = 90;
        }
        float scale = ((angle > 180 ? 180 : angle) - 90.0f) / 90.0f;
        // The source rectangle is the card's cell: column card % 13 and row card / 13, each cell
        // cardWidth by cardHeight. Only the horizontal axis is scaled.
        bitmapCanvas.drawScaledBitmap(bitmap, x + (((int) (((float) cardWidth) - (((float) cardWidth) * scale))) / 2), y, scale, 1.0f, (card % 13) * cardWidth, (card / 13) * cardHeight, cardWidth, cardHeight);
    }

    public void drawHighlightedCard(BitmapCanvas bitmapCanvas, int card, int x, int y, int face, boolean lit, int size) {
        int clipX = bitmapCanvas.getClipX();
        int clipY = bitmapCanvas.getClipY();
        int clipWidth = bitmapCanvas.getClipWidth();
        int clipHeight = bitmapCanvas.getClipHeight();
        int column = card % 13;
        int cardWidth = getCardWidth(size);
        int cardHeight = getCardHeight(size);
        StringBuilder sb = new StringBuilder();
        sb.append("cards_");
        sb.append(face);
        sb.append("_");
        sb.append(size);
        String key = sb.toString();
        // The clip limits drawing to a single card, and the whole sheet is drawn offset so that
        // card lands at (x, y).
        bitmapCanvas.setClip(x, y, cardWidth, cardHeight);
        Bitmap bitmap = getBitmap(key);
        // These offsets put the wanted cell at (x, y): card 15 with 50-wide, 70-tall cells is
        // column 2, row 1, so the sheet starts at (x - 100, y - 70).
        int sheetX = x - (column * cardWidth);
        int sheetY = y - ((card / 13) * cardHeight);
        bitmapCanvas.drawBitmap(bitmap, sheetX, sheetY, 20);
        if (!lit) {
            // When lit is false, a translucent black layer is drawn over the card's own shape to
            // dim it.
            bitmapCanvas.paint.setColorFilter(new PorterDuffColorFilter(1073741824, PorterDuff.Mode.SRC_IN));
            bitmapCanvas.drawBitmap(getBitmap(key), sheetX, sheetY, 20);
            // Clearing the filter keeps later draws that use this paint from being tinted.
            bitmapCanvas.paint.setColorFilter(null);
        }
        // The caller's clip is restored, so drawing outside this card works again afterwards.
        bitmapCanvas.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
