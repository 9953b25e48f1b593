package app.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.utils.BitmapCanvas;

/**
 * Card sheets are 13 columns wide, one card per rank, with suits on rows.
 */
public class CardImageCache extends BitmapCache {
    private int cachedHeight;
    private int cachedWidth;

    @Override
    protected boolean isGenerated(String str) {
        return str.startsWith("cards_");
    }

    public CardImageCache(MainActivity mainActivity) {
        super(mainActivity);
    }

    @Override
    int columnCount() {
        return 13;
    }

    private String cardKey(int i) {
        return "cards_" + SaveManager.cardFace + "_" + i;
    }

    @Override
    public Bitmap loadCard(String str) {
        if (!str.startsWith("cards_saved")) {
            return super.loadCard(str);
        }
        // The width comes after the last underscore: "cards_saved_120" gives 120.
        int parseInt = Integer.parseInt(str.substring(str.lastIndexOf(95) + 1));
        byte[] readFile = readFile("cards_saved");
        if (readFile == null) {
            return null;
        }
        Bitmap decodeByteArray = BitmapFactory.decodeByteArray(readFile, 0, readFile.length);
        int cardHeight = getCardHeight(parseInt);
        // The saved image is returned as is when its size already matches, and scaled otherwise.
        if (parseInt == decodeByteArray.getWidth() && cardHeight == decodeByteArray.getHeight()) {
            return decodeByteArray;
        }
        return Bitmap.createScaledBitmap(decodeByteArray, parseInt, cardHeight, true);
    }

    @Override
    public synchronized void trim(boolean z) {
        // Clears the cached width so heights are measured again once bitmaps are dropped.
        this.cachedWidth = 0;
        super.trim(z);
    }

    /**
     * Caches the height for the last width asked for. A new width resets it.
     */
    public int getCardHeight(int i) {
        int i2;
        if (i != this.cachedWidth) {
            this.cachedWidth = i;
            this.cachedHeight = 0;
        }
        if (this.cachedHeight <= 0) {
            // The sheet holds four rows of cards
            i2 = getBitmap(cardKey(i)).getHeight() / 4;
        } else {
            i2 = this.cachedHeight;
        }
        this.cachedHeight = i2;
        return this.cachedHeight;
    }

    public int atLeastOne(int i) {
        return Math.max(1, i);
    }

    public void drawRotatedCard(BitmapCanvas bitmapCanvas, int i, int i2, int i3, int i4, int i5, int i6) {
        int i7;
        int atLeastOne = atLeastOne(i5);
        int cardHeight = getCardHeight(i5);
        StringBuilder sb = new StringBuilder();
        sb.append("cards_");
        sb.append(i4);
        sb.append("_");
        sb.append(i5);
        Bitmap bitmap = getBitmap(sb.toString());
        if (i6 >= 90) {
            i7 = i6;
        } else {
            i7 = 90;
        }
        // Angles are clamped to 90..180 and mapped to a horizontal scale of 0..1. The image is
        // centred by half of the width it loses: at 135 degrees the scale is 0.5.
        float f = ((i7 > 180 ? 180 : i7) - 90.0f) / 90.0f;
        bitmapCanvas.drawScaledBitmap(bitmap, i2 + (((int) (((float) atLeastOne) - (((float) atLeastOne) * f))) / 2), i3, f, 1.0f, (i % 13) * atLeastOne, (i / 13) * cardHeight, atLeastOne, cardHeight);
    }

    public void drawHighlightedCard(BitmapCanvas bitmapCanvas, int i, int i2, int i3, int i4, boolean z, int i5) {
        int clipX = bitmapCanvas.getClipX();
        int clipY = bitmapCanvas.getClipY();
        int clipWidth = bitmapCanvas.getClipWidth();
        int clipHeight = bitmapCanvas.getClipHeight();
        int i6 = i % 13;
        int atLeastOne = atLeastOne(i5);
        int cardHeight = getCardHeight(i5);
        StringBuilder sb = new StringBuilder();
        sb.append("cards_");
        sb.append(i4);
        sb.append("_");
        sb.append(i5);
        String sb2 = sb.toString();
        // The clip limits drawing to a single card, and the whole sheet is drawn offset so that
        // card lands at (i2, i3).
        bitmapCanvas.setClip(i2, i3, atLeastOne, cardHeight);
        Bitmap bitmap = getBitmap(sb2);
        int i7 = atLeastOne;
        int i8 = i2 - (i6 * i7);
        int i9 = cardHeight;
        int i10 = i3 - ((i / 13) * i9);
        bitmapCanvas.drawBitmap(bitmap, i8, i10, 20);
        if (!z) {
            // When z is false, a translucent black layer is drawn over the card's own shape to dim
            // it.
            bitmapCanvas.paint.setColorFilter(new PorterDuffColorFilter(1073741824, PorterDuff.Mode.SRC_IN));
            bitmapCanvas.drawBitmap(getBitmap(sb2), i8, i10, 20);
            bitmapCanvas.paint.setColorFilter(null);
        }
        // Restores the caller's clip.
        bitmapCanvas.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
