/*
 * Replaces ASCII digits 0 to 9 with the default locale's digits, counting up from its zero digit.
 * Strings are left unchanged when that zero is '0'.
 */
package com.cyvanor.solitaire.utils;

import java.text.DecimalFormatSymbols;

public abstract class DigitConverter {
	public static String convertDigits( String string ) {
		char zero = new DecimalFormatSymbols().getZeroDigit();
		String valueLR = string;

		if( zero != '0' ) {
			for( int i = 0 ; i < 10 ; i++ )
				valueLR = valueLR.replace( (char) ( '0' + i ) , (char) ( zero + i ) );
		}

		return valueLR;
	}

}
