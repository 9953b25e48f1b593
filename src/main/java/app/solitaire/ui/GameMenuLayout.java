/*
 * Lays out and draws a menu screen whose cells are addressed by index, and handles taps on them.
 * Indices 0 to 2 are icon items with text buttons, 3 to 6 are round buttons, and 7 onward are
 * other games in a scrolling strip. getItemLeft and getItemTop compute positions from the
 * ScreenFragment bounds and the frame padding. The strip sits in a bar along the bottom in
 * landscape or along the right edge in portrait, and exists only while isMoreGamesVisible is true.
 * update scrolls the strip and turns a release over an enabled item into a command, and onDraw
 * paints the bar and every enabled item. onPrepare must run before any layout or drawing, because
 * it loads the frame drawables those methods read.
 */
package app.solitaire.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import com.cyvanor.solitaire.R;
import com.cyvanor.solitaire.utils.BitmapCanvas;
import com.cyvanor.solitaire.utils.NinePatchFactory;

import app.game.GameConstants;

public class GameMenuLayout extends ScreenFragment {
    /**
     * One label per primary item, indexed like iconNames 0 to 2.
     */
    protected int[] labelResIds = new int[] { R.string.menu_start_game_mode,
        R.string.menu_game_selection,
        R.string.menu_settings
    };

    /**
     * Commands for indices 0 to 6; a tap on an index below 7 shows menuTypes[i].
     */
    protected Command[] menuTypes = new Command[] {
        Command.GAME,
        Command.DIALOG_ASK_NEW_GAME,
        Command.STATS,
        Command.HELP,
        Command.SETTINGS,
        Command.DIALOG_SUPPORT,
        Command.BUY
    };

    /**
     * While set, releases select nothing.
     */
    public boolean suspended;
    /**
     * Strip scroll in pixels; computeScrollPosition wraps it into one strip period when the games
     * overflow.
     */
    private double scrollOffset;
    /**
     * True while the strip scrolls by itself; the first drag on the bar turns it off until
     * onPrepare runs again.
     */
    private boolean scrolling;
    /**
     * Seven fixed entries plus one per game package, so the game cells are indices 7 through
     * itemCount-1.
     */
    protected int itemCount = GameConstants.gamePackages.length + this.menuTypes.length;
    protected int primaryItemCount = 3;
    // Indices 0-6 are the menu entries, the other games follow from index 7 on.
    protected String[] iconNames = new String[]
    { "icons_menu_continue", "icons_menu_new_game", "icons_menu_statistics", "key_help", "key_options", "key_support", "key_dollar",
        "menu_freecell", "menu_spider", "menu_hearts", "menu_spades", "menu_canasta", "menu_euchre", "menu_pinochle" };

    protected NinePatchDrawable buttonDrawable;
    protected int buttonPaddingY;
    protected int textSize;
    private NinePatchDrawable frameDrawable;
    private NinePatchDrawable panelDrawable;
    private NinePatchDrawable sideFrameDrawable;
    private int buttonPaddingX;
    private int buttonOffsetY;

    public boolean usesFullLayout() {
        return false;
    }

    private int getFooterHeight() {
        if (!usesFullLayout()) {
            return 0;
        }

        Rect pad = new Rect();
        panelDrawable.getPadding(pad);
        // The taller of a text line at cardWidth plus the panel's vertical padding, or the panel's
        // minimum height; 0 unless usesFullLayout is true.
        return Math.max(measureTextHeight(cardWidth) + pad.top + pad.bottom, panelDrawable.getMinimumHeight());
    }

    @Override
    public int getSystemBarColor(int mode) {
        if ((mode == 32 && !isPortrait()) || (mode == 8 && isPortrait())) {
            return 0xFFECBA00;
        } else {
            return super.getSystemBarColor(mode);
        }
    }

