/*
 * Wraps an Android Canvas and a shared Paint, and places bitmaps and text by anchor bits that
 * separate helpers turn into left and top coordinates. Calls that need a fill or a stroke switch
 * the paint style only for that call and then restore it. The clip is also kept in its own Rect,
 * so it can be queried and replaced. A canvas has to be set, through the constructor or setCanvas,
 * before any draw call.
 */
package com.cyvanor.solitaire.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

/**
 * A canvas and paint pair drawn with anchors: 1 horizontal centre, 8 right, 2 vertical centre,
 * 32 bottom, 64 baseline; otherwise left and top (3 centre, 20 top-left, 17 top-centre).
 */
public class BitmapCanvas {
	public Canvas canvas;
	public Paint paint;
	private final Rect clip = new Rect();
	/**
	 * The save count from the last setClip, or -1 when no clip layer is open on the current
	 * canvas.
	 */
	private int clipSave = -1;

	public BitmapCanvas() {
		this( null , new Paint( Paint.ANTI_ALIAS_FLAG ) );
	}

	public BitmapCanvas( Canvas canvas ) {
		this( canvas , new Paint( Paint.ANTI_ALIAS_FLAG ) );
	}

	public BitmapCanvas( Canvas canvas , Paint paint ) {
		this.paint = paint;
		setCanvas( canvas );
	}

	public void setCanvas( Canvas canvas ) {
		this.canvas = canvas;
		// A new canvas has none of the old canvas's saved layers, so the old count must not be
		// restored on it; the tracked clip falls back to the whole canvas.
		clipSave = -1;
		if( canvas != null ) clip.set( 0 , 0 , canvas.getWidth() , canvas.getHeight() );
	}

	private static float anchorX( float x , float width , int anchor ) {
		// The centre bit is checked before the right bit. For example, x 100 and width 40 give 80
		// with anchor 1 and 60 with anchor 8.
		if( ( anchor & 1 ) != 0 ) return x - width / 2;
		return ( anchor & 8 ) != 0 ? x - width : x;
	}

	private static float anchorY( float y , float height , int anchor ) {
		if( ( anchor & 2 ) != 0 ) return y - height / 2;
		return ( anchor & 32 ) != 0 ? y - height : y;
	}

	public void drawBitmap( Bitmap bitmap , int x , int y , int anchor ) {
		if( bitmap == null ) return;
		canvas.drawBitmap( bitmap , anchorX( x , bitmap.getWidth() , anchor ) ,
				anchorY( y , bitmap.getHeight() , anchor ) , paint );
	}

	/** Draws the source region scaled by sx, sy with its top-left corner at x, y. */
	public void drawScaledBitmap( Bitmap bitmap , int x , int y , float sx , float sy , int srcX , int srcY ,
			int srcWidth , int srcHeight ) {
		Rect src = new Rect( srcX , srcY , srcX + srcWidth , srcY + srcHeight );
		Rect dst = new Rect( x , y , x + Math.round( srcWidth * sx ) , y + Math.round( srcHeight * sy ) );
		canvas.drawBitmap( bitmap , src , dst , paint );
	}

	public void drawText( String text , float x , float y , int anchor ) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float left = anchorX( x , paint.measureText( text ) , anchor );
		// With the baseline bit, y is used as is. Otherwise the text box is descent minus ascent
		// high, and subtracting the negative ascent moves from its top to the baseline. For
		// example, ascent -20, descent 5, anchor 2 and y 50 give a top of 37.5 and a baseline of
		// 57.5.
		float baseline = ( anchor & 64 ) != 0 ? y
				: anchorY( y , metrics.descent - metrics.ascent , anchor ) - metrics.ascent;
		Paint.Style style = paint.getStyle();
		paint.setStyle( Paint.Style.FILL );
		canvas.drawText( text , left , baseline , paint );
		paint.setStyle( style );
	}

	/** A height of 0 stands for the patch's minimum height. */
	public void drawNinePatch( NinePatchDrawable patch , int x , int y , int width , int height ) {
		drawDrawable( patch , x , y , width , height == 0 ? patch.getMinimumHeight() : height );
	}

	public void drawDrawable( Drawable drawable , int x , int y , int width , int height ) {
		drawable.setBounds( x , y , x + width , y + height );
		drawable.draw( canvas );
	}

	/** Sets an opaque RGB colour. */
	public void setColor( int rgb ) {
		// Setting the top byte means callers pass 0xRRGGBB; any alpha in the argument is
		// overwritten with full opacity.
		paint.setColor( 0xFF000000 | rgb );
	}

	public void fillRect( int x , int y , int width , int height ) {
		Paint.Style style = paint.getStyle();
		paint.setStyle( Paint.Style.FILL );
		canvas.drawRect( x , y , x + width , y + height , paint );
		paint.setStyle( style );
	}

	public void drawRect( int x , int y , int width , int height ) {
		Paint.Style style = paint.getStyle();
		paint.setStyle( Paint.Style.STROKE );
		canvas.drawRect( x , y , x + width , y + height , paint );
		paint.setStyle( style );
	}

	/** Replaces the clip, as opposed to Canvas.clipRect, which can only narrow it. */
	public void setClip( int x , int y , int width , int height ) {
		// Restoring the previous layer first removes the old clip, which is what lets a new clip
		// be wider than it.
		if( clipSave >= 0 ) canvas.restoreToCount( clipSave );
		clipSave = canvas.save();
		clip.set( x , y , x + width , y + height );
		canvas.clipRect( clip );
	}

	public int getClipX() {
		return clip.left;
	}

	public int getClipY() {
		return clip.top;
	}

	public int getClipWidth() {
		return clip.width();
	}

	public int getClipHeight() {
		return clip.height();
	}
}
