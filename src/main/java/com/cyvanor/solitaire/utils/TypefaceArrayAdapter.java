/*
 * Array adapter that applies the activity's shared typeface to every item view and drop-down view
 * on top of the default text rendering.
 */
package com.cyvanor.solitaire.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvanor.solitaire.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class TypefaceArrayAdapter extends ArrayAdapter {
    private final Typeface typeface;

    public TypefaceArrayAdapter(Context context, int resource, List objects) {
        // An ArrayList is handed over as is; any other List is copied into a new ArrayList first.
        super(context, resource, objects instanceof ArrayList ? (ArrayList) objects : new ArrayList(objects));
        // The context must be a MainActivity; the typeface is read once here, so later changes to
        // the router's typeface aren't picked up.
        typeface = ((MainActivity) context).fragmentRouter.typeface;
    }

    @Override
    public TextView getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) super.getDropDownView(position, convertView, parent);
        v.setTypeface(typeface);
        return v;
    }

    @Override
    public TextView getView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) super.getView(position, convertView, parent);
        v.setTypeface(typeface);
        return v;
    }
}