    public int getItemHeight(int i) {
        // Primary items take their own icon's size, and round buttons take the round_button
        // bitmap's size.
        if (i < this.primaryItemCount) {
            return getBitmapHeight(this.iconNames[i]);
        } else if (i < 7) {
            return getBitmapHeight("round_button");
        } else {
            // Every game cell shares one height, the tallest game icon plus one label line, so the
            // strip stays aligned.
            int h = 0;
            for (int j = 7; j < this.itemCount; j++)
                h = Math.max(h, getBitmapHeight(this.iconNames[j]));
            return h + getLineHeight();
        }
    }

    public int getItemWidth(int i) {
        if (i < this.primaryItemCount) {
            return getBitmapWidth(this.iconNames[i]);
        } else if (i < 7) {
            return getBitmapWidth("round_button");
        } else {
            int w = 0;
            for (int j = 7; j < this.itemCount; j++)
                w = Math.max(w, getBitmapWidth(this.iconNames[j]));
            return w;
        }
    }

    public int getItemLeft(int i) {
        return this.computeItemLeft(i, boundsLeft);
    }

    public int computeItemLeft(int i, int colLeft) {
        int w = getItemWidth(i);
        if (i < 7) {
            int iStart;
            int iLimit;
            if (i < this.primaryItemCount) {
                // Primary items pair up per row: 0 and 1 share a row and 2 sits alone, because
                // each row starts at the even index at or below i.
                iStart = i - (i % 2);
                iLimit = Math.min(iStart + 2, this.primaryItemCount);
            } else {
                // All round buttons share one row.
                iStart = this.primaryItemCount;
                iLimit = Math.min(this.itemCount, 7);
            }
            int listLength = boundsRight;
            if (isPortrait()) {
                listLength = Math.min(boundsRight, screenWidth - getBottomBarHeight());
                // In portrait the round buttons form a column at a fixed x. The room beside the
                // side bar, minus two primary widths and one round width, is split in four and
                // capped at a quarter of the round width to set that column's margin.
                int gap = listLength - boundsLeft;
                gap -= getItemWidth(0) * 2;
                gap -= getItemWidth(this.primaryItemCount);
                gap /= 4;
                listLength = Math.min(boundsRight, screenWidth - getBottomBarHeight()) - getItemWidth(this.primaryItemCount);
                listLength -= Math.min(gap, getItemWidth(this.primaryItemCount) / 4);
                if (i >= this.primaryItemCount) return listLength;
            }

            int pos = 0;
            int cnt = 0;
            // Only enabled items take space: cnt counts them in the row and pos counts those
            // before i.
            for (int j = iStart; j < iLimit; j++) {
                if (isItemEnabled(j)) {
                    cnt++;
                    if (j < i) pos++;
                }
            }

            listLength -= colLeft;
            listLength -= cnt * w;
            // The free width is split so that every item has half a gap on each side. With 1000 px
            // and two 300-px items the gap is 100, giving lefts of 100 and 600.
            float gap = (listLength / 2f) / cnt;
            return (int) (colLeft + gap + pos * (w + gap * 2));
        } else if (!isPortrait()) {
            return this.computeScrollPosition(i, w, boundsLeft, boundsRight, screenWidth);
        } else {
            // Centers the cell between the side bar's inner edge and the right bound, shifted by
            // half of buttonPaddingY.
            return (screenWidth - getBottomBarHeight() + buttonPaddingY + boundsRight - w) / 2;
        }
    }

    /** Returns the Y position for one menu cell. */

    public int getItemTop(int i) {
        return computeItemTop(i, boundsTop);
    }

