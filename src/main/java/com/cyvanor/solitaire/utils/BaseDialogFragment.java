/*
 * Shared base for the popups. onCreate removes the dialog title, and onStart applies the
 * activity's font to the inflated view. onDetach resumes the fragment tagged "GAME", so the game
 * picks up again once a popup goes away.
 */
package com.cyvanor.solitaire.utils;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.cyvanor.solitaire.MainActivity;

public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 keeps the default theme for the chosen style.
        int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
        setStyle(style, theme);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The game fragment is looked up by tag; when none is attached, nothing is resumed.
        Fragment gameFragment = getActivity().getSupportFragmentManager().findFragmentByTag("GAME");
        if (gameFragment != null) {
            gameFragment.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MainActivity)getActivity()).fragmentRouter.applyFont(getView());
    }
    public void dismissDialog(){
        dismiss();
    }
}
