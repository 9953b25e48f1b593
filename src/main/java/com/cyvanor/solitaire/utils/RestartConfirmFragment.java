/*
 * Alert popup that confirms restarting the current game. Its message adds a warning about losing
 * the streak when the current streak is 5 or more. On OK it saves to the cloud at a streak of 10
 * or more, deactivates the board, requests RESTART_GAME and dismisses. Cancel only dismisses.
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

public class RestartConfirmFragment extends BaseDialogFragment implements View.OnClickListener{


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_alert_popup,
                container, false);

        ((TextView)rootView.findViewById(R.id.message))
                .setMovementMethod(new ScrollingMovementMethod());

        // The text is read as a String so the streak warning can be appended with +.
        String message = (String) getText(R.string.text_alert_delete_game);

        MainActivity activity = (MainActivity)getActivity();
        // With no activity, the plain message is shown without the streak line.
        if (activity != null){
            if (activity.cardDealer.levelStats.currentStreak >= 5){
                // Example: a streak of 7 appends a blank line and text_remove_full_streak with 7
                // filled in, while a streak of 4 leaves the message unchanged.
                message += "\n\n" + String.format(getString(R.string.text_remove_full_streak), activity.cardDealer.levelStats.currentStreak);
            }

        }

        ((TextView)rootView.findViewById(R.id.message))
                .setText(message);

        rootView.findViewById(R.id.buttonOkText).setOnClickListener(this);
        rootView.findViewById(R.id.buttonCancelText).setOnClickListener(this);

        return rootView;
    }


    @Override
    public void onClick(View v) {

        MainActivity activity = (MainActivity) getActivity();
        if (activity == null){
            return;
        }

        activity.feedbackManager.play(R.raw.button_click);
        int id = v.getId();

        if (id == R.id.buttonCancelText) {
            dismissDialog();

        } else if (id == R.id.buttonOkText) {
            // The cloudSaveManager call only happens at 10 or more, a higher bar than the 5 that
            // shows the warning.
            if (activity.cardDealer.levelStats.currentStreak >= 10){
                activity.cloudSaveManager.saveNow();
            }
            // This ensures the board is inactive before the restart is requested.
            if (activity.cardDealer.getBoard().active){
                activity.cardDealer.getBoard().active = false;
            }
            activity.showScreen(Command.RESTART_GAME);
            dismissDialog();

        }

    }
}