    public int computeItemTop(int i, int rowTop) {
        int h = getItemHeight(i);
        if (i >= 7) {
            if (!isPortrait()) {
                Rect pad = new Rect();
                frameDrawable.getPadding(pad);
                // In landscape, game cells are centered vertically in the bottom bar. They are
                // offset by half the difference between the frame's top padding and the larger of
                // its bottom padding and the bottom inset.
                return screenHeight - (getBottomBarHeight() + getItemHeight(i)) / 2
                    + (pad.top - Math.max(pad.bottom, screenHeight - boundsBottom)) / 2;
            }
            return this.computeScrollPosition(i, h, rowTop, boundsBottom, screenHeight);
        }

        int spacing;
        if (!isPortrait()) {
            // Landscape has three rows (the primary pair, the third primary, the round buttons),
            // and four gaps share the leftover height, five with the footer.
            spacing = boundsBottom;
            spacing = Math.min(spacing, screenHeight - getBottomBarHeight());
            spacing -= rowTop;
            spacing -= getItemHeight(0) * 2;
            spacing -= getItemHeight(this.primaryItemCount);
            spacing -= getFooterHeight();
            spacing /= usesFullLayout() ? 5 : 4;
            // When that gap would exceed a quarter of a round button's width, that quarter width
            // is taken off the leftover first and one fewer gap shares the rest.
            if (spacing > getItemWidth(this.primaryItemCount) / 4) {
                spacing = boundsBottom;
                spacing = Math.min(spacing, screenHeight - getBottomBarHeight());
                spacing -= rowTop;
                spacing -= getItemHeight(0) * 2;
                spacing -= getItemHeight(this.primaryItemCount);
                spacing -= getFooterHeight();
                spacing -= getItemWidth(this.primaryItemCount) / 4;
                spacing /= usesFullLayout() ? 4 : 3;
            }
        } else {
            int enabledCount = 0;
            int pos = 0;
            for (int j = this.primaryItemCount; j < Math.min(this.itemCount, 7); j++) {
                if (isItemEnabled(j)) {
                    enabledCount++;
                    if (j < i) pos++;
                }
            }

            if (i >= this.primaryItemCount) {
                int gap = boundsBottom;
                gap -= rowTop;
                gap -= enabledCount * h;
                // The remaining height is split into enabledCount + 1 equal gaps around the enabled
                // round buttons.
                gap /= enabledCount + 1;
                // With 1000 px of height and four enabled 100-px buttons, each gap is 120, so the
                // tops are 120, 340, 560 and 780.
                return rowTop + gap + (gap + h) * pos;
            }

            spacing = boundsBottom;
            spacing -= rowTop;
            spacing -= getItemHeight(0) * 2;
            spacing -= getFooterHeight();
            // In portrait only the two primary rows stand in this column, sharing three gaps, or
            // four with the footer.
            spacing /= usesFullLayout() ? 4 : 3;
        }

        // The row index is i/2 for primaries (0, 0, 1) and 2 for round buttons. With rowTop 0,
        // spacing 40 and primary height 200, item 2 lands at 280 and item 3 at 520.
        return
            rowTop +
            spacing +
            (getItemHeight(0) + spacing) * (i < this.primaryItemCount ? i / 2 : 2) +
            (usesFullLayout() && i >= this.primaryItemCount ? spacing + getFooterHeight() : 0);
    }

    public int getLineHeight() {
        // Label line height: the text height at the label size plus 2 pixels.
        return measureTextHeight(getLabelTextSize()) + 2;
    }

    /** Scales bottom navigation label text to fit the available space. */

    public int getLabelTextSize() {
        // Portrait uses cardHeight unchanged.
        if (isPortrait()) return cardHeight;
        Rect pad = new Rect();
        frameDrawable.getPadding(pad);
        int w = 0;
        for (int j = 7; j < this.itemCount; j++)
            w = Math.max(w, getBitmapWidth(this.iconNames[j]));
        // Yields the largest size, counting down from cardHeight, whose text height fits; it never
        // goes below 2 unless cardHeight is already lower.
        int tsize = cardHeight;
        // The landscape room for the label is the bar height minus the widest game icon's width,
        // minus the top padding and the larger of the bottom padding and the bottom inset.
        int height = getBottomBarHeight() - w;
        height -= pad.top;
        height -= Math.max(pad.bottom, screenHeight - boundsBottom);
        while (tsize >= 3 && measureTextHeight(tsize) > height) tsize--;
        return tsize;
    }

    /** Returns the height reserved by the navigation bar. */

