/*
 * A ScrollView that caps its measured width at the maxWidthScrollView attribute and keeps the
 * parent's measure mode. Without the attribute the cap is Integer.MAX_VALUE and never applies.
 */
package com.cyvanor.solitaire.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.game.AttrStyleables;

public class MaxWidthScrollView extends ScrollView {
	public MaxWidthScrollView( Context context , AttributeSet attrs ) {
		super( context , attrs );

		TypedArray attributes = getContext().obtainStyledAttributes( attrs ,
				AttrStyleables.maxWidthScrollView );
		maxWidth = attributes.getDimensionPixelSize( 0 , Integer.MAX_VALUE );

		attributes.recycle();
	}

	@Override
	protected void onMeasure( int widthMeasureSpec , int heightMeasureSpec ) {
		int width = MeasureSpec.getSize( widthMeasureSpec );

		// Only a positive cap narrower than the offered size changes the spec, so an unspecified
		// spec of size 0 is left as it is.
		if( maxWidth > 0 && maxWidth < width ) {
			int mode = MeasureSpec.getMode( widthMeasureSpec );
			width = maxWidth;

			widthMeasureSpec = MeasureSpec.makeMeasureSpec( width , mode );
		}

		super.onMeasure( widthMeasureSpec , heightMeasureSpec );
	}

	private final int maxWidth;
}
