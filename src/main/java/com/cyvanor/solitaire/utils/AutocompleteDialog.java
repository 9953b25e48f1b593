/*
 * Shows a scrollable confirmation popup built from the shared alert layout with the auto-complete
 * message. Both buttons share one click handler. The handler plays a click sound and closes the
 * dialog for either button, and OK also sets the card dealer to phase 1.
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

/**
 * Asks whether to finish the game automatically; OK puts the session in auto-complete phase 1,
 * in which every safe foundation move is played.
 */
public class AutocompleteDialog extends BaseDialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_alert_popup,
                container, false);

        ((TextView)rootView.findViewById(R.id.message))
                .setMovementMethod(new ScrollingMovementMethod());
        ((TextView)rootView.findViewById(R.id.message)).setText(R.string.text_alert_autocomplete);

        rootView.findViewById(R.id.buttonOkText).setOnClickListener(this);
        rootView.findViewById(R.id.buttonCancelText).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {

        MainActivity activity = (MainActivity) getActivity();
        // The click can arrive after the fragment has been detached. With no activity, neither the
        // sound player nor the card dealer can be reached, so the click is ignored.
        if (activity == null){
            return;
        }

        activity.feedbackManager.play(R.raw.clack);
        // Buttons are told apart by view id. An id that matches neither button still plays the
        // sound but does nothing else.
        int id = v.getId();

        if (id == R.id.buttonCancelText) {
            dismissDialog();

        } else if (id == R.id.buttonOkText) {
            dismissDialog();
            activity.cardDealer.setPhase(1);
        }
    }
}
