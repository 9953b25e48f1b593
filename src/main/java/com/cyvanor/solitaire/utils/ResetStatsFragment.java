/*
 * Confirmation dialog for wiping the active statistics, built on the help layout with its two
 * buttons reused: vegasButton cancels and scoreButton confirms. Confirming closes the dialog,
 * marks the save as changed, resets the active stats and refreshes the statistics view if it is on
 * screen. In Vegas mode it may then chain a second dialog for the cumulative score.
 */
package com.cyvanor.solitaire.utils;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.game.GameStatistics;
import app.game.SaveManager;
import app.solitaire.ui.Command;

import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;
import com.cyvanor.solitaire.common.StatsView;

public class ResetStatsFragment extends BaseDialogFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help, container, false);

        ((TextView) v.findViewById(R.id.helpMenuOptions)).setMovementMethod(new ScrollingMovementMethod());
        ((TextView) v.findViewById(R.id.helpMenuOptions)).setText(getText(R.string.reset_stats));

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
            dismissDialog();
            // With more than ten games played, for example 11, a cloud save is requested before
            // the reset; at 10 or fewer it is skipped.
            if (GameStatistics.getActiveStats(activity).gamesPlayed > 10) {
                activity.cloudSaveManager.saveNow();
            }
            activity.saveManager.markChanged();
            GameStatistics.getActiveStats(activity).resetStats(((MainActivity) getActivity()).cardDealer);
            StatsView statsView = (StatsView) getActivity().findViewById(R.id.statsView);
            if (statsView != null) {
                // The rows are rebuilt from the freshly reset stats, then the view is redrawn and
                // laid out again; when the activity has no such view this is skipped.
                statsView.rows = GameStatistics.getActiveStats(activity).buildStatRows();
                statsView.invalidate();
                statsView.requestLayout();
            }
            // In Vegas mode it also offers to clear the cumulative score, if either Vegas slot
            // still has games played or won.
            if (GameStatistics.getActiveStats(activity).vegasMode
                    && ((GameStatistics.getActiveStats(activity) == activity.vegasDrawOneStats
                    && SaveManager.vegasTotalDrawOne != 0)
                    || (GameStatistics.getActiveStats(activity) == activity.vegasDrawThreeStats
                    && SaveManager.vegasTotalDrawThree != 0))) {
                // The flag is true for the draw-three Vegas slot and false for draw-one.
                activity.fragmentRouter.sendAction(Command.DIALOG_RESET_CUMULATIVE_SCORE,
                        GameStatistics.getActiveStats(activity) == activity.vegasDrawThreeStats);
            }
        }
    }
}
