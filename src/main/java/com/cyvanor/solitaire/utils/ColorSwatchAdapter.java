/*
 * Feeds a grid of color swatches: one gradient per entry of the fixed palette, then a rainbow
 * swatch, then a thumbnail of the custom background image. Views are inflated from a layout or
 * reused from the recycled view. The two special swatches are drawn into fresh square bitmaps
 * sized to a tenth of the shorter screen side.
 */
package com.cyvanor.solitaire.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.game.BitmapCache;
import app.solitaire.ui.ScreenFragment;

import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;

public class ColorSwatchAdapter extends BaseAdapter {
    /**
     * Fixed palette as 0xRRGGBB; its length sets where the rainbow and custom-image positions
     * fall, so adding a color shifts both.
     */
    public static int[] colors = {
                    0x0090FF,
                    0x077FF6,
                    0x315BF8,
                    0x484CEC,
                    0x0232B8, 0x0000FF,
                    0x5145B7,
                    0x4F1996,
                    0x431A89,
                    0x5018FC,
                    0x59106A,
                    0x6000FF,
                    0xB45BE2,
                    0xEA27B2,
                    0x260013,
                    0xFF0050,
                    0xFF0000,
                    0xF66444,
                    0xFF5000,
                    0xD24811,
                    0xF0740D,
                    0xE89D74,
                    0x7E3E08,
                    0x96893F,
                    0x00A000,
                    0x5CCC6D
            };
    MainActivity activity;
    Context context;

    public ColorSwatchAdapter(MainActivity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
    }

    @Override
    public int getCount() {
        // With 26 palette colors this is 28: positions 0 to 25 are the palette, 26 the rainbow and
        // 27 the custom image.
        return colors.length + 2;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageView picture;
        // A tenth of the shorter screen side, for example 108 px on a 1080 x 1920 screen; it is
        // used only for the two drawn swatches.
        int imageSize = Math.min(ScreenFragment.screenWidth, ScreenFragment.screenHeight) * 10 / 100;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            picture = (ImageView) inflater.inflate(R.layout.color_palette_image, viewGroup, false);
        } else {
            picture = (ImageView) view;
        }

        if (i < colors.length) {
            // Palette entries return early with a gradient drawable, replacing whatever a reused
            // view showed.
            Drawable drawable = BitmapCache.makeGradient(colors[i]);
            picture.setImageDrawable(drawable);
            return picture;
        }

        // Past the fixed colors come a rainbow swatch and then the custom background
        Bitmap swatch = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        BitmapCanvas canvas = new BitmapCanvas(new Canvas(swatch));
        if (i == colors.length) {
            // The same clockwise red, magenta, blue, cyan, green, yellow sequence as the color
            // picker's wheel, filling the whole square.
            Shader colorSweep = new SweepGradient(imageSize / 2, imageSize / 2, new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
                    0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 }, null);
            Paint p = new Paint();
            p.setShader(colorSweep);
            canvas.canvas.drawRect(0.0f, 0.0f, (float) imageSize, (float) imageSize, p);
        } else if (i == colors.length + 1) {
            // Custom background image
            Bitmap im = activity.cardImageCache.getBitmap("custom_bg_gallery");
            // Scaled to the square swatch size whatever its aspect ratio.
            im = Bitmap.createScaledBitmap(im, imageSize, imageSize, true);
            canvas.drawBitmap(im, 0, 0, 20);
        }
        picture.setImageBitmap(swatch);

        return picture;
    }
}
