/*
 * Alert popup that asks before switching to standard draw-one rules. Cancel dismisses it and
 * returns to the draw-type choice. OK activates the board, clears the draw-three and Vegas flags
 * in the shared SaveManager rules, dismisses the popup and restarts the game.
 */
package com.cyvanor.solitaire.utils;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.game.SaveManager;
import app.solitaire.ui.Command;
import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;

public class DrawTypeFragment extends BaseDialogFragment implements View.OnClickListener{

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Reuses the generic alert layout, with its message made scrollable so long text still
        // fits.
        View rootView = inflater.inflate(R.layout.fragment_alert_popup,
                container, false);

        ((TextView)rootView.findViewById(R.id.message))
                .setMovementMethod(new ScrollingMovementMethod());
        ((TextView)rootView.findViewById(R.id.message)).setText(R.string.text_alert_delete_draw_stats);

        rootView.findViewById(R.id.buttonOkText).setOnClickListener(this);
        rootView.findViewById(R.id.buttonCancelText).setOnClickListener(this);

        return rootView;
    }


    @Override
    public void onClick(View v) {

        // getActivity returns null once the fragment is detached, so a click that arrives after
        // that does nothing.
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null){
            return;
        }

        activity.feedbackManager.play(R.raw.button_click);
        int id = v.getId();

        if (id == R.id.buttonCancelText) {
            dismissDialog();
            activity.showScreen(Command.DIALOG_ASK_DRAW_TYPE_GAME);

        } else if (id == R.id.buttonOkText) {
            ((MainActivity)getActivity()).cardDealer.getBoard().active = true;

            // Both flags change before RESTART_GAME is requested, so the restart runs after the
            // rules are already draw-one and non-Vegas.
            SaveManager.rules.drawThree = false;
            SaveManager.rules.vegas = false;

            dismissDialog();

            activity.showScreen(Command.RESTART_GAME);
        }

    }
}
