package com.cyvanor.solitaire.utils;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import app.game.BitmapCache;
import app.game.SaveManager;

import com.cyvanor.solitaire.MainActivity;

import java.util.Arrays;

/**
 * Base of the full screens built from layouts (settings, statistics, colour picker, cloud, policy):
 * keeps the inflated view, fills spinners in the app font, and paints the screen background in the
 * chosen colour.
 */
public class BaseFragment extends Fragment {
    protected View rootView;

    @Override
    public void onStart() {
        // The font is applied on every start, so views added since the last start also get it.
        super.onStart();
        ((MainActivity) getActivity()).fragmentRouter.applyFont(getView());
    }

    /**
     * The fragment itself must be the spinner's OnItemSelectedListener; it stores the choice.
     */
    public void setupSpinner(int id, String[] items) {
        // Arrays.asList wraps items without copying, so later writes to items show in the adapter.
        // A null items throws.
        ArrayAdapter adapter = new TypefaceArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, Arrays.asList(items));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // rootView must be set before this call, and the id must name a Spinner inside it.
        Spinner spinner = (Spinner) rootView.findViewById(id);
        spinner.setAdapter(adapter);
        // Throws ClassCastException if the fragment does not implement the listener.
        spinner.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) this);
    }

    /**
     * The format string takes the link text first and the address second.
     */
    public String formatLink(int formatId, String text, String url) {
        return getString(formatId, text, url);
    }

    /**
     * A colour gives the same gradient as the canvas screens; the saved photo (negative value)
     * gives black, the bar colour used with it.
     */
    public void refreshAppearance() {
        // Falls back to getView while rootView is unset; with neither, nothing changes.
        View view = rootView != null ? rootView : getView();
        if (view != null) {
            if (SaveManager.backgroundColor < 0) {
                view.setBackgroundColor(0xFF000000);
            } else {
                view.setBackground(BitmapCache.makeGradient(SaveManager.backgroundColor));
            }
        }
    }

    /**
     * The other open layout screens (such as the settings under the colour picker) follow the new
     * colour.
     */
    public void notifyColorChanged() {
        // A detached fragment has no fragment manager to walk.
        if (getActivity() == null) {
            return;
        }
        for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
            // Only other layout screens are refreshed. Canvas screens are not BaseFragment and are
            // skipped.
            if (fragment instanceof BaseFragment && fragment != this) {
                ((BaseFragment) fragment).refreshAppearance();
            }
        }
    }
}
