/*
 * Lets the user pan and pinch-zoom a chosen image behind a card-cover frame, then turns the framed
 * part into a saved card-back image. onPrepare sizes the card from the screen bounds and starts
 * loadImage on a background thread, which decodes progressively sharper, upright versions of the
 * image into scaledBitmap. onTouch changes offsetX, offsetY and scale, and onDraw paints the image
 * with those values under the cover's top layer. Pressing OK sets needsRender, so the next update
 * runs renderCard; renderCard decodes the visible area again, masks it with the cover shape,
 * stores it as a PNG in the card image cache and dismisses the screen. These fields are read and
 * written both by the loader thread and by the screen callbacks.
 */
package com.cyvanor.solitaire.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import app.game.BitmapCache;
import app.game.GameConstants;
import app.game.GameSettingsFragment;
import app.game.SaveManager;
import app.solitaire.ui.Command;
import app.solitaire.ui.ScreenFragment;

import com.cyvanor.solitaire.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageZoomView extends ScreenFragment {

    private final Uri imageUri;
    /**
     * The latest decoded image, already rotated upright; it can be smaller than imageWidth x
     * imageHeight by the decode sample size.
     */
    private Bitmap scaledBitmap;
    /**
     * Upright image size in full-resolution pixels; all layout maths uses these values rather than
     * the bitmap's own size, so a sharper bitmap can replace a coarse one without moving anything.
     */
    private int imageWidth, imageHeight;
    /**
     * Screen pixels per full-resolution image pixel; offsetX and offsetY give the image's top-left
     * relative to the card's top-left, in screen pixels.
     */
    private double scale;
    private int offsetX, offsetY;
    /**
     * Pan and zoom state captured when a finger goes down or up; each gesture is applied as a
     * change from these values.
     */
    private int startOffsetX, startOffsetY;
    private double startScale;
    /**
     * Finger positions at the start of the gesture: two values for a pan, four for a pinch, and
     * null when the touch started on a button or no finger remains.
     */
    private int[] touchPoints;
    private int cardWidth, cardHeight;
    /**
     * Lowest sample size loadImage may decode at; onDraw raises it after a draw fails.
     */
    private int sampleSize = 1;
    private int rotation;
    private boolean bitmapLoaded = false;
    private boolean cancelled = false;
    private boolean needsRender = false;
    protected Fragment fragment;

    public ImageZoomView(Fragment fragment, Uri imageUri) {
        this.fragment = fragment;
        this.imageUri = imageUri;
    }

    /**
     * Keeps the scaled image covering the whole card: the offset is at most 0 and never so
     * negative that the right or bottom edge moves inside the card; e.g. a 200-wide card and a
     * 400-wide image at scale 1 allow offsetX from -200 to 0.
     */
    private void clampOffset() {
        offsetX = Math.min(offsetX, 0);
        offsetY = Math.min(offsetY, 0);
        offsetX = Math.max(offsetX, cardWidth - (int) (imageWidth * scale));
        offsetY = Math.max(offsetY, cardHeight - (int) (imageHeight * scale));
    }

    private int backButtonX() {
        return boundsLeft + scaleDimension(2, 480);
    }

    private int okButtonX() {
        return boundsRight - getRoundButtonWidth() - scaleDimension(2, 480);
    }

    private int buttonY() {
        return boundsBottom - getRoundButtonHeight() - scaleDimension(2, 480);
    }

    /**
     * Uses the last entry of GameConstants.cardSizes as the suffix for every cover bitmap key on
     * this screen.
     */
    private int currentCardStyle() {
        return GameConstants.cardSizes[GameConstants.cardSizes.length - 1];
    }

    private void drawCoverTop(BitmapCanvas canvas, int viewLeft, int viewTop, int width, int height) {
        Bitmap coverTop = activity.cardImageCache.getBitmap("cards_cover_top_" + currentCardStyle());
        Rect src = new Rect(0, 0, coverTop.getWidth(), coverTop.getHeight());
        Rect dst = new Rect(viewLeft, viewTop, viewLeft + width, viewTop + height);
        canvas.canvas.drawBitmap(coverTop, src, dst, canvas.paint);
    }

    /**
     * Opens a separate stream only for the orientation read and closes it through
     * try-with-resources; any exception, including a failed open, gives 0.
     */
    public static int readOrientation(MainActivity context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return ExifOrientationReader.readOrientation(in);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Runs on a background thread, from onPrepare and again from onDraw after a failed draw.
     */
    private void loadImage() {
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode only fills in the image size and returns no pixels.
            options.inJustDecodeBounds = true;

            rotation = readOrientation(activity, imageUri);

            try (InputStream inputStream = activity.getContentResolver().openInputStream(imageUri)) {
                BitmapFactory.decodeStream(inputStream, null, options);
            }

            if (rotation > 0 && rotation % 90 != 0) rotation = 0;

            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;
            // A 90 or 270 rotation means the stored pixels lie sideways, so the upright size swaps
            // width and height.
            if (rotation == 90 || rotation == 270) {
                int tmp = originalWidth; //swap
                originalWidth = originalHeight;
                originalHeight = tmp;
            }

            imageWidth = originalWidth;
            imageHeight = originalHeight;

            int initialSampleSize = Math.max(1, sampleSize);

            // Doubles the sample until 2 * cardWidth * sample reaches the image's longer side;
            // e.g. cardWidth 300 and a longer side of 4000 give 1, 2, 4 and then stop at 8,
            // because 2 * 300 * 4 = 2400 is still below 4000.
            if (sampleSize <= 1) {
                while (2 * cardWidth * initialSampleSize < Math.max(originalWidth, originalHeight))
                    initialSampleSize *= 2;
            }

            options.inJustDecodeBounds = false;

            // Each pass halves the sample size down to sampleSize, so a quick coarse image appears
            // first and sharper ones replace it. When sampleSize is above 1 after a failed draw,
            // the loop starts at sampleSize and runs only once.
            outer:
            for (int inputSampleSize = initialSampleSize; inputSampleSize >= sampleSize; inputSampleSize /= 2) {

                // dismiss sets cancelled, so no new decode starts after the screen closes.
                if (cancelled) break;

                try (InputStream inputStream = activity.getContentResolver().openInputStream(imageUri)) {
                    options.inSampleSize = inputSampleSize;
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);

                    if (bitmap != null) {

                        if (rotation > 0) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(rotation);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        }

                        bitmap.setDensity(Bitmap.DENSITY_NONE);

                        if (inputSampleSize >= sampleSize) {
                            // The rotated bitmap decides which side is longer, and imageWidth and
                            // imageHeight are swapped to match it; a square bitmap gives no
                            // evidence, so no swap is made.
                            if (bitmap.getWidth() != bitmap.getHeight()) {
                                if (imageWidth >= imageHeight != bitmap.getWidth() >= bitmap.getHeight()) {
                                    int tmp = imageWidth; //swap
                                    imageWidth = imageHeight;
                                    imageHeight = tmp;
                                }
                            }
                            if (!bitmapLoaded) {
                                // The first bitmap sets a scale that covers the card and centres
                                // the image; e.g. a 300x420 card and a 3000x4000 image give ratios
                                // 0.1 and 0.105, so the scale is 0.105, the scaled width is 315,
                                // offsetX is -7 and offsetY is 0.
                                scale = Math.max(cardWidth / (double) Math.max(1, imageWidth), cardHeight / (double) Math.max(1, imageHeight));
                                offsetX = (int) (cardWidth - imageWidth * scale) / 2;
                                offsetY = (int) (cardHeight - imageHeight * scale) / 2;
                                scaledBitmap = bitmap;
                                bitmapLoaded = true;
                            } else {
                                // Later passes only swap the bitmap, because scale and offsets are
                                // in full-resolution units; the user's pan and zoom therefore stay
                                // in place.
                                if (!cancelled) scaledBitmap = bitmap;
                            }
                            needsRedraw = true;
                        }
                    }
                } catch (OutOfMemoryError e) {
                    // Running out of memory stops the refinement and keeps the coarser bitmap that
                    // is already shown.
                    break outer;
                }
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Fills each row white from its first to its last fully opaque pixel and leaves the rest
     * transparent, so holes inside the frame count as inside; e.g. row alphas 0, 255, 0, 255, 0
     * become clear, white, white, white, clear.
     */
    public static Bitmap maskTransparentEdges(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int x = row;
            while (x < row + w && Color.alpha(px[x]) < 255) x++;
            // A row with no fully opaque pixel becomes wholly transparent.
            if (x >= row + w) {
                for (x = row; x < row + w; x++) px[x] = 0;
                continue;
            }
            int left = x;
            int right = row + w - 1;
            while (right > left && Color.alpha(px[right]) < 255) right--;
            for (x = row; x < row + w; x++)
                px[x] = (x >= left && x <= right) ? 0xFFFFFFFF : 0x00000000;
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    private void renderCard() {

        // Converts the card's screen window into upright full-resolution coordinates; e.g. offsetX
        // -50 at scale 0.5 gives cropX 100, and a 300-wide card gives displayWidth 600.
        int cropX = (int) (-offsetX / scale);
        int cropY = (int) (-offsetY / scale);

        int displayWidth = (int) (cardWidth / scale);
        int displayHeight = (int) (cardHeight / scale);

        int coverWidth = getBitmapWidth("cards_cover_top_" + currentCardStyle());
        int coverHeight = getBitmapHeight("cards_cover_top_" + currentCardStyle());

        Bitmap preview = scaledBitmap;
        // d is the number of full-resolution pixels per preview pixel; e.g. a longer side of 4000
        // against a 500-pixel preview gives d = 8.
        float d = Math.max(imageWidth, imageHeight) / (float) Math.max(preview.getWidth(), preview.getHeight());

        Bitmap bitmap = null;

        try {

            // The region decode is only tried when the preview is reduced (d > 1) and the visible
            // area at preview resolution would be under twice the cover width; otherwise the
            // exception sends control straight to the preview fallback. E.g. displayWidth 600 and
            // d 8 give 75, which is below 400 for a 200-wide cover, so the region decode runs.
            if (!(displayWidth / d < coverWidth * 2) || d <= 1) throw new IllegalArgumentException();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            int sampleSize = 1;
            // Doubles the sample while the decoded region would still be over four cover widths;
            // e.g. 600 against a 100-wide cover stops at 2, because 300 is at most 400.
            while (displayWidth / sampleSize > coverWidth * 4) {
                sampleSize *= 2;
            }
            int x, y, width, height;
            try {
                options.inSampleSize = sampleSize;

                // The region decoder works on the stored, unrotated pixels, so the upright size is
                // turned back to the stored size.
                int realWidth = imageWidth;
                int realHeight = imageHeight;
                if (rotation == 90 || rotation == 270) { //swap
                    int tmp = realWidth;
                    realWidth = realHeight;
                    realHeight = tmp;
                }

                InputStream inputStream = activity.getContentResolver().openInputStream(imageUri);
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(inputStream, true);

                // Maps the upright crop's top-left corner into stored coordinates; e.g. at 180
                // degrees, with realWidth 4000, cropX 100 and displayWidth 600, x becomes 3300.
                switch (rotation) {
                    case 90:
                        x = cropY;
                        y = realHeight - cropX - displayWidth;
                        break;
                    case 180:
                        x = realWidth - cropX - displayWidth;
                        y = realHeight - cropY - displayHeight;
                        break;
                    case 270:
                        x = realWidth - cropY - displayHeight;
                        y = cropX;
                        break;
                    default:
                        x = cropX;
                        y = cropY;
                        break;
                }

                if (rotation == 90 || rotation == 270) {
                    width = displayHeight;
                    height = displayWidth;
                } else {
                    width = displayWidth;
                    height = displayHeight;
                }

                // The region is pushed inside the image: first not before 0, then not past the far
                // edge.
                x = Math.max(0, x);
                y = Math.max(0, y);

                x = Math.min(x, realWidth - width);
                y = Math.min(y, realHeight - height);

                bitmap = decoder.decodeRegion(new Rect(x, y, x + width, y + height), options);
                decoder.recycle();
                inputStream.close();

                try {
                    if (rotation > 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        // The rotation is done in the same pass as a shrink by coverHeight over
                        // the region height; the factor never goes above 1, so the region is never
                        // enlarged.
                        float scale = Math.min(1, coverHeight / (float)bitmap.getHeight());
                        matrix.postScale(scale, scale);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                } catch (Throwable e) {
                    // an unrotated region would be saved sideways, so the preview fallback is used
                    bitmap = null;
                }

            } catch (Throwable e) {
                // Every failure inside the region path is turned into this exception and caught
                // below, leaving bitmap null unless the region was already decoded.
                throw new IllegalArgumentException();
            }
        } catch (IllegalArgumentException e) {
        } catch (Throwable e) {
        }

        // The fallback crops the visible area from the preview, dividing the full-resolution crop
        // values by d to get preview pixels.
        if (bitmap == null) {
            Matrix matrix = new Matrix();
            float scale = Math.min(1, coverHeight / (coverHeight / d));
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(preview, (int) (cropX / d), (int) (cropY / d), (int) (displayWidth / d), (int) (displayHeight / d), matrix, true);
        }

        // Whichever path produced the bitmap, it is brought to exactly the cover size, so the
        // layers below line up pixel for pixel.
        if (bitmap.getWidth() != coverWidth || bitmap.getHeight() != coverHeight) {
            bitmap = Bitmap.createScaledBitmap(bitmap, coverWidth, coverHeight, true);
        }
        bitmap.setDensity(Bitmap.DENSITY_NONE);

        Bitmap maskedPhoto = Bitmap.createBitmap(coverWidth, coverHeight, Bitmap.Config.ARGB_8888);
        BitmapCanvas canvas = new BitmapCanvas(new Canvas(maskedPhoto));
        canvas.drawBitmap(bitmap, 0, 0, 20);
        // With DST_IN, the photo already drawn keeps its pixels only where the mask drawn next is
        // opaque, which cuts it to the frame's shape.
        canvas.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        canvas.drawBitmap(maskTransparentEdges(activity.cardImageCache.getBitmap("cards_cover_top_" + currentCardStyle())), 0, 0, 20);

        // The card is built from three layers in order: the cover back, the masked photo, then the
        // cover top over both.
        Bitmap card = Bitmap.createBitmap(coverWidth, coverHeight, Bitmap.Config.ARGB_8888);
        canvas = new BitmapCanvas(new Canvas(card));
        drawBitmap(canvas, "cards_cover_back_" + currentCardStyle(), 0, 0, 20);
        canvas.drawBitmap(maskedPhoto, 0, 0, 20);
        drawBitmap(canvas, "cards_cover_top_" + currentCardStyle(), 0, 0, 20);

        card = Bitmap.createBitmap(card);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 50 has no effect on the stored image.
        card.compress(Bitmap.CompressFormat.PNG, 50, bos);
        activity.cardImageCache.writeFile("cards_saved", bos.toByteArray());
        activity.cardImageCache.removeByPrefix("cards_saved");

        // needsRender is cleared so the next update does not save again; the settings reset and
        // dismiss are posted to the UI thread.
        needsRender = false;
        activity.runOnUiThread(() -> {
            if (fragment instanceof GameSettingsFragment) {
                ((GameSettingsFragment) fragment).resetColumnSelection();
            }
            dismiss();
        });
    }

    @Override
    public void update(int timeMs) {

        // Rendering happens only after OK has been pressed with a loaded bitmap.
        if (needsRender) renderCard();

    }

    @Override
    public void onPrepare() {
        super.onPrepare();

        // The card is half the shorter side of the bounds and keeps the cover's aspect ratio; e.g.
        // 1080x1920 bounds give a width of 540, and a 200x280 cover gives a height of 756.
        cardWidth = Math.min(boundsRight - boundsLeft, boundsBottom - boundsTop) / 2;
        cardHeight = cardWidth * getBitmapHeight("cards_cover_top_" + currentCardStyle()) / getBitmapWidth("cards_cover_top_" + currentCardStyle());

        // Loading starts only after the card size is known, because the first sample size and
        // scale depend on cardWidth.
        new Thread(this::loadImage).start();
    }

    @Override
    public boolean dismiss() {
        // cancelled is set before navigating, so the loader starts no further decodes and a late
        // pass does not replace scaledBitmap. The screen returns to the given fragment, or to the
        // menu when there is none.
        cancelled = true;
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            if (fragment != null) {
                activity.fragmentRouter.openScreen(fragment);
            } else {
                activity.showScreen(Command.MENU);
            }
        }
        return true;
    }

    @Override
    public void onTouch(MotionEvent event) {
        super.onTouch(event);

        int action = event.getActionMasked();
        // Each down event, extra finger down or finger lift resets the gesture baseline, so pan
        // and zoom carry on from the current state without a jump.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            startOffsetX = offsetX;
            startOffsetY = offsetY;

            // A single finger landing on a button sets touchPoints to null, which marks the touch
            // as a button press: it neither pans nor zooms and is judged on release.
            if (event.getPointerCount() == 1 && (isInsideRoundButton(okButtonX(), buttonY()) || isInsideRoundButton(backButtonX(), buttonY()))) {
                touchPoints = null;
                return;
            } else {
                startScale = scale;
            }
            // At ACTION_POINTER_UP the lifted finger is still in the event, so it is left out.
            int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            // p0 and p1 are the first two fingers still down; e.g. with three fingers and index 1
            // lifted, p0 is 0 and p1 is 2.
            int pointers = event.getPointerCount() - (lifted >= 0 ? 1 : 0);
            int p0 = lifted == 0 ? 1 : 0;
            int p1 = p0 + 1 == lifted ? p0 + 2 : p0 + 1;
            if (pointers > 1) {
                touchPoints = new int[]{(int) event.getX(p0), (int) event.getY(p0), (int) event.getX(p1), (int) event.getY(p1)};
            } else if (pointers == 1) {
                touchPoints = new int[]{(int) event.getX(p0), (int) event.getY(p0)};
            } else {
                touchPoints = null;
            }
        }
        // A release counts as a button press only for touches that began on a button, and OK works
        // only once a bitmap is loaded.
        if (action == MotionEvent.ACTION_UP && touchPoints == null) {
            if (isInsideRoundButton(okButtonX(), buttonY()) && bitmapLoaded) {
                needsRender = true;
            }
            if (isInsideRoundButton(backButtonX(), buttonY())) {
                dismiss();
            }
        } else if (touchPoints != null && touchPoints.length == 2 && event.getPointerCount() == 1) {
            // Panning adds the finger's movement since the gesture started to the starting offset.
            offsetX = startOffsetX + ((int) event.getX(0)) - touchPoints[0];
            offsetY = startOffsetY + ((int) event.getY(0)) - touchPoints[1];
            clampOffset();
        } else if (touchPoints != null && touchPoints.length == 4 && event.getPointerCount() > 1) {

            // The pinch uses pointers 0 and 1 of the current event.
            int currentDiffX = (int) event.getX(1) - (int) event.getX(0);
            int currentDiffY = (int) event.getY(1) - (int) event.getY(0);
            int startDiffX = touchPoints[2] - touchPoints[0];
            int startDiffY = touchPoints[3] - touchPoints[1];

            // The new scale is startScale times the ratio of the current finger spacing to the
            // starting spacing; e.g. fingers going from 100 to 150 pixels apart give 1.5 *
            // startScale. The floor on the next line keeps the image covering the card.
            scale = Math.sqrt(currentDiffX * currentDiffX + currentDiffY * currentDiffY) / Math.max(1, Math.sqrt(startDiffX * startDiffX + startDiffY * startDiffY)) * startScale;
            scale = Math.max(scale, Math.max(cardWidth / (double) imageWidth, cardHeight / (double) imageHeight));

            // This is the card's top-left on screen, the same point that onDraw uses as viewCardX
            // and viewCardY.
            int startCenterX = (boundsLeft + boundsRight - cardWidth) / 2;
            int startCenterY = (boundsTop + boundsBottom - cardHeight) / 2;

            // Keeps the image point that was under the fingers' starting midpoint under their
            // current midpoint: the offset from that midpoint is scaled by scale / startScale and
            // then placed at the current midpoint.
            offsetX = (int) ((startOffsetX + startCenterX - (touchPoints[0] + touchPoints[2]) / 2) * scale / startScale
                    + (event.getX(0) + event.getX(1)) / 2.0F - startCenterX);

            offsetY = (int) ((startOffsetY + startCenterY - (touchPoints[1] + touchPoints[3]) / 2) * scale / startScale
                    + (event.getY(0) + event.getY(1)) / 2.0F - startCenterY);

            clampOffset();
        }
    }

    @Override
    public void onDraw(BitmapCanvas canvas) {

        int color = SaveManager.backgroundColor;
        // A negative saved colour falls back to the second-to-last swatch colour.
        if (color < 0) color = ColorSwatchAdapter.colors[ColorSwatchAdapter.colors.length - 2];

        // The gradient runs down the screen from a brighter shade of the colour to the colour
        // itself, both forced fully opaque.
        LinearGradient gradient = new LinearGradient(0, 0, 0, screenHeight,
                0xFF000000 | BitmapCache.brighten(color),
                0xFF000000 | color, Shader.TileMode.CLAMP);
        canvas.paint.setShader(gradient);
        canvas.canvas.drawPaint(canvas.paint);
        canvas.paint.setShader(null);

        int displayOffsetX = offsetX;
        int displayOffsetY = offsetY;
        double displayScale = scale;
        // The loader thread can replace scaledBitmap at any time; this local keeps one bitmap for
        // the whole draw.
        Bitmap bitmap = scaledBitmap;

        if (bitmap != null) {

            int viewCardX = (boundsLeft + boundsRight - cardWidth) / 2;
            int viewCardY = (boundsBottom + boundsTop - cardHeight) / 2;

            Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The target size comes from the full-resolution size times scale, so a coarse bitmap
            // is stretched into the same place a sharp one would fill.
            Rect dstRect = new Rect(viewCardX + displayOffsetX, viewCardY + displayOffsetY,
                    viewCardX + displayOffsetX + (int) (imageWidth * displayScale), viewCardY + displayOffsetY + (int) (imageHeight * displayScale));

            boolean outOfMemory = false;
            try {
                canvas.canvas.drawBitmap(bitmap, srcRect, dstRect, canvas.paint);
            } catch (Throwable e) {
                outOfMemory = true;
            }

            drawCoverTop(canvas, viewCardX, viewCardY, cardWidth, cardHeight);

            // After a failed draw the image is reloaded at twice the current reduction; e.g.
            // imageWidth 4000 and a 4000-wide bitmap give sampleSize 2. This happens only while
            // the screen is open, after frames have been drawn, and only when that raises
            // sampleSize.
            if (outOfMemory && !cancelled && activity.viewManager.lastFrameTime > 0 && sampleSize < 2 * (imageWidth / bitmap.getWidth())) {
                sampleSize = Math.max(sampleSize, 2 * (imageWidth / bitmap.getWidth()));
                new Thread(this::loadImage).start();
            }
        }

        drawRoundButton(canvas, "key_OK", okButtonX(), buttonY());

        drawRoundButton(canvas, "key_back", backButtonX(), buttonY());
    }

    @Override
    public void onResize() {
        int oldCardWidth = cardWidth;

        cardWidth = Math.min(boundsRight - boundsLeft, boundsBottom - boundsTop) / 2;
        cardHeight = cardWidth * getBitmapHeight("cards_cover_top_" + currentCardStyle()) / getBitmapWidth("cards_cover_top_" + currentCardStyle());

        // When the card size changes, offsets and scale are multiplied by the same ratio, so the
        // same part of the image stays in the card; e.g. a card going from 540 to 360 scales
        // everything by 2/3.
        if (cardWidth != oldCardWidth && bitmapLoaded) {
            offsetX = offsetX * cardWidth / oldCardWidth;
            offsetY = offsetY * cardWidth / oldCardWidth;
            scale = scale * cardWidth / oldCardWidth;
        }

        needsRedraw = true;
    }

}