    public int getBottomBarHeight() {
        Rect pad = new Rect();
        frameDrawable.getPadding(pad);
        // With the strip hidden, no bar is reserved and the layout uses the full bounds.
        if (isMoreGamesVisible()) {
            if (!isPortrait()) {
                // Landscape bar height is one and a half game icon heights plus the frame padding
                // and bottom inset. It is at least the frame's own height and a fifth of the long
                // screen side, which is 480 on a 2400-by-1080 screen.
                int h = getBitmapHeight("menu_freecell") * 3 / 2;
                h += pad.top;
                h += Math.max(pad.bottom, screenHeight - boundsBottom);
                return Math.max(
                    h,
                    Math.max(frameDrawable.getIntrinsicHeight(), Math.max(screenWidth, screenHeight) / 5)
                );
            } else {
                // The portrait bar sits on the right edge, so its thickness comes from the game
                // cell width: 1.25 times that width plus padding and the right inset, with the
                // same minimums.
                int h = getItemWidth(7) * 5 / 4;
                h += pad.top;
                h += Math.max(pad.bottom, screenWidth - boundsRight);
                return Math.max(
                    h,
                    Math.max(frameDrawable.getIntrinsicHeight(), Math.max(screenWidth, screenHeight) / 5)
                );
            }
        } else {
            return 0;
        }
    }

    public boolean isItemHit(int i) {
        if (i >= this.primaryItemCount && i < 7) {
            return isInsideRoundButton(getItemLeft(i), getItemTop(i));
        } else {
            int dx = touchX - downTouchX, dy = touchY - downTouchY;
            // A game cell rejects a touch that moved more than an eighth of the short side from
            // where it went down (135 px on a 1080-px side), so dragging the strip never selects a
            // game.
            if (i >= 7 && Math.sqrt(dx * dx + dy * dy) > Math.min(screenWidth, screenHeight) / 8)
                return false;
            // Half-open rectangle test against the cell's box.
            return touchX >= getItemLeft(i) && touchX < getItemLeft(i) + getItemWidth(i) && touchY >= getItemTop(i) && touchY < getItemTop(i) + getItemHeight(i);
        }
    }

    /** Scrolls the game strip while the touch is on the navigation bar. */

    public boolean handleBottomDrag() {
        // Applies while dragging or released is set.
        if (dragging || released) {
            if (isPortrait()) {
                if (touchX >= screenWidth - getBottomBarHeight()) {
                    // The offset moves against the finger, so the content follows it; returning
                    // true stops the automatic scroll in update.
                    scrollOffset -= touchY - prevTouchY;
                    return true;
                }
            } else {
                if (touchY >= screenHeight - getBottomBarHeight()) {
                    scrollOffset -= touchX - prevTouchX;
                    return true;
                }
            }
        }
        return false;
    }

    /** Returns the scrolled position of a game item along the navigation bar, wrapping the scroll offset. */

    public int computeScrollPosition(int i, int itemSize, int low, int high, int extent) {
        // Number of game cells.
        int itemCount = this.itemCount - 7;
        int minSpacing = scaleDimension(4, 480);
        int fullSet = minSpacing + itemSize;
        int width = high - low;
        int maxCount = Math.min(itemCount, width / fullSet);
        int spacing = (width - maxCount * itemSize) / maxCount;
        int fullWrap = 0;

        // When every game fits, the games are spread evenly and the offset is pinned to -low, so
        // the first cell starts half a gap after low.
        if (maxCount >= itemCount) {
            scrollOffset = -low;
        } else {
            // Otherwise the period is based on one fewer than the game count. With seven 100-px
            // games on a 2400-px extent, spacing is at least 2405/6 - 100 = 300, so one wrap spans
            // 2800 px.
            maxCount = this.itemCount - 8;
            spacing = Math.max(spacing, (extent + itemCount - 2) / maxCount - itemSize);
            fullSet = spacing + itemSize;
            fullWrap = fullSet * itemCount;
            // The offset is kept within [0, fullWrap), so positions repeat every period.
            scrollOffset %= fullWrap;
            if (scrollOffset < 0) scrollOffset += fullWrap;
        }

        int halfSpacing = spacing / 2;
        i = (i - 7) * (spacing + itemSize) + halfSpacing - (int) scrollOffset;
        // A cell more than one slot before the start moves to the far end, which makes the strip
        // wrap around.
        if (i <= -itemSize - halfSpacing) i += fullWrap;
        return i;
    }

