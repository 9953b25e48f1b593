/*
 * Supplies three entries, each a bitmap of the same six cards fanned out. The cards are drawn by
 * the activity's card image cache, with the entry's position passed on to drawHighlightedCard. The
 * drop-down row wraps that image with a radio button that mirrors the ListView's checked state.
 */
package com.cyvanor.solitaire.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import app.game.SolitaireBoardView;
import app.solitaire.ui.ScreenFragment;

import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;

public class CardSizeAdapter extends BaseAdapter {
    MainActivity activity;

    public CardSizeAdapter(MainActivity activity) {
        this.activity = activity;
    }

    private static final int[] cardValues = new int[] { 12, 24, 36, 48, 8, 46 };

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup group) {
        LinearLayout root = (LinearLayout) (view != null ? view :
                activity.getLayoutInflater().inflate(R.layout.card_style_selector, group, false));

        // Handing the row's ImageView in as the convert view makes getView draw into it.
        getView(i, root.findViewById(R.id.card_picture), root);

        if (group instanceof  ListView) {
            RadioButton button = (RadioButton) root.findViewById(R.id.cardSelected);
            button.setChecked(((ListView) group).isItemChecked(i));
        }
        return root;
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
        ImageView v = view == null ? new ImageView(activity) : (ImageView) view;
        int cardWidth = SolitaireBoardView.maxCardSize();
        int width = cardValues.length * cardWidth;
        // For example, 100 px cards on a 1080 x 1920 screen give min(600, 540) = 540.
        width = Math.min(width, Math.min(ScreenFragment.screenWidth, ScreenFragment.screenHeight) / 2);
        Bitmap b = Bitmap.createBitmap(width, activity.cardImageCache
                .getCardHeight(cardWidth), Bitmap.Config.ARGB_8888);
        BitmapCanvas canvas = new BitmapCanvas(new Canvas(b));
        // Zero alpha keeps the space between the cards transparent.
        b.eraseColor(0x00FF00FF);
        // x = (width - cardWidth) * j / 5 puts the first card at the left edge and the last at the
        // right; 540 and 100 give 0, 88, 176, 264, 352, 440.
        for (int j = 0; j < cardValues.length; j++) {
            activity.cardImageCache.drawHighlightedCard(canvas, cardValues[j], (width - cardWidth) * j / (cardValues.length - 1), 0,
                    i, true, cardWidth);
        }
        v.setImageBitmap(b);
        return v;
    }
}
