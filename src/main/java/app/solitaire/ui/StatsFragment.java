/*
 * Shows game statistics for one selectable slot. The spinner lists the slot names with their
 * digits converted and starts on GameStatistics.activeSlot; selecting another slot stores it and
 * rebuilds the StatsView rows. The delete button plays a click and opens the clear-statistics
 * dialog, and dismiss returns to the menu. The root view is inflated once and then reused.
 */
package app.solitaire.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.game.GameStatistics;

import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;
import com.cyvanor.solitaire.common.StatsView;
import com.cyvanor.solitaire.utils.BaseFragment;
import com.cyvanor.solitaire.utils.Dismissable;
import com.cyvanor.solitaire.utils.DigitConverter;
import com.cyvanor.solitaire.utils.TypefaceArrayAdapter;

import java.util.Arrays;

public class StatsFragment extends BaseFragment implements Dismissable, View.OnClickListener, Spinner.OnItemSelectedListener {
    /**
     * Root view kept across onCreateView calls, so the spinner and rows are built once per
     * fragment instance.
     */
    private View rv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse the already inflated view, detaching it from its previous parent.
        if (rv != null) {
            ViewGroup parent = (ViewGroup) rv.getParent();
            if (parent != null) {
                parent.removeView(rv);
            }
            return rv;
        }
        rv = inflater.inflate(R.layout.fragment_stats, container, false);
        // Slot names pass through DigitConverter before they reach the adapter.
        String[] matchNames = getResources().getStringArray(R.array.list_stats_slots);
        for (int i = 0; i < matchNames.length; i++) {
            matchNames[i] = DigitConverter.convertDigits(matchNames[i]);
        }
        ArrayAdapter dataAdapter = new TypefaceArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, Arrays.asList(matchNames));
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner s = rv.findViewById(R.id.stats_spinner);
        s.setAdapter(dataAdapter);
        s.setOnItemSelectedListener(this);

        // The active slot is refreshed before the spinner is set to it, and the rows below are
        // built for that same slot.
        GameStatistics.updateActiveSlot();
        s.setSelection(GameStatistics.activeSlot);
        StatsView v = rv.findViewById(R.id.statsView);
        v.rows = GameStatistics.getActiveStats((MainActivity) getActivity()).buildStatRows();
        View btn = rv.findViewById(R.id.delete_stats_button);
        btn.setOnClickListener(this);
        return rv;
    }

    @Override
    public boolean dismiss() {
        MainActivity a = (MainActivity) getActivity();
        if (a != null) {
            a.showScreen(Command.MENU);
        }
        // Always reports the dismissal as handled, even when no activity is attached.
        return true;
    }

    @Override
    public void onClick(View view) {
        MainActivity a = (MainActivity) getActivity();
        if (a != null) {
            if (view.getId() == R.id.delete_stats_button) {
                a.feedbackManager.play(R.raw.button_click);
                a.showScreen(Command.DIALOG_CLEAR_STATS);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int viewId = parent.getId();
        if (viewId == R.id.stats_spinner) {
            // The spinner also reports its initial selection; that position equals activeSlot, so
            // the rows are not rebuilt needlessly.
            if (GameStatistics.activeSlot != position) {
                GameStatistics.activeSlot = position;
                MainActivity a = (MainActivity) getActivity();
                if (a != null) {
                    StatsView v = rv.findViewById(R.id.statsView);
                    // New rows can change the view's content and height, so it is both redrawn and
                    // re-measured.
                    v.rows = GameStatistics.getActiveStats((MainActivity) getActivity()).buildStatRows();
                    v.invalidate();
                    v.requestLayout();
                }
            }
        }
    }
}
