/*
 * A flow layout that places visible children from the start edge in rows, wrapping when the next
 * child would pass the available width. onMeasure measures each child, groups the sizes into
 * RowLine records of row width and height, and stores the list in lines. onLayout walks the
 * children in the same order against that list, so it depends on the last measure. When a child
 * overflows, the previous child may be remeasured narrower to keep both on one row.
 */
package com.cyvanor.solitaire.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import android.widget.LinearLayout;

import app.game.AttrStyleables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RowLayout extends LinearLayout {
	public RowLayout( Context context , AttributeSet attrs ) {
		super( context , attrs );

		TypedArray a = context.obtainStyledAttributes( attrs ,
				AttrStyleables.rowLayout );

		// Attribute indexes 0 to 2 of rowLayout are read into the three spacing fields, each 0
		// pixels when absent.
		horizontalSpacing = a.getDimensionPixelSize( 0 , 0 );
		verticalSpacing = a.getDimensionPixelSize( 1 , 0 );
		itemPadding = a.getDimensionPixelSize( 2 , 0 );

		a.recycle();
	}

	/**
	 * Turns a child's layout size into a spec. Wrap content gets at most maxSize, or unbounded
	 * when the parent is unspecified. Match parent gets exactly maxSize, and a fixed size gets
	 * exactly that size whatever maxSize is.
	 */
	private int toMeasureSpec( int layoutSpec , int maxSize , int mode ) {
		switch( layoutSpec ) {
			case ViewGroup.LayoutParams.WRAP_CONTENT:
				return MeasureSpec.makeMeasureSpec( maxSize , mode == MeasureSpec.UNSPECIFIED ?
						MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST );
			case ViewGroup.LayoutParams.MATCH_PARENT:
				return MeasureSpec.makeMeasureSpec( maxSize , MeasureSpec.EXACTLY );
			default: return MeasureSpec.makeMeasureSpec( layoutSpec , MeasureSpec.EXACTLY );
		}
	}

	private List<View> getLayoutChildren() {
		List<View> children = new ArrayList<>();
		View child;

		for( int i = 0 ; i < getChildCount() ; i++ ) {
			child = getChildAt( i );

			if( child.getVisibility() != View.GONE ) children.add( child );
		}

		return children;
	}

	protected int getHorizontalPadding() {
		return getPaddingLeft() + getPaddingRight();
	}

	public int getMinHeight() {
		return super.getMinimumHeight();
	}

	protected int getVerticalPadding() {
		return getPaddingTop() + getPaddingBottom();
	}

	@Override
	protected void onLayout( boolean changed , int l , int t , int r , int b ) {
		int y , x;
		boolean ltr = ViewCompat.getLayoutDirection( this ) == View.LAYOUT_DIRECTION_LTR;
		// maxWidth is the inner edge on the end side, and gap is the next child's offset from the
		// start edge. x holds the free space left at the end of the current row.
		int maxWidth = getMeasuredWidth() - ( ltr ? getPaddingRight() : getPaddingLeft() );
		int totalHeight = 0;

		for( RowLine line : lines ) totalHeight += line.getLineHeight();
		totalHeight += verticalSpacing * ( lines.size() - 1 );

		int gap = ltr ? getPaddingLeft() : getPaddingRight();

		// Rows shorter than the minimum height are centred in it. Two rows of 30 with spacing 10
		// in a minimum height of 100 start at max(top padding, 15).
		y = Math.max( getPaddingTop() , ( getMinHeight() - totalHeight ) / 2 );
		x = maxWidth - gap;

		Iterator<RowLine> it = lines.iterator();
		// lines holds at least one row after any onMeasure, which this first next() relies on.
		RowLine line = it.next();

		x -= RowLine.getWidth( line );

		for( int i = 0 ; i < getChildCount() ; i++ ) {
			View child = getChildAt( i );
			int childW , childH;

			if( child.getVisibility() == View.GONE ) continue;

			childW = child.getMeasuredWidth();
			childH = child.getMeasuredHeight();

			// A child that would pass the end edge goes back to the start padding, one row height
			// plus vertical spacing lower.
			if( gap + childW > maxWidth ) {
				gap = ltr ? getPaddingLeft() : getPaddingRight();

				y += RowLine.getHeight( line ) + verticalSpacing;

				if( it.hasNext() ) line = it.next();
				x = maxWidth - gap - RowLine.getWidth( line );
			}

			LinearLayout.LayoutParams params = (LayoutParams) child.getLayoutParams();
			int vSide = y;

			// LinearLayout.LayoutParams leaves gravity at -1 when unset, so such children stay at
			// the top of the row.
			if( params.gravity != -1 ) {
				if( ( params.gravity & Gravity.VERTICAL_GRAVITY_MASK ) == Gravity.CENTER_VERTICAL )
					vSide += ( RowLine.getHeight( line ) - childH ) / 2;
				if( ( params.gravity & Gravity.VERTICAL_GRAVITY_MASK ) == Gravity.BOTTOM )
					vSide += ( RowLine.getHeight( line ) - childH );

				// End gravity shifts this child and the rest of its row by the row's free space. x
				// is then zeroed so that the shift happens only once per row.
				if( ( ltr && ( params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK ) == Gravity.RIGHT )
						|| ( params.gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK ) ==
						Gravity.END ) {
					gap += x;
					x = 0;
				}
			}

			// Right-to-left layout mirrors the same offsets from the measured width.
			if( ltr ) child.layout( gap , vSide , gap + childW , vSide + childH );
			else child.layout( getMeasuredWidth() - gap - childW , vSide , getMeasuredWidth()
					- gap , vSide + childH );

			gap += childW + horizontalSpacing;
		}
	}

	@Override
	protected void onMeasure( int widthMeasureSpec , int heightMeasureSpec ) {
		int widthMode = MeasureSpec.getMode( widthMeasureSpec );
		int heightMode = MeasureSpec.getMode( heightMeasureSpec );
		// Children are measured against the inner size, with the padding removed.
		int width = MeasureSpec.getSize( widthMeasureSpec ) - getHorizontalPadding();
		int height = MeasureSpec.getSize( heightMeasureSpec ) - getVerticalPadding();
		List<RowLine> rows = new ArrayList<>();
		RowLine line = new RowLine( width , widthMode );
		int totalHeight = 0;

		rows.add( line );

		List<View> views = getLayoutChildren();

		for( int i = 0 ; i < views.size() ; i++ ) {
			View child = views.get( i );
			LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
			child.measure( toMeasureSpec( layoutParams.width , width , widthMode ) ,
					toMeasureSpec( layoutParams.height , height , heightMode ) );

			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();

			// Before wrapping, the child that ends this row is remeasured to at most the width
			// left after spacing and the new child. The squeeze is kept only if the row then fits
			// and grows less than a new row would add. Otherwise that child is remeasured at full
			// width and a new row starts. Example at width 300, spacing 10: a row holding one
			// child 280 wide and 40 high meets a newcomer 60 by 40. If the old child remeasures to
			// 230 by 60, then 280 - 50 + 10 + 60 = 300 fits and 60 < 40 + 10 + 40, so both share
			// the row.
			if( line.overflows( childWidth ) ) {
				// Try shrinking the previous child so that this one still fits on the line
				if( i > 0 && RowLine.getWidth( line ) > 0 ) {
					View prev = views.get( i - 1 );
					int prevFullWidth = prev.getMeasuredWidth();
					LayoutParams prevParams = (LayoutParams) prev.getLayoutParams();
					int prevHeightSpec = toMeasureSpec( prevParams.height , height , heightMode );

					// A fixed layout width yields an exact spec of that width, so such a child
					// keeps its size here.
					prev.measure( toMeasureSpec( prevParams.width , width - horizontalSpacing
							- childWidth , widthMode ) , prevHeightSpec );

					int prevWidth = prev.getMeasuredWidth();
					int prevHeight = prev.getMeasuredHeight();

					if( line.getLineWidth() + prevWidth - prevFullWidth + horizontalSpacing + childWidth
							<= width && Math.max( line.getLineHeight() , prevHeight ) <
							line.getLineHeight() + verticalSpacing + childHeight ) {
						RowLine.setWidth( line , RowLine.getWidth( line ) + ( prevWidth - prevFullWidth ) );
						RowLine.setHeight( line , Math.max( RowLine.getHeight( line ) , prevHeight ) );
					} else {
						prev.measure( toMeasureSpec( prevParams.width , width , widthMode )
								, prevHeightSpec );

						line = new RowLine( width , widthMode );
						rows.add( line );
					}
				} else {
					line = new RowLine( width , widthMode );
					rows.add( line );
				}
			}

			line.addItem( childWidth , childHeight );
		}

		int maxRight = 0;

		for( int i = 0 ; i < rows.size() ; i++ ) {
			RowLine row = rows.get( i );

			totalHeight += row.getLineHeight();
			if( i < rows.size() - 1 ) totalHeight += verticalSpacing;

			maxRight = Math.max( maxRight , row.getLineWidth() );
		}

		// Height is the rows, the spacing between them and the padding, but at least the minimum
		// height. A width that is not exact becomes the widest row plus padding.
		totalHeight = Math.max( totalHeight + getVerticalPadding() , getMinHeight() );
		setMeasuredDimension( widthMode == MeasureSpec.EXACTLY ?
				MeasureSpec.getSize( widthMeasureSpec ) : maxRight + getHorizontalPadding() ,
				heightMode == MeasureSpec.EXACTLY ?
						MeasureSpec.getSize( heightMeasureSpec ) : totalHeight );

		// Kept for onLayout, which places children row by row from this list.
		lines = Collections.unmodifiableList( rows );
	}

	/**
	 * Holds the running width and height of one row, along with the row's width limit and the
	 * parent's width mode.
	 */
	private final class RowLine {
		public RowLine( int width , int widthMode ) {
			this.maxWidth = width;
			this.widthMode = widthMode;
		}

		/**
		 * The first item adds only its own width; each later item adds horizontal spacing before
		 * its width.
		 */
		private int measureWidth( int width ) {
			return this.width == 0 ? width : this.width + RowLayout.getHorizontalSpacing(
					RowLayout.this ) + width;
		}

		public void addItem( int childWidth , int childHeight ) {
			this.width = measureWidth( childWidth );
			this.height = Math.max( this.height , childHeight );
		}

		static int getHeight( RowLine line ) {
			return line.height;
		}

		public int getLineHeight() {
			return this.height;
		}

		public int getLineWidth() {
			return this.width;
		}

		static int getWidth( RowLine line ) {
			return line.width;
		}

		static void setHeight( RowLine line , int lineHeight ) {
			line.height = lineHeight;
		}

		static void setWidth( RowLine line , int lineWidth ) {
			line.width = lineWidth;
		}

		/**
		 * Width mode 0 is UNSPECIFIED, so an unbounded layout never wraps and keeps every child on
		 * one row.
		 */
		public boolean overflows( int childWidth ) {
			return this.widthMode != 0 &&
					measureWidth( childWidth ) > this.maxWidth;
		}

		private int height;
		private int width;
		private final int maxWidth;
		private final int widthMode;
	}

	static int getHorizontalSpacing( RowLayout layout ) {
		return layout.horizontalSpacing;
	}

	private final int				horizontalSpacing;
	private final int				itemPadding;
	private List<RowLayout.RowLine>	lines	= Collections.EMPTY_LIST;
	private final int				verticalSpacing;
}
