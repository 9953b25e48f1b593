/*
 * Asks whether the new game draws one or three cards, showing four sample cards above the two
 * buttons. Either button plays a click, stores the choice in SaveManager.rules.drawThree, asks the
 * activity for the NEW_GAME screen and closes the dialog.
 */
package com.cyvanor.solitaire.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.game.SaveManager;
import app.solitaire.ui.Command;

import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;

public class NewGameFragment extends BaseDialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_game, container, false);

        MainActivity activity = (MainActivity) getActivity();
        // Without an attached activity the sample cards get no renderer and no value.
        if (activity != null) {
            CardView card = (CardView) v.findViewById(R.id.new_game_card0);
            // Each card draws through the activity's shared card image cache, and the number
            // passed to setCardValue picks which card appears.
            card.renderer = activity.cardImageCache;
            card.setCardValue(3);
            card = (CardView) v.findViewById(R.id.new_game_card1);
            card.renderer = activity.cardImageCache;
            card.setCardValue(26);
            card = (CardView) v.findViewById(R.id.new_game_card2);
            card.renderer = activity.cardImageCache;
            card.setCardValue(15);
            card = (CardView) v.findViewById(R.id.new_game_card3);
            card.renderer = activity.cardImageCache;
            card.setCardValue(44);
        }

        Button btn = (Button) v.findViewById(R.id.draw_one_btn);
        // Both labels pass through DigitConverter.convertDigits before display.
        btn.setText(DigitConverter.convertDigits(getString(R.string.new_game_choice_one)));
        btn = (Button) v.findViewById(R.id.draw_three_btn);
        btn.setText(DigitConverter.convertDigits(getString(R.string.new_game_choice_three)));

        v.findViewById(R.id.draw_one_btn).setOnClickListener(this);
        v.findViewById(R.id.draw_three_btn).setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }

        activity.feedbackManager.play(R.raw.clack);
        // Any other view id falls through the switch with only the click sound played.
        switch (view.getId()) {
            case R.id.draw_one_btn:
                SaveManager.rules.drawThree = false;
                activity.showScreen(Command.NEW_GAME);
                dismissDialog();
                break;
            case R.id.draw_three_btn:
                SaveManager.rules.drawThree = true;
                activity.showScreen(Command.NEW_GAME);
                dismissDialog();
                break;
        }
    }
}
