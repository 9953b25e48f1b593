/*
 * Alert popup that, on OK, resets one of the two cumulative Vegas totals kept as static fields on
 * SaveManager, then refreshes the score shown on the settings screen. Before the reset it triggers
 * an immediate cloud save when the current streak is 10 or more, and it marks the save data as
 * changed. Cancel only dismisses.
 */
package com.cyvanor.solitaire.utils;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.game.GameSettingsFragment;
import app.game.GameStatistics;
import app.game.SaveManager;
import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;

/**
 * Confirms wiping a cumulative Vegas score; drawThree chooses which counter is reset.
 */
public class NewGameConfirmFragment extends BaseDialogFragment implements View.OnClickListener{

    boolean drawThree;

    public NewGameConfirmFragment(boolean drawThree){
        this.drawThree = drawThree;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_alert_popup,
                container, false);

        ((TextView)rootView.findViewById(R.id.message))
                .setMovementMethod(new ScrollingMovementMethod());
        ((TextView)rootView.findViewById(R.id.message))
                .setText(getText(R.string.text_alert_delete_stats));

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

            // The dialog is dismissed first. The rest of the handler still runs, because the
            // activity was captured before the dismiss.
            dismissDialog();

            GameStatistics gameStats = activity.cardDealer.levelStats;

            // When levelStats is null, the cloud save is skipped but the reset still happens.
            // Example: a streak of 10 saves now, while 9 does not.
            if (gameStats != null){
                if (gameStats.currentStreak >= 10){
                    activity.cloudSaveManager.saveNow();
                }
            }
            // The save data is flagged as changed on every confirm, whether or not the cloud save
            // ran.
            activity.saveManager.markChanged();


            // true zeroes SaveManager.vegasTotalDrawThree, false zeroes SaveManager.vegasTotalDrawOne; never both.
            if (drawThree){
                SaveManager.vegasTotalDrawThree = 0;
            } else {
                SaveManager.vegasTotalDrawOne = 0;
            }


            // The settings screen is found by its "Settings" tag. If it is absent or of another
            // type, its score text is left as it was.
            Fragment fr = activity.getSupportFragmentManager().findFragmentByTag("Settings");

            if (fr instanceof GameSettingsFragment){
                ((GameSettingsFragment) fr).updateScoreText();
            }
        }
    }
}
