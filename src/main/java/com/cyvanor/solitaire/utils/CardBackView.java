/*
 * Draws one card back choice at the largest card size from CardImageCache bitmaps. When the back
 * is the selected one, it adds a round button icon in the corner.
 */
package com.cyvanor.solitaire.utils;

import android.content.Context;
import android.graphics.Bitmap;

import app.game.CardImageCache;
import app.game.SaveManager;
import app.game.SolitaireBoardView;

public class CardBackView extends CardView {
	public CardBackView( Context context , CardImageCache renderer ) {
		super( context , renderer );
	}

	@Override
	protected void drawCard( BitmapCanvas canvas ) {
		// The back is marked when its index equals SaveManager.cardBack.
		boolean selected = SaveManager.cardBack == getCardBack();
		int size = SolitaireBoardView.maxCardSize();
		Bitmap cardBack = null;

		// Index 12 first looks for a saved bitmap. Any index of 12 or more otherwise falls back to
		// the custom back, and lower indexes use the numbered back for that size.
		if( this.cardBack == 12 ) cardBack = renderer.getBitmap( "cards_saved_" + size );

		if( this.cardBack >= 12 ) {
			if( cardBack == null ) cardBack = renderer.getBitmap( "cards_back_custom_"
					+ size );
		} else cardBack = renderer.getBitmap( "cards_back_" + this.cardBack +
				"_" + size );

		int cardWidth = cardBack.getWidth();

		canvas.drawBitmap( cardBack , 0 , 0 , 20 );

		if( selected ) {
			Bitmap selectedIcon = renderer.getBitmap( "round_button" );
			// The icon is a quarter of the card width, inset by a twentieth of it but at least one
			// pixel. A 200-pixel card gets a 50-pixel icon placed 10 pixels from the corner.
			int margin = Math.max( 1 , cardWidth / 20 );
			float finalScale = cardWidth / 4f / selectedIcon.getWidth();

			canvas.drawScaledBitmap( selectedIcon , margin , margin , finalScale , finalScale
					, 0 , 0 , selectedIcon.getWidth() , selectedIcon.getHeight() );
		}
	}

	public int getCardBack() {
		return cardBack;
	}

	public void setCardBack( int cardBack ) {
		this.cardBack = cardBack;
	}

	private int cardBack;
}
