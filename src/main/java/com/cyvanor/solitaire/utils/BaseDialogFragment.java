package com.cyvanor.solitaire.utils;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.cyvanor.solitaire.MainActivity;

/**
 * Base for the confirmation popups: untitled dialog style, notifies the "GAME" fragment on one
 * lifecycle step and the router on another.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void B0(
            Bundle savedInstanceState) {
        super.B0(savedInstanceState);
        int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
        d2(style, theme);
    }

    @Override
    public void J0() {
        super.J0();
        // The game fragment may not be attached; the lookup returns null and the call is skipped.
        Fragment gameFragment = v().w().l0("GAME");
        if (gameFragment != null) {
            gameFragment.W0();
        }
    }

    @Override
    public void Y0() {
        super.Y0();
        ((MainActivity)v()).fragmentRouter.K(h0());
    }
    /**
     * Single exit point used by subclasses so every dialog closes the same way.
     */
    public void dismissDialog(){
        T1();
    }
}
