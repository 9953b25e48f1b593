package com.cyvanor.solitaire.utils;

/**
 * A screen that draws under the system bars and gives their colours; side is 16 for the top bar,
 * 32, 4 or 8 for a bottom, left or right one.
 */
public interface SystemBarsAwareFragment {
	boolean usesFullscreen();

	/**
	 * side takes one of the values listed on the interface.
	 */
	int getSystemBarColor( int side );
}
