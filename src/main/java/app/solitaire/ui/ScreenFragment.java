/*
 * Base for the game's screens, which draw onto the activity's shared screenManager view through a
 * BitmapCanvas instead of inflating layouts. Static fields hold the surface size, the layout
 * bounds and the button and card sizes that every screen shares; loadDimensions derives those
 * sizes from the bounds. Instance fields track touch input: onTouchDown, setTouchPosition and
 * onTouchUp record positions and flags, and saveTouchState turns any pending input into
 * needsRedraw and clears the one-shot flags. onStart makes this fragment the viewManager's current
 * screen and resumes drawing, and onStop pauses it. Subclasses override the empty hooks
 * (onPrepare, update, onResize, onDraw, onTouch). Static helpers grow arrays, replace text and
 * wrap text to a width.
 */
package app.solitaire.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import app.game.BitmapCache;
import app.game.GameConstants;
import app.game.SaveManager;
import app.game.SolitaireBoardView;

import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;
import com.cyvanor.solitaire.utils.BitmapCanvas;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ScreenFragment extends Fragment implements com.cyvanor.solitaire.utils.Dismissable,
                                                        com.cyvanor.solitaire.utils.SystemBarsAwareFragment {
    /**
     * Scales value/maxValue of a base size taken from the bounds, rounding through the entry of
     * GameConstants.screenWidths whose aspectDeviation against that base is smallest. Ties keep
     * the earlier entry, and the array must have at least one entry. Example with bounds 1080x1920
     * and a chosen width of 320: base = min(1080, 1280) = 1080. (14*320+160)/320 = 14.
     * (1080*14+160)/320 = 47.
     */
    public static int scaleDimension(int value, int maxValue) {
        int shortSide = Math.min(boundsRight - boundsLeft, boundsBottom - boundsTop);
        int longSide = Math.max(boundsRight - boundsLeft, boundsBottom - boundsTop);
        // Limiting the base to two thirds of the long side keeps near-square screens from scaling
        // too large. For example, 1000x1200 gives min(1000, 800) = 800.
        int baseSize = Math.min(shortSide, longSide * 2 / 3);

        int bestIndex;
        int index;
        bestIndex = 0;
        index = 1;

        while(true) {
            int[] widths = GameConstants.screenWidths;
            if(index >= widths.length) {
                int bestWidth = widths[bestIndex];
                // The inner division first rounds value/maxValue onto the chosen width's grid, and
                // the outer one rounds the scaled result to the nearest pixel.
                return (baseSize * ((value * bestWidth + maxValue / 2) / maxValue) + bestWidth / 2) / bestWidth;
            }

            if(CardAssetLoader.aspectDeviation(baseSize, widths[bestIndex]) > CardAssetLoader.aspectDeviation(baseSize, widths[index])) {
                bestIndex = index;
            }

            ++index;
        }
    }

    /**
     * Copies into a new array one longer each call; a null array starts a one-element array.
     */
    public static String[] appendString(String[] array, String value) {
        String[] result;
        if(array == null) {
            result = new String[1];
        } else {
            result = new String[array.length + 1];
            System.arraycopy(array, 0, result, 0, array.length);
        }

        result[result.length - 1] = value;
        return result;
    }

    /**
     * Same growth rule as appendString, one row at a time; the row array itself is stored, not
     * copied.
     */
    public static String[][] appendStringArray(String[][] array, String[] value) {
        String[][] result;
        if(array == null) {
            result = new String[1][];
        } else {
            result = new String[array.length + 1][];
            System.arraycopy(array, 0, result, 0, array.length);
        }

        result[result.length - 1] = value;
        return result;
    }

    /**
     * Leaves the paint's text size changed for later draws.
     */
    public static void drawTextSized(BitmapCanvas canvas, String text, int x, float y, int anchor, int textSize) {
        canvas.paint.setTextSize(textSize);
        canvas.drawText(text, x, y, anchor);
    }

    /**
     * If ContextCompat throws, falls back to the deprecated Resources.getDrawable.
     */
    public static Drawable loadDrawable(Activity activity, int resId) {
        try {
            return ContextCompat.getDrawable(activity, resId);
        } catch(Exception e) {
            return activity.getResources().getDrawable(resId);
        }
    }

    /**
     * Each size is the larger of the scaled value and the resource dimension, so the resource acts
     * as a minimum. It depends on the bounds, so it must run after they are set.
     */
    static void loadDimensions(Resources resources) {
        buttonSize = Math.max(scaleDimension(14, 320), resources.getDimensionPixelSize(R.dimen.buton_back_no_border_size));
        cardWidth = Math.max(scaleDimension(17, 320), resources.getDimensionPixelSize(R.dimen.card_width));
        cardHeight = Math.max(scaleDimension(19, 320), resources.getDimensionPixelSize(R.dimen.card_height));
    }

    /**
     * index must be between 0 and rows.length; with null rows only index 0 works, since the result
     * then has one slot.
     */
    public static int[][] insertRow(int[][] rows, int index, int[] row) {
        int[][] result;
        if(rows == null) {
            result = new int[1][];
        } else {
            result = new int[rows.length + 1][];
            System.arraycopy(rows, 0, result, 0, index);
            System.arraycopy(rows, index, result, index + 1, rows.length - index);
        }

        result[index] = row;
        return result;
    }

    public static int[] readIntArray(DataInputStream dataInputStream) throws Exception {
        return SaveManager.readIntArray(dataInputStream);
    }

    /**
     * Replaces occurrences one at a time, searching again from the start each time. target must be
     * non-empty and must not occur in replacement, or the loop never ends. For example, "a-b-c"
     * with "-" and "+" gives "a+b-c" and then "a+b+c".
     */
    public static String replaceAll(String text, String target, String replacement) {
        while(text.contains(target)) {
            int index = text.indexOf(target);
            String result = "";
            if(index > 0) {
                result = text.substring(0, index);
            }

            result = result + replacement;
            if(target.length() + index < text.length()) {
                result = result + text.substring(target.length() + index);
            }

            text = result;
        }

        return text;
    }

    public static void writeIntArray(DataOutputStream stream, int[] values) throws IOException {
        SaveManager.writeIntArray(stream, values);
    }

    /**
     * Full pixel size of the drawing surface, used for backgrounds and overlays.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int buttonSize;
    public static int cardWidth;
    public static int cardHeight;
    /**
     * Layout area that isPortrait and scaleDimension read; it can differ from the full surface.
     */
    public static int boundsLeft;
    public static int boundsTop;
    public static int boundsRight;
    public static int boundsBottom;
    public MainActivity activity;
    private NinePatchDrawable roundButtonBackground;
    /**
     * Set by saveTouchState on any input, by requestRedraw and by onStart.
     */
    public boolean needsRedraw;
    /**
     * One-frame flags set by the touch callbacks and cleared by saveTouchState.
     */
    public boolean pressed;
    public boolean released;
    public int touchX;
    public int touchY;
    /**
     * Updated to touchX and touchY in saveTouchState, so the difference gives motion since the
     * last call.
     */
    public int prevTouchX;
    public int prevTouchY;
    /**
     * Where the current gesture began, fixed by onTouchDown.
     */
    public int downTouchX;
    public int downTouchY;
    /**
     * True from touch down to touch up; drawRoundButton uses it to highlight.
     */
    public boolean dragging;
    public long animationStart;
    /**
     * Bottom padding of the round-button nine-patch, read in onStart.
     */
    public int bottomPadding;
    /**
     * Set by dismiss so that the next saveTouchState forces a redraw.
     */
    public boolean touchPending;

    /**
     * Uses the shared cache paint and leaves its text size set to textSize.
     */
    public int measureTextWidth(String text, int textSize) {
        this.activity.cardImageCache.paint.setTextSize(textSize);
        return (int)this.activity.cardImageCache.paint.measureText(text);
    }

    public void onFontSizeChanged(int fontSize) {
    }

    public boolean isPortrait() {
        // A square area counts as portrait.
        return boundsRight - boundsLeft <= boundsBottom - boundsTop;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.activity = (MainActivity)this.getActivity();

        // A view can have only one parent, so a shared view still attached from an earlier
        // fragment is detached and replaced with a new GameView.
        if(this.activity.screenManager.getParent() != null) {
            ((ViewGroup)this.activity.screenManager.getParent()).removeView(this.activity.screenManager);
            this.activity.screenManager = new GameView(this.activity);
        }
        return this.activity.screenManager;
    }

    public int getRoundButtonHeight() {
        return this.getBitmapHeight("round_button");
    }

    public int getRoundButtonWidth() {
        return this.getBitmapWidth("round_button");
    }

    /**
     * Any pending input flags a redraw. The one-shot flags are then cleared and the current
     * position becomes the previous one, so motion is measured between calls.
     */
    public void saveTouchState() {
        if(this.pressed || this.released || this.dragging || this.touchPending) {
            this.needsRedraw = true;
        }

        this.touchPending = this.released = this.pressed = false;
        this.prevTouchX = this.touchX;
        this.prevTouchY = this.touchY;
    }

    public void drawBackground(BitmapCanvas canvas) {
        // A negative backgroundColor selects the saved background image. Otherwise backgroundColor is used
        // as an RGB color, made opaque by OR-ing in 0xFF000000.
        if (SaveManager.backgroundColor < 0) {
            // The saved image is chosen by the surface's orientation, not by the bounds.
            Bitmap background = this.activity.cardImageCache.getBitmap(screenWidth < screenHeight ? "portrate_bg_saved" : "landscape_bg_saved");
            if (background != null) {
                // A cached image smaller than the surface is dropped and fetched again from the
                // cache under the same name.
                if (background.getWidth() < screenWidth || background.getHeight() < screenHeight) {
                    String name = screenWidth < screenHeight ? "portrate_bg_saved" : "landscape_bg_saved";
                    this.activity.cardImageCache.remove(name);
                    background = this.activity.cardImageCache.getBitmap(name);
                }
                canvas.drawBitmap(background, screenWidth / 2, screenHeight / 2, 3);
            }

        } else {
            // Vertical gradient from the brightened color at the top to the base color at the
            // bottom.
            LinearGradient gradient = new LinearGradient(
                0.0F, 0.0F, 0.0F, screenHeight,
                -16777216 | BitmapCache.brighten(SaveManager.backgroundColor),
                -16777216 | SaveManager.backgroundColor,
                Shader.TileMode.CLAMP
            );
            canvas.paint.setShader(gradient);
            canvas.canvas.drawPaint(canvas.paint);
            // Every screen other than the board view also draws the "intro" image at alpha 50,
            // centered in the bounds; alpha is restored to 255 afterwards.
            if (!(this instanceof SolitaireBoardView)) {
                canvas.paint.setAlpha(50);
                this.drawBitmap(canvas, "intro", (boundsLeft + boundsRight) / 2, (boundsTop + boundsBottom) / 2, 3);
                canvas.paint.setAlpha(255);
            }

            // Clearing the shader stops later fills from reusing the gradient.
            canvas.paint.setShader(null);
        }
    }

    public void drawNinePatch(BitmapCanvas canvas, int x, int y, int width, int height) {
        canvas.drawNinePatch(this.roundButtonBackground, x, y, width, height);
    }

    /**
     * The icon is placed at the button's center, with the width rounded up. The light overlay
     * appears only while a drag is inside the button's circle.
     */
    public void drawRoundButton(BitmapCanvas canvas, String icon, int x, int y) {
        this.drawBitmap(canvas, "round_button", x, y, 20);
        this.drawBitmap(canvas, icon, x + (this.getBitmapWidth("round_button") + 1) / 2, y + this.getBitmapHeight("round_button") / 2, 3);
        if(this.dragging && this.isInsideRoundButton(x, y)) {
            this.drawBitmap(canvas, "round_button_light", x, y, 20);
        }

    }

    /**
     * Treats the button as a circle whose diameter is the bitmap width, centered at x + r and y +
     * r, so the height is assumed to equal the width. For example, with width 40 at (100,200) and
     * a touch at (130,230): dx = dy = 10, 200 <= 400, so it is inside.
     */
    public boolean isInsideRoundButton(int x, int y) {
        double radius = this.getBitmapWidth("round_button") / 2.0;
        double centerX = x + radius;
        double centerY = y + radius;
        double dx = this.touchX - centerX;
        double dy = this.touchY - centerY;
        return dx * dx + dy * dy <= radius * radius;
    }

    public void onDraw(BitmapCanvas canvas) {
    }

    public void setTouchPosition(int x, int y) {
        this.touchX = x;
        this.touchY = y;
    }

    public void onTouch(MotionEvent event) {
    }

    public void onTouchDown(int x, int y) {
        // Setting down, previous and current to the same point makes the first move start from a
        // zero delta.
        this.pressed = this.dragging = true;
        this.downTouchX = this.prevTouchX = this.touchX = x;
        this.downTouchY = this.prevTouchY = this.touchY = y;
    }

    public void onPrepare() {
    }

    /** Called by the game loop once a frame with the milliseconds since the last one. */
    public void update(int interval) {
    }

    /** Called by the game loop when the screen bounds change. */
    public void onResize() {
    }

    public void onTouchUp(int x, int y) {
        // released stays true until the next saveTouchState.
        this.released = true;
        this.dragging = false;
        this.touchX = x;
        this.touchY = y;
    }

    @Override
    public void onStart() {
        super.onStart();
        // activity is assigned in onCreateView, which runs before onStart, so it is set here.
        this.roundButtonBackground = (NinePatchDrawable)this.getResources().getDrawable(R.drawable.round_button);
        Rect padding = new Rect();
        this.roundButtonBackground.getPadding(padding);
        this.bottomPadding = padding.bottom;
        this.animationStart = 0L;
        // onPrepare runs before the touch state is cleared and before this fragment becomes the
        // current screen.
        this.onPrepare();
        this.saveTouchState();
        // Becoming the current screen and unpausing the shared viewManager must come before
        // resumeDrawing, so the restarted loop draws this screen.
        this.activity.viewManager.currentScreen = this;
        this.activity.viewManager.paused = false;
        this.needsRedraw = true;
        this.activity.screenManager.resumeDrawing();
    }

    public void requestRedraw() {
        this.needsRedraw = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The paused flag is shared, so the next screen's onStart clears it again.
        this.activity.viewManager.paused = true;
    }

    public void drawDarkOverlay(BitmapCanvas canvas) {
        // Both gradient stops are the same color, so the result is a flat tint over the whole
        // surface.
        LinearGradient gradient = new LinearGradient(0.0F, 0.0F, screenWidth, screenHeight, -2013265920, -2013265920, Shader.TileMode.CLAMP);
        canvas.paint.setShader(gradient);
        canvas.canvas.drawPaint(canvas.paint);
        canvas.paint.setShader(null);
    }

    public void drawBitmap(BitmapCanvas canvas, String name, int x, int y, int anchor) {
        // The bitmap is not null-checked here, unlike in drawBitmapScaled.
        canvas.drawBitmap(this.activity.cardImageCache.getBitmap(name), x, y, anchor);
    }

    @Override
    public boolean usesFullscreen() {
        return false;
    }

    /**
     * Squeezes the bitmap horizontally by getAngleAlpha(angle) and shifts it to keep it centered.
     * For example, width 100 at angle 45 gives scale 0.5 and an offset of 25.
     */
    public void drawBitmapScaled(BitmapCanvas canvas, String name, int x, int y, int angle, int anchor) {
        float scale = this.getAngleAlpha(angle);
        Bitmap bitmap = this.activity.cardImageCache.getBitmap(name);
        if(bitmap != null) {
            canvas.drawScaledBitmap(bitmap, x + (int)(bitmap.getWidth() - bitmap.getWidth() * scale) / 2, y, scale, 1.0F, 0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

    }

    protected void drawInsets(BitmapCanvas canvas) {
        // Runs only when a background image is used, and tints each system-bar inset.
        if(SaveManager.backgroundColor < 0) {
            Insets insets = WindowInsetsCompat.toWindowInsetsCompat(this.activity.screenManager.getRootWindowInsets(), this.activity.screenManager).getInsets(WindowInsetsCompat.Type.systemBars());
            canvas.paint.setColor(1073741824);
            if(insets.bottom > 0) {
                // The bottom strip spans the full width, the top stops at the right inset, and the
                // left and right strips stop at the top or bottom strips, so no corner is tinted
                // twice.
                canvas.fillRect(0, screenHeight - insets.bottom, screenWidth, insets.bottom);
            }
            if(insets.top > 0) {
                canvas.fillRect(0, 0, screenWidth - insets.right, insets.top);
            }
            if(insets.left > 0) {
                canvas.fillRect(0, insets.top, insets.left, screenHeight - insets.top - insets.bottom);
            }
            if(insets.right > 0) {
                canvas.fillRect( screenWidth - insets.right, 0, insets.right, screenHeight - insets.bottom);
            }
            // Restores the paint color to opaque black for later draws.
            canvas.paint.setColor(-16777216);
        }
    }

    @Override
    public boolean dismiss() {
        // The return value true reports the dismiss as handled, and the flag makes the next
        // saveTouchState redraw.
        this.touchPending = true;
        return true;
    }

    public Drawable getButtonDrawable(int resId) {
        return loadDrawable(this.activity, resId);
    }

    /**
     * Uses this fragment's view once its direction is resolved, otherwise the shared screen view.
     * With neither, returns false (left to right).
     */
    public boolean isRtl() {
        View view = this.getView();
        if(view != null && view.isLayoutDirectionResolved()) {
            return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
        }

        // getActivity is null when the fragment is detached, which leads to the false default.
        MainActivity mainActivity = (MainActivity)this.getActivity();
        if(mainActivity != null) {
            view = mainActivity.screenManager;
        }

        if(view != null) {
            return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
        }

        return false;
    }

    public int measureTextHeight(int textSize) {
        this.activity.cardImageCache.paint.setTextSize(textSize);
        // The font metrics top is negative, so negating it and adding bottom gives the full line
        // height.
        return (int)(-this.activity.cardImageCache.paint.getFontMetrics().top + this.activity.cardImageCache.paint.getFontMetrics().bottom);
    }

    /**
     * name must exist in the cache, or the call on a null bitmap throws; getBitmapWidth has the
     * same rule.
     */
    public int getBitmapHeight(String name) {
        return this.activity.cardImageCache.getBitmap(name).getHeight();
    }

    public int getBitmapWidth(String name) {
        return this.activity.cardImageCache.getBitmap(name).getWidth();
    }

    /**
     * Clamps angle to 0..90 and maps it linearly from 1 to 0. For example, 30 gives 0.667.
     */
    public float getAngleAlpha(int angle) {
        if(angle < 0) {
            angle = 0;
        }

        if(angle > 90) {
            angle = 90;
        }

        return (90.0F - angle) / 90.0F;
    }

    /**
     * Splits text at newlines, then breaks over-wide lines at the last space that fits, and falls
     * back to the rule in the comment below. Lines are trimmed and '\r' becomes a space. Empty
     * text returns null. For example, with maxWidth fitting "hello world " but not "hello world
     * foo", the result is "hello world" and "foo".
     */
    public String[] wrapText(String text, int maxWidth, int textSize) {
        char[] breakChars = new char[]{'-', '.', '@'};
        String[] lines = null;
        int lineStart = 0;

        while(lineStart < text.length()) {
            int lineEnd = text.indexOf('\n', lineStart);
            if(lineEnd < 0) {
                lineEnd = text.length();
            }

            if(this.measureTextWidth(text.substring(lineStart, lineEnd), textSize) > maxWidth) {
                int spaceIndex;
                int nextIndex;
                // Walks from space to space and stops at the first space whose prefix, including
                // that space, exceeds maxWidth.
                for(spaceIndex = lineStart; spaceIndex >= 0; spaceIndex = text.indexOf(' ', nextIndex)) {
                    nextIndex = spaceIndex + 1;
                    if(this.measureTextWidth(text.substring(lineStart, nextIndex), textSize) > maxWidth) {
                        break;
                    }
                }

                if(spaceIndex < 0) {
                    // When no space overflowed, the break goes after the last space in the text.
                    lineEnd = text.lastIndexOf(' ');
                } else {
                    spaceIndex--;
                    // Steps back before the overflowing space and takes the previous space as the
                    // break point.
                    lineEnd = text.lastIndexOf(' ', spaceIndex);
                }

                // No space fits: break after the last '-', '.' or '@' that fits, else at the width limit
                if(++lineEnd <= lineStart) {
                    lineEnd = lineStart + 1;
                    int breakIndex = -1;
                    while(true) {
                        int candidateEnd = lineEnd + 1;
                        // Grows the line one character at a time while it still fits, remembering
                        // the last break character passed.
                        if(candidateEnd > text.length() || this.measureTextWidth(text.substring(lineStart, candidateEnd), textSize) > maxWidth) {
                            break;
                        }

                        for(int i = 0; i < 3; i++) {
                            char breakChar = breakChars[i];
                            if(text.charAt(lineEnd) == breakChar) {
                                breakIndex = lineEnd;
                                break;
                            }
                        }

                        lineEnd = candidateEnd;
                    }

                    if(breakIndex > 0) {
                        lineEnd = breakIndex + 1;
                    }
                }
            }

            lines = appendString(lines, text.substring(lineStart, lineEnd).replace('\r', ' ').trim());
            // Consumes the newline that ended the line, so it does not start the next one.
            if(lineEnd < text.length() && text.charAt(lineEnd) == '\n') {
                lineEnd++;
            }

            // Skips leading spaces before the next line.
            for(lineStart = lineEnd; lineStart < text.length() && text.charAt(lineStart) == ' '; lineStart++) {
            }
        }

        return lines;
    }

    @Override
    public int getSystemBarColor(int barType) {
        // The background image gets black bars.
        if(SaveManager.backgroundColor < 0)
        {
            return Color.BLACK;
        }

        int color = SaveManager.backgroundColor;
        // Type 16 gets the brightened color, matching the top of the gradient in drawBackground;
        // other types get the base color, and OR-ing 0xFF000000 makes the result opaque.
        if(barType == 16)
        {
            color = BitmapCache.brighten(SaveManager.backgroundColor);
        }
        color |= -16777216;
        return color;
    }
}
