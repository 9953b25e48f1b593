/*
 * A dialog fragment base for dialogs shown in immersive mode. Unless immersive is cleared or the
 * navigation bar setting is on, the dialog is kept from taking focus while it starts. Over the
 * game board it hides the navigation bar in sticky immersive mode, and only then is focus
 * restored.
 */
package com.cyvanor.solitaire.utils;

import android.view.View;
import android.view.WindowManager;

import app.game.SaveManager;
import app.game.SolitaireBoardView;

import com.cyvanor.solitaire.MainActivity;

public class ImmersiveFragment extends BaseDialogFragment {
	// Cleared by a dialog that shows with the system bars visible (help).
	private boolean immersive = true;

	public void setImmersive( boolean immersive ) {
		this.immersive = immersive;
	}

	@Override
	public void onStart() {
		if( immersive && !SaveManager.showNavigationBar ) {
			try {
				// The window is not focusable while super.onStart shows it, and regains focus only
				// after the visibility flags are set. Exceptions are swallowed, so a failing step
				// skips the rest of its block.
				getDialog().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
			} catch( Exception ignored ) {}
		}
		super.onStart();

		if( immersive && !SaveManager.showNavigationBar ) {
			try {
				if( ( (MainActivity) getActivity() ).viewManager.currentScreen instanceof
						SolitaireBoardView )
					getDialog().getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
				getDialog().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
			} catch( Exception ignored ) {}
		}
	}
}
