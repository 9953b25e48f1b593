/*
 * Draws a statistics table from rows of strings, sizing the columns from measured text and
 * centring each row in the view's width. getWidths measures label and value widths for each cell
 * count. getMaxColumnWidth uses those widths to decide whether the widest row fits. drawTable then
 * either draws each row on one line or, when the table does not fit, puts every labelled row's
 * label on its own line above its values. onMeasure adds those extra lines to the height so that
 * it matches what drawTable draws.
 */
package com.cyvanor.solitaire.common;

import androidx.core.view.ViewCompat;

import app.solitaire.ui.ScreenFragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.cyvanor.solitaire.utils.BitmapCanvas;

public class StatsView extends View {
	private final Paint	paint	= new Paint();
	/**
	 * A null row draws as a blank line and a one-cell row as a centred heading. Longer rows draw
	 * as a label followed by value cells, and a row whose first cell is empty is a header whose
	 * cells are all centred. The array must be set before the view is measured or drawn. The cell
	 * count indexes a six-slot width table, so a row holds at most five cells.
	 */
	public String[][]	rows;

	public StatsView( Context context , AttributeSet attrs ) {
		super( context , attrs );
	}

	private void drawText( BitmapCanvas canvas , String string , int x , int y , int
			gravity ) {
		canvas.paint.setTextSize( textSize );
		canvas.drawText( string , x , y , gravity );
	}

	/**
	 * Text that fits within maxWidth less two pixels comes back unchanged. Otherwise a prefix
	 * grows until the prefix plus a dot reaches the limit, then steps back one character, drops
	 * trailing spaces and gets the dot. For example, if "Longe." is the first prefix to reach the
	 * limit, the result is "Long.".
	 */
	private String ellipsize( String string , int maxWidth ) {
		maxWidth -= 2;

		if( measureText( string ) > maxWidth ) {
			int at = 0;
			int currentWidth = 0;

			while( currentWidth < maxWidth ) {
				at++;
				currentWidth = measureText( string.substring( 0 , at ) + "." );
			}

			at--;

			while( at > 0 && string.charAt( at - 1 ) == ' ' ) at--;

			string = string.substring( 0 , at ) + ".";
		}

		return string;
	}

	private int getLineHeight() {
		return getFontHeight();
	}

	/**
	 * Gives the widest row in pixels from the one-cell headings and the three- to five-cell rows;
	 * two-cell rows are not counted. A multi-cell row counts its label plus one value width per
	 * remaining cell plus one pixel, so a four-cell row with label 100 and values 40 gives 100 + 3
	 * * 40 + 1 = 221.
	 */
	private int getMaxColumnWidth() {
		int[][] widths = getWidths();
		int maxWidth = 0;

		if( widths[1] != null ) maxWidth = widths[1][0];

		for( int columns = 3 ; columns <= 5 ; columns++ )
			if( widths[columns] != null ) maxWidth = Math.max( maxWidth , widths[columns][0]
					+ ( columns - 1 ) * widths[columns][1] + 1 );

		return maxWidth;
	}

	private int measureText( String string ) {
		paint.setTextSize( textSize );
		return (int) paint.measureText( string );
	}

	/**
	 * The distance from the top metric to the bottom metric at textSize is the height of every
	 * table line.
	 */
	private int getFontHeight() {
		paint.setTextSize( textSize );
		return -paint.getFontMetricsInt().top + paint.getFontMetricsInt().bottom;
	}

	/**
	 * Indexes the result by cell count. Slot 0 holds the widest label plus four pixels and slot 1
	 * the widest value plus four, taken over all rows with that count. One-cell rows get only slot
	 * 0, and counts that never occur stay null. A header row of three or more cells has only its
	 * second cell measured.
	 */
	private int[][] getWidths() {
		int[][] widths = new int[1 + 5][];

		for( String[] strings : rows ) {
			if( strings == null ) continue;

			int columns = strings.length;

			if( widths[columns] == null ) widths[columns] = new int[Math.min( 2 , columns )];

			for( int i = 0 ; i < columns ; i++ ) {
				if( ( columns > 2 ) && ( strings[0].length() == 0 ) && ( i != 1 ) ) continue;

				widths[columns][Math.min( 1 , i )] = Math.max( widths[columns][Math.min( 1
						, i )] , measureText( strings[i] ) + 4 );
			}
		}

		return widths;
	}

