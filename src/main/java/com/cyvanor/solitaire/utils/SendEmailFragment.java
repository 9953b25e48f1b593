/*
 * Confirmation dialog on the help layout showing the reset_send_email text. vegasButton only
 * closes it, while scoreButton closes it and asks the activity for the SEND_EMAIL screen. Both
 * play a click first, and nothing happens once the fragment is detached.
 */
package com.cyvanor.solitaire.utils;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.solitaire.ui.Command;

import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;

public class SendEmailFragment extends BaseDialogFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help, container, false);

        ((TextView) v.findViewById(R.id.helpMenuOptions)).setMovementMethod(new ScrollingMovementMethod());
        ((TextView) v.findViewById(R.id.helpMenuOptions)).setText(getText(R.string.reset_send_email));

        v.findViewById(R.id.scoreButton).setOnClickListener(this);
        v.findViewById(R.id.vegasButton).setOnClickListener(this);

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
            dismissDialog();
        } else if (view.getId() == R.id.scoreButton) {
            // The dialog is dismissed before the SEND_EMAIL screen is requested, the reverse of
            // the order NewGameFragment uses.
            dismissDialog();
            activity.showScreen(Command.SEND_EMAIL);
        }
    }
}
