/*
 * In-game menu popup with New Game, Replay and Back buttons; each click plays the button sound
 * first. New Game goes through the DIALOG_ASK_NEW_GAME confirmation when the current streak is at
 * least 5 and restarts at once otherwise. Replay requests REPLAY_GAME. Every branch then dismisses
 * the menu.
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

public class GameMenuFragment extends ImmersiveFragment implements View.OnClickListener {


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_game_menu,
                container, false);


        // The layout's message view is made scrollable, though no text is set on it here.
        TextView messageView = rootView.findViewById(R.id.message);
        messageView.setMovementMethod(new ScrollingMovementMethod());

        rootView.findViewById(R.id.buttonNewGameText)
                .setOnClickListener(this);
        rootView.findViewById(R.id.buttonReplayText)
                .setOnClickListener(this);
        rootView.findViewById(R.id.buttonBackText)
                .setOnClickListener(this);
        return rootView;
    }


    @Override
    public void onClick(View v) {

        // A click that arrives after detach finds no activity and is ignored.
        MainActivity activity = (MainActivity) getActivity();
        if(activity == null){
            return;
        }

        activity.feedbackManager.play(R.raw.button_click);
        int id = v.getId();

        if (id == R.id.buttonBackText){
            dismissDialog();

        } else if (id == R.id.buttonNewGameText){
            // Example: a streak of 5 opens the confirm dialog, while a streak of 4 restarts
            // directly.
            if (activity.cardDealer.levelStats.currentStreak >= 5){
                activity.showScreen(Command.DIALOG_ASK_NEW_GAME);
            } else {
                activity.showScreen(Command.RESTART_GAME);
            }
            // The next screen is requested first, and the menu is dismissed only after that.
            dismissDialog();

        } else if (id == R.id.buttonReplayText){
            activity.showScreen(Command.REPLAY_GAME);
            dismissDialog();
        }
    }
}
