package com.cyvanor.solitaire.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.game.SolitaireBoardView;

import com.cyvanor.solitaire.MainActivity;

public class CardBackAdapter extends BaseAdapter {
    MainActivity activity;
    private boolean hasSavedBack;

    public CardBackAdapter(MainActivity activity) {
        this.activity = activity;
        // Decided once at construction; call refreshHasSavedBack again after the card size or the
        // saved image changes.
        refreshHasSavedBack();
    }

    public void refreshHasSavedBack() {
        // An extra card back is offered while a saved card image exists for the current card size.
        Bitmap saved =
                activity == null ? null : activity.cardImageCache.getBitmap("cards_saved_" + SolitaireBoardView.maxCardSize());
        setHasSavedBack(saved != null);
    }

    public void setHasSavedBack(boolean hasSavedBack) {
        this.hasSavedBack = hasSavedBack;
    }

    @Override
    public int getCount() {
        // The built-in card backs, plus the saved one if present
        return (hasSavedBack ? 1 : 0) + 13;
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
        // Recycled views are assumed to be CardBackView, since this adapter only ever creates that
        // type.
        CardBackView v = view == null ? new CardBackView(activity.getApplicationContext(), activity.cardImageCache) : (CardBackView) view;
        v.setCardBack(i);
        return v;
    }
}