	/**
	 * Lays the rows out from y = 0 down within tableWidth. Each cell is a filled rectangle with an
	 * outline and text drawn on top, and the layout is mirrored when the direction is right to
	 * left.
	 */
	protected void drawTable( BitmapCanvas canvas , int tableWidth ) {
		String[][] stats = rows;
		int[][] widths = getWidths();
		boolean mergeColumns;
		int padding;
		int maxWidth = 0;

		// When the widest row does not fit, headings widen to the labels of three- to five-cell
		// rows, since those labels will be drawn as centred lines.
		mergeColumns = getMaxColumnWidth() > tableWidth;
		if( mergeColumns )
			for( int columns = 3 ; columns <= 5 ; columns++ ) {
				if( ( widths[1] == null ) || ( widths[columns] == null ) ) continue;

				widths[1][0] = Math.max( widths[1][0] , widths[columns][0] );
			}

		// Padding starts at a fortieth of the width, 10 pixels at 400, and only shrinks as each
		// row type is checked. For a four-cell row with label 150 and values 60 at width 400, (400
		// - 150 - 3 * 60) / 4 = 17 leaves it at 10.
		padding = tableWidth / 40;

		for( int i = 0 ; i < widths.length ; i++ ) {
			if( widths[i] == null ) continue;

			if( widths[i].length == 1 ) maxWidth = Math.max( maxWidth , widths[i][0]
					+ padding );
			else {
				int count = i - 1;
				int[] width = widths[i];

				if( ( i > 2 ) && mergeColumns ) {
					padding = Math.min( padding , tableWidth / count - widths[i][1] );
					maxWidth = Math.max( maxWidth , count * ( widths[i][1] + padding ) );
				} else {
					padding = Math.max( 1 , Math.min( padding , ( tableWidth - widths[i][0]
							- widths[i][1] * count ) / i ) );
					maxWidth = Math.max( maxWidth , width[0] + padding + count * ( width[1]
							+ padding ) );
				}
			}
		}

		// In merged mode the value cells are widened so that together they span at least the
		// label, which now sits on the line above them.
		if( mergeColumns ) for( int columns = 3 ; columns <= 5 ; columns++ ) {
			if( widths[columns] == null ) continue;

			widths[columns][1] = Math.max( widths[columns][1] , widths[columns][0]
					/ ( columns - 1 ) + 1 - padding );
		}

		int lineHeight = getLineHeight();
		int y = 0;

		canvas.setColor( 0 );

		boolean ltr = ViewCompat.getLayoutDirection( this ) == View.LAYOUT_DIRECTION_LTR;

		// Text anchors: 17 centred, 20 left-aligned, 24 right-aligned
		for( int line = 0 ; line < stats.length ; line++ ) {
			String[] strings = stats[line];
			int x = 0;

			if( strings == null ) {
				y += lineHeight;
				continue;
			}

			if( strings.length == 1 ) {
				canvas.setColor( 0 );
				drawText( canvas , stats[line][0] , tableWidth / 2 , y , 17 );
				y += lineHeight;
				continue;
			}

			int columns, totalWidth, margin;

			columns = strings.length;

			if( ( columns > 2 ) && mergeColumns ) totalWidth = 0; // the label gets a line of its own
			else totalWidth = Math.min( widths[columns][0] + padding , tableWidth - ( columns
					- 1 ) * ( widths[columns][1] + padding ) );

			// Centres the row in the table. At width 400, a label column of 160 and two values of
			// 70 give a margin of (400 - 160 - 140) / 2 = 50.
			margin = ( tableWidth - totalWidth - ( columns - 1 ) * ( widths[columns][1]
					+ padding ) ) / 2;

			x = margin;

			for( int column = 0 ; column < columns ; column++ ) {
				int width;

				// Header rows use colour 0, labels alternate between two colours by line parity,
				// and value cells use a third colour.
				if( stats[line][0].length() == 0 ) canvas.setColor( 0 );
				else if( column == 0 ) canvas.setColor( line % 2 == 0 ? 0x7F543B : 0xC24F12 );
				else canvas.setColor( 0xE9E0AF );

				if( ( column > 0 ) || !mergeColumns || ( columns <= 2 ) ) width = widths[columns][Math
						.min( 1 , column )] + padding;
				else width = ( widths[columns][1] + padding ) * ( columns - 1 );

				// In right-to-left layout x counts from the right edge, so each rectangle starts
				// at tableWidth - x - width.
				canvas.fillRect( ltr ? x : tableWidth - x - width , y , width , lineHeight );

				if( stats[line][0].length() == 0 ) {
					canvas.setColor( 0xFFFFFF );

					String cell = stats[line][column];

					// Header cells are cut to the value column width so that each label stays
					// inside its own cell.
					if( stats[line][0].length() == 0 ) cell = ellipsize( stats[line][column] , widths[columns][1]
							+ padding - 2 );

					drawText( canvas , cell , ltr ? x + ( widths[columns][1] + padding ) / 2
							: tableWidth - x - ( widths[columns][1] + padding ) / 2 ,
							y , 17 );
				} else if( column == 0 ) {
					canvas.setColor( 0xFFFFFF );

					if( ( columns > 2 ) && mergeColumns ) drawText( canvas , stats[line][0]
							, tableWidth / 2 , y , 17 );
					else if( ltr ) drawText( canvas , ellipsize( stats[line][column] , totalWidth
									- padding ) , x + ( padding + 1 ) / 2 , y , 20 );
					else drawText( canvas , ellipsize( stats[line][column] , totalWidth - padding )
									, tableWidth - x - ( padding + 1 ) / 2 , y ,
							24 );

					canvas.setColor( 0 );
				} else {
					canvas.setColor( 0 );
					if( ltr ) drawText( canvas , stats[line][column] , x + ( widths[columns][1]
									+ padding ) / 2 , y , 17 );
					else drawText( canvas , stats[line][column] , tableWidth - x - ( widths[columns][1]
							+ padding ) / 2 , y , 17 );
				}

				int overallWidth;

				if( column == 0 ) overallWidth = totalWidth;
				else overallWidth = widths[columns][1] + padding;

				if( ( column > 0 ) || !mergeColumns || ( columns <= 2 ) ) width = overallWidth;
				else width = ( widths[columns][1] + padding ) * ( columns - 1 );

				canvas.drawRect( ltr ? x : tableWidth - x - width , y ,
						width , lineHeight );

				// In merged mode the label cell does not advance x. Instead y moves down a line,
				// so the values draw under the label starting from the margin. Header rows have no
				// label line and stay put, and onMeasure adds the same lines.
				if( ( column > 0 ) || !mergeColumns || ( columns <= 2 ) ) {
					x += overallWidth;
				} else if( stats[line][0].length() > 0 ) y += lineHeight;
			}

			y += lineHeight;
		}
	}