    protected boolean isItemEnabled(int i) {
        if (i >= this.menuTypes.length) {
            return isMoreGamesVisible();
        } else {
            Command command = this.menuTypes[i];
            if (command == Command.GAME) {
                // The first entry is offered only while the card dealer is active.
                return activity.cardDealer.isActive();
            } else if (command == Command.BUY) {
                // BUY is shown only when isPurchased returns true.
                return activity.adManager.isPurchased();
            } else {
                return true;
            }
        }
    }

    protected boolean isMoreGamesVisible() {
        return activity.adManager.isAdFree();
    }

    @Override
    public void onPrepare() {
        activity.showScreen(Command.REMOVE_FLAG_KEEP_SCREEN_ON);
        suspended = false;
        scrolling = true;
        // The frames must load before loadButtonImages, because it reads the frame padding.
        frameDrawable = (NinePatchDrawable) getButtonDrawable(R.drawable.frame);
        sideFrameDrawable = (NinePatchDrawable) getButtonDrawable(R.drawable.frame_flipped);
        loadButtonImages();
    }

    @Override
    public void update(int interval) {
        if (isMoreGamesVisible()) {
            if (handleBottomDrag()) {
                scrolling = false;
            } else if (scrolling) {
                // The strip moves the length of the short side every 30 s: 1080 px and a 16 ms
                // frame give 0.576 px. The sign is negative in landscape left-to-right and
                // positive otherwise.
                scrollOffset += Math.min(screenWidth, screenHeight) * interval / 30000.0 * (!isPortrait() && !isRtl() ? -1 : 1);
                needsRedraw = true;
            }
        }

        if (released && !suspended) {
            int i = 0;
            // The first enabled item under the release wins, in index order.
            for (; i < this.itemCount; i++) {
                if (isItemEnabled(i) && isItemHit(i)) break;
            }

            if (i < this.itemCount) {
                activity.feedbackManager.play(R.raw.tap);
                if (i < 7) {
                    activity.showScreen(this.menuTypes[i]);
                } else {
                    // Game cells pass their position in the game list as the mode.
                    activity.showScreenWithMode(Command.OTHER_GAME, i - 7);
                }
            }
        }
    }

    public boolean shouldDrawBackground() {
        return false;
    }

    @Override
    public void onDraw(BitmapCanvas c) {
        drawBackground(c);
        drawInsets(c);

        if (isMoreGamesVisible()) {
            if (!isPortrait()) {
                // The bar is painted first so the items draw over it.
                c.drawDrawable(frameDrawable, 0, screenHeight - getBottomBarHeight(), screenWidth, getBottomBarHeight());
            } else {
                c.drawDrawable(sideFrameDrawable, screenWidth - getBottomBarHeight(), 0, getBottomBarHeight(), screenHeight);
            }
        }

        for (int i = 0; i < this.itemCount; i++) {
            if (isItemEnabled(i)) {
                drawItem(c, i, getItemLeft(i), getItemTop(i));
            }
        }
    }

    @Override
    public void onResize() {
        super.onResize();
        // Button images depend on bitmap sizes, so they are rebuilt after a resize.
        loadButtonImages();
    }

