/*
 * Rate-us popup that cannot be cancelled by back or an outside touch; only Decline closes it. Rate
 * requests the RATE screen and remembers the press, and Help requests SEND_EMAIL; neither one
 * closes the popup. Decline dismisses the popup and logs a feedback event with the result, the win
 * count captured at creation and the summed wins of four stat sets. It then requests NEW_GAME if
 * the popup was built with startNewGame.
 */
package com.cyvanor.solitaire.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.game.SaveManager;
import app.solitaire.ui.Command;
import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;

public class RateUsFragment extends ImmersiveFragment implements View.OnClickListener{


    /**
     * Only the Rate button sets this; Decline reads it to log "rated" or "declined".
     */
    private boolean rated = false;
    /**
     * Read when the fragment object is constructed, so later changes to SaveManager.wins are not
     * reflected in the logged count.
     */
    private final int gameCount = SaveManager.wins;
    private final boolean startNewGame;

    public RateUsFragment(boolean startNewGame){
        this.startNewGame = startNewGame;

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        setCancelable(false);

        // After inflation, each button's command_icon child gets its bitmap from the activity's
        // cardImageCache, under key_like and key_support.
        View rootView = inflater.inflate(R.layout.fragment_rateus_popup,
                container, false);

        ((ImageView)rootView.findViewById(R.id.buttonRateUsText).findViewById(R.id.command_icon)).setImageBitmap(((MainActivity)getActivity()).cardImageCache.getBitmap("key_like"));
        ((ImageView)rootView.findViewById(R.id.buttonHelpUsText).findViewById(R.id.command_icon)).setImageBitmap(((MainActivity)getActivity()).cardImageCache.getBitmap("key_support"));

        rootView.findViewById(R.id.buttonRateUsText).setOnClickListener(this);
        rootView.findViewById(R.id.buttonHelpUsText).setOnClickListener(this);
        rootView.findViewById(R.id.buttonDeclineText).setOnClickListener(this);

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
        if (id == R.id.buttonRateUsText) {
            activity.showScreen(Command.RATE);
            rated = true;

        }else if (id == R.id.buttonHelpUsText) {
            activity.showScreen(Command.SEND_EMAIL);

        }else if (id == R.id.buttonDeclineText) {
            dismissDialog();
            // Example: tapping Rate before Decline logs "rated", while tapping Decline alone logs
            // "declined". "won" adds gamesWon from the standard and Vegas draw-one and draw-three
            // stats.
            activity.logEvent("feedback_screen", "result", rated ?  "rated" : "declined",
                    "games", gameCount,
                    "won", activity.standardDrawOneStats.gamesWon + activity.standardDrawThreeStats.gamesWon + activity.vegasDrawOneStats.gamesWon + activity.vegasDrawThreeStats.gamesWon);
            if (startNewGame) {
                activity.showScreen(Command.NEW_GAME);

            }
        }
    }
}
