/*
 * Draws a single highlighted card through CardImageCache at the largest board card size. The
 * measured size comes from the cache, or from ScreenFragment.scaleDimension values of 58 wide and
 * 44 high when there is none. Subclasses replace drawCard and draw on the same reused
 * BitmapCanvas.
 */
package com.cyvanor.solitaire.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.game.CardImageCache;
import app.game.SolitaireBoardView;
import app.solitaire.ui.ScreenFragment;

public class CardView extends View {
	public CardView( Context context , AttributeSet attrs ) {
		super( context , attrs );
		this.canvas = new BitmapCanvas();
	}

	protected void drawCard( BitmapCanvas canvas ) {
		// Nothing is drawn for a view inflated from XML, because that constructor leaves renderer
		// null.
		if( renderer != null ) renderer.drawHighlightedCard( canvas , cardValue , 0 , 0 ,
				deck , true , cardSize );
	}

	public int getCardValue() {
		return cardValue;
	}

	public int getDeck() {
		return deck;
	}

	@Override
	protected void onDraw( Canvas canvas1 ) {
		super.onDraw( canvas1 );
		// A single BitmapCanvas is reused, pointed at each frame's canvas.
		canvas.setCanvas( canvas1 );
		drawCard( canvas );
	}

	@Override
	protected void onMeasure( int widthMeasureSpec , int heightMeasureSpec ) {
		int height;

		if( renderer != null ) height = renderer.getCardHeight( cardSize );
		else height = ScreenFragment.scaleDimension( 44 , 320 );

		setMeasuredDimension( renderer != null ? renderer.getCardWidth( cardSize ) :
				ScreenFragment.scaleDimension( 58 , 320 ) , height );
	}

	/**
	 * Only stores the value; no redraw is requested here, so a view already on screen needs
	 * invalidating.
	 */
	public void setCardValue( int cardValue ) {
		this.cardValue = cardValue;
	}

	public void setDeck( int deck ) {
		this.deck = deck;
	}

	public CardView( Context context , CardImageCache renderer ) {
		super( context );

		this.renderer = renderer;
		this.canvas = new BitmapCanvas();
	}

	private final BitmapCanvas	canvas;
	private int					cardValue;
	private int					deck;

	protected CardImageCache renderer;
	/**
	 * Read from SolitaireBoardView when the view is created; later size changes do not update it.
	 */
	int cardSize = SolitaireBoardView.maxCardSize();
}