    private void loadButtonImages() {
        Bitmap bmp = activity.cardImageCache.getBitmap("menu_button");
        int w = bmp.getWidth(), h = bmp.getHeight();
        Resources res = activity.getResources();
        buttonDrawable = NinePatchFactory.create(
            res, bmp, w / 2, w - w / 2 - 1, h / 2, h - h / 2 - 1, w * 5 / 12, w * 5 / 12, h * 3 / 20, h * 3 / 20
        );

        // When the drawable built with resources asks for more height than the bitmap has, it is
        // rebuilt with null resources.
        if (buttonDrawable.getMinimumHeight() > h) {
            buttonDrawable = NinePatchFactory.create(
                null, bmp, w / 2, w - w / 2 - 1, h / 2, h - h / 2 - 1, w * 5 / 12, w * 5 / 12, h * 3 / 20, h * 3 / 20
            );
        }

        Rect rect = new Rect();
        frameDrawable.getPadding(rect);
        // Half the difference between the frame's top and bottom padding; the side-bar centering
        // and the portrait label width use it.
        buttonPaddingY = (rect.top - rect.bottom) / 2;
        buttonDrawable.getPadding(rect);
        buttonPaddingX = rect.left + rect.right;
        // The label button sits at nine tenths of the first icon's height minus half the button's
        // height, but never lower than three quarters of that height.
        buttonOffsetY = getBitmapHeight(iconNames[0]) * 9 / 10 - buttonDrawable.getMinimumHeight() / 2;
        buttonOffsetY = Math.min(buttonOffsetY, getBitmapHeight(iconNames[0]) * 3 / 4);
        int availH = buttonDrawable.getMinimumHeight() - rect.bottom - rect.top;

        // Starts at cardHeight and shrinks until a line fits the button's inner height; the size
        // can reach 0.
        textSize = cardHeight;
        while (textSize > 0 && measureTextHeight(textSize) > availH) textSize--;
    }

    /** Scales primary menu button labels to fit. */

    public int fitTextSize() {
        int width = Math.min(screenWidth, screenHeight);
        // The width starts as the short screen side and narrows to the distance between the lefts
        // of two enabled paired items.
        for (int i = 0; i < this.primaryItemCount; i += 2) {
            // With three primaries only the pair 0-1 is measured, because index 2 has no partner.
            if (!isItemEnabled(i) || !isItemEnabled(i + 1) || i + 1 >= this.primaryItemCount) continue;
            width = Math.min(width, getItemLeft(i + 1) - getItemLeft(i));
        }

        width -= buttonPaddingX;
        int tsize = textSize;
        boolean shrinking = true;
        // Drops one size at a time until every primary label fits that width, or the size reaches
        // 0.
        while (tsize > 0 && shrinking) {
            int i = 0;
            while (
                i < this.primaryItemCount &&
                    measureTextWidth(activity.getString(this.labelResIds[i]), tsize) <= width
            ) i++;
            if (i < this.primaryItemCount) tsize--;
            else shrinking = false;
        }

        return tsize;
    }

    /** Draws one navigation item or primary menu button. */

