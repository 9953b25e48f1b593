package com.cyvanor.solitaire.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Builds a NinePatchDrawable from a plain bitmap. The stretch area is the bitmap less the fixed
 * left/right/top/bottom margins; the padding is given in bitmap pixels. With null resources the
 * drawable is not scaled for the screen density.
 */
public class NinePatchFactory {
    /**
     * Written into all 9 colour slots, so no region is treated as one solid colour.
     */
    private static final int NO_COLOR = 0x00000001;

    public static NinePatchDrawable create(Resources res, Bitmap bitmap, int left, int right, int top, int bottom,
                                           int paddingLeft, int paddingRight, int paddingTop, int paddingBottom) {
        // Serialized nine-patch chunk: header, padding, then two x divs, two y divs and 9 colours.
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * 4 + 9 * 4).order(ByteOrder.nativeOrder());
        // First header byte, followed by the counts: 2 x divs, 2 y divs and 9 colours.
        buffer.put((byte) 1);
        buffer.put((byte) 2);
        buffer.put((byte) 2);
        buffer.put((byte) 9);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(paddingLeft);
        buffer.putInt(paddingRight);
        buffer.putInt(paddingTop);
        buffer.putInt(paddingBottom);
        buffer.putInt(0);
        buffer.putInt(left);
        // The x divs bound the stretched span. For example, width 60 with left 10 and right 10
        // stretches pixels 10 to 50.
        buffer.putInt(bitmap.getWidth() - right);
        buffer.putInt(top);
        buffer.putInt(bitmap.getHeight() - bottom);
        for (int i = 0; i < 9; i++) {
            buffer.putInt(NO_COLOR);
        }
        // Rect takes (left, top, right, bottom), so each padding value lands on its own side as an
        // inset, not a coordinate.
        Rect padding = new Rect(paddingLeft, paddingTop, paddingRight, paddingBottom);
        return new NinePatchDrawable(res, bitmap, buffer.array(), padding, null);
    }
}
