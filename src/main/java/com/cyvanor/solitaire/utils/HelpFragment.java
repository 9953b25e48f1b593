/*
 * Shows scrollable help text with two buttons, labeled from the help_vegas and help_standard
 * strings, that each set the scoring rule and close the dialog. Clicks do nothing once the
 * fragment is detached from its activity.
 */
package com.cyvanor.solitaire.utils;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;

import app.game.SaveManager;

public class HelpFragment extends ImmersiveFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help, container, false);

        ((TextView) v.findViewById(R.id.helpMenuOptions)).setMovementMethod(new ScrollingMovementMethod());
        ((TextView) v.findViewById(R.id.helpMenuOptions)).setText(getText(R.string.help_text));
        ((TextView) v.findViewById(R.id.vegasButton)).setText(getText(R.string.help_vegas));
        ((TextView) v.findViewById(R.id.scoreButton)).setText(getText(R.string.help_standard));

        // The movement method above lets the long help text scroll inside its TextView.
        // scoreButton is the standard choice and vegasButton the Vegas one; other dialogs sharing
        // this layout reuse the same ids as confirm and cancel.
        v.findViewById(R.id.scoreButton).setOnClickListener(this);
        v.findViewById(R.id.vegasButton).setOnClickListener(this);

        setImmersive(false);
        return v;
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }

        activity.feedbackManager.play(R.raw.clack);
        if (view.getId() == R.id.vegasButton) {
            // Vegas or standard scoring becomes the rule for the next game; either closes the help.
            SaveManager.rules.vegas = true;
            dismissDialog();
        } else if (view.getId() == R.id.scoreButton) {
            SaveManager.rules.vegas = false;
            dismissDialog();
        }
    }
}