    public void drawItem(BitmapCanvas c, int i, int x, int y) {
        // An item counts as pressed while dragging or released is set and the touch is over it.
        boolean pressed = (dragging || released) && isItemHit(i);
        if (i < this.primaryItemCount) {
            drawBitmap(c, iconNames[i], x + getItemWidth(i) / 2, y + getItemHeight(i) / 2, 3);

            if (pressed) {
                c.setColor(0);
                // Redrawing through a SRC_IN filter with half-transparent white tints only the
                // icon's opaque pixels.
                c.paint.setColorFilter(new PorterDuffColorFilter(0x80FFFFFF, PorterDuff.Mode.SRC_IN));
                drawBitmap(c, iconNames[i], x + getItemWidth(i) / 2, y + getItemHeight(i) / 2, 3);
                c.paint.setColorFilter(null);
            }

            String text = activity.getString(labelResIds[i]);
            int tsize = fitTextSize();
            int w = buttonDrawable.getMinimumWidth();
            // The button is as wide as the item minus the button's minimum width, widened if
            // needed to hold the label at the fitted size.
            w = Math.max(getItemWidth(i) - w, measureTextWidth(text, tsize));
            x += getItemWidth(i) / 2;
            y += buttonOffsetY;
            c.drawNinePatch(buttonDrawable, x - w / 2, y, w, 0);
            c.setColor(0);
            drawTextSized(c, activity.getString(labelResIds[i]), x, y, 3, tsize);

            if (pressed) {
                buttonDrawable.setColorFilter(0x80FFFFFF, PorterDuff.Mode.SRC_IN);
                c.drawNinePatch(buttonDrawable, x - w / 2, y, w, 0);
                buttonDrawable.clearColorFilter();
            }
        } else if (i < 7) {
            drawRoundButton(c, iconNames[i], x, y);
        } else {
            drawBitmap(c, iconNames[i], x + getItemWidth(i) / 2, y + (getItemHeight(i) - getLineHeight()) / 2, 3);

            if (pressed) {
                c.setColor(0);
                c.paint.setColorFilter(new PorterDuffColorFilter(0x80FFFFFF, PorterDuff.Mode.SRC_IN));
                drawBitmap(c, iconNames[i], x + getItemWidth(i) / 2, y + (getItemHeight(i) - getLineHeight()) / 2, 3);
                c.paint.setColorFilter(null);
            }

            c.setColor(pressed ? 0xffffff : 0);
            int tw;
            if (!isPortrait()) {
                // In landscape the label may use the distance back to the previous cell, with the
                // first cell using the last one. If that distance is negative because of the wrap,
                // the distance to the next cell is used instead, less the scaled gap.
                tw = getItemLeft(i) - getItemLeft(i > 7 ? i - 1 : this.itemCount - 1);
                if (tw < 0) tw = getItemLeft(i < this.itemCount - 1 ? i + 1 : 7) - getItemLeft(i);
                tw -= scaleDimension(4, 480);
            } else {
                // In portrait the label spans the side bar inside the right bound, less twice
                // buttonPaddingY.
                tw = boundsRight - screenWidth + getBottomBarHeight();
                tw -= buttonPaddingY * 2;
            }

            int lh = getLineHeight() - 1;
            String[] list = activity.getResources().getStringArray(R.array.game_labels);
            String text = list[i - 7];
            int lw = 0, tsize = getLabelTextSize();
            int mw = tw, mh = !isPortrait() ? 0 : lh;
            boolean shrinking = true;
            int splitIndex = text.length();

            if (!isPortrait()) {
                // In landscape the label may use the height from the top of the label line down to
                // the bottom bound; in portrait it gets only one line height.
                mh = (boundsBottom - (getItemHeight(i) + y - lh) - 1);
            }

            while (shrinking) {
                splitIndex = text.length();
                // A two-line split is tried only when two lines fit that height and the label is
                // longer than three characters.
                if (measureTextHeight(tsize) * 2 + 1 <= mh && text.length() > 3) {
                    lw = measureTextWidth(text.substring(0, splitIndex), tsize);
                    for (int j = 1; j < text.length(); j++) {
                        // Candidate breaks follow a space or a hyphen, and the break whose wider
                        // line is narrowest is kept.
                        if (text.charAt(j - 1) == ' ' || text.charAt(j - 1) == '-') {
                            int firstWidth = measureTextWidth(text.substring(0, j).trim(), tsize);
                            int secondWidth = measureTextWidth(text.substring(j), tsize);
                            firstWidth = Math.max(firstWidth, secondWidth);
                            if (firstWidth < lw) {
                                lw = firstWidth;
                                splitIndex = j;
                            }
                        }
                    }
                }

                lw = measureTextWidth(text.substring(0, splitIndex).trim(), tsize);
                if (splitIndex < text.length()) {
                    lw = Math.max(lw, measureTextWidth(text.substring(splitIndex), tsize));
                }

                // Shrinks one size per pass until the widest line fits the width, stopping at 1.
                shrinking = tsize > 1 && lw > mw;
                if (shrinking) tsize--;
            }

            // A single line is centered in the label line. Two lines are centered together, with
            // the second one a text height plus a pixel below the first.
            if (splitIndex >= text.length()) {
                drawTextSized(c, text, x + getItemWidth(i) / 2, y + getItemHeight(i) - (lh + measureTextHeight(tsize)) / 2, 17, tsize);
            } else {
                drawTextSized(c, text.substring(0, splitIndex).trim(), x + getItemWidth(i) / 2, y + getItemHeight(i) - lh + (lh - measureTextHeight(tsize) * 2 - 1) / 2, 17, tsize);
                drawTextSized(c, text.substring(splitIndex), x + getItemWidth(i) / 2, y + getItemHeight(i) - lh + (lh - measureTextHeight(tsize) * 2 - 1) / 2 + measureTextHeight(tsize) + 1, 17, tsize);
            }
        }
    }
}
