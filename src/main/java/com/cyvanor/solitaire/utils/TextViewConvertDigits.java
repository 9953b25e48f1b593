/*
 * A TextView that passes text set through setText(CharSequence, BufferType) to DigitConverter, so
 * digits show in the locale's numerals. Styling spans are not kept, because the text becomes a
 * plain String.
 */
package com.cyvanor.solitaire.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewConvertDigits extends TextView {
	public TextViewConvertDigits( Context context , AttributeSet attrs ) {
		super( context , attrs );
	}

	@Override
	public void setText( CharSequence text , BufferType type ) {
		super.setText( DigitConverter.convertDigits( text.toString() ) , type );
	}
}