	public int getTotalHeight() {
		return 1 + rows.length * getLineHeight();
	}

	@Override
	protected void onDraw( Canvas canvas ) {
		drawTable( new BitmapCanvas( canvas , paint ) , getWidth() );
	}

	@Override
	protected void onMeasure( int widthMeasureSpec , int heightMeasureSpec ) {
		int lineHeight;
		// Takes the whole offered width, or Integer.MAX_VALUE when the width is unspecified.
		int tableWidth = resolveSize( Integer.MAX_VALUE , widthMeasureSpec );
		int tableHeight;

		lineHeight = getLineHeight();
		tableHeight = getTotalHeight();

		// When the table will be merged, each labelled row of more than two cells takes one extra
		// line, matching the extra y step in drawTable.
		if( getMaxColumnWidth() > MeasureSpec.getSize( tableWidth ) ) {
			for( String strings[] : rows )
				if( ( strings != null ) && ( strings.length > 2 ) && ( strings[0].length() > 0 ) ) tableHeight += lineHeight;
		}

		setMeasuredDimension( tableWidth , resolveSize( tableHeight , heightMeasureSpec ) );
	}

	/**
	 * The paint's typeface affects both measuring and drawing, so the view redraws.
	 */
	public void setTypeface( Typeface typeface ) {
		paint.setTypeface( typeface );
		invalidate();
	}

	// The small screen font size, the one the board's statistics footer uses.
	private final int textSize = ScreenFragment.buttonSize;
}
