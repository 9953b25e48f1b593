/*
 * Builds the game settings screen: it copies the static SaveManager preferences into spinners,
 * grids and seek bars, and writes each user change straight back into SaveManager fields.
 * onCreateView inflates the layout once and caches it in rootView, attaches this fragment as
 * listener, and installs the adapters. syncSettingsToViews then pushes the stored values into the
 * controls. The callbacks onItemSelected, onItemClick, onProgressChanged and onClick update
 * SaveManager and refresh dependent rows, such as the Vegas rows and the cumulative score text.
 * Whether the status bar and navigation bar rows show depends on multi-window state, which is
 * checked again when that mode changes.
 */
package app.game;

import app.zenvadex.CloudSettingsFragment;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentManager;

import app.solitaire.ui.Command;
import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;
import com.cyvanor.solitaire.utils.BaseFragment;
import com.cyvanor.solitaire.utils.CardBackAdapter;
import com.cyvanor.solitaire.utils.CardSizeAdapter;
import com.cyvanor.solitaire.utils.ColorSwatchAdapter;
import com.cyvanor.solitaire.utils.Dismissable;

import multiwindow.FeatureChecker;
import multiwindow.FeatureHelper;

/**
 * One instance serves as click, selection, grid-tap and seek-bar listener for all its controls, so
 * each callback tells the sources apart by comparing view ids.
 */
public class GameSettingsFragment extends BaseFragment implements android.view.View.OnClickListener,
        AdapterView.OnItemSelectedListener, Dismissable,
        SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener {
    /**
     * Kept so onItemClick can invalidate the card-back adapter after a selection; it stays null if
     * onCreateView returns early because no activity is attached.
     */
    private GridView backCardGrid;
    /**
     * Each pair is {header id, body id}; onCreateView hides every body, and onClick toggles the
     * body that belongs to the tapped header.
     */
    public int optionRowIds[][] = {{R.id.visual_header, R.id.visual_body}, {R.id.section_game_header, R.id.section_game_body}, {R.id.drive_header, R.id.drive_body}};

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // A cached view is reused, and it is first detached from its old parent, because adding a
        // view that still has a parent throws IllegalStateException.
        View cachedView = this.rootView;
        if (cachedView != null) {
            if (cachedView.getParent() != null) {
                ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
            }
            return this.rootView;
        }
        this.rootView = layoutInflater.inflate(R.layout.fragment_settings, viewGroup, false);
        // All sections start collapsed; only the header of each pair gets the click listener.
        for (int[] row : this.optionRowIds) {
            this.rootView.findViewById(row[0]).setOnClickListener(this);
            this.rootView.findViewById(row[1]).setVisibility(View.GONE);
        }
        // On API 24 and later the whole row holding the status bar spinner, its parent view, is
        // hidden while in multi-window mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((View) this.rootView.findViewById(R.id.status_bar_spinner).getParent()).setVisibility(isMultiWindowActive() ? View.GONE : View.VISIBLE);
        }
        setupSpinner(R.id.status_bar_spinner, getResources().getStringArray(R.array.list_show_hide));
        setupSpinner(R.id.info_navbar_spinner, getResources().getStringArray(R.array.list_show_hide));
        // The navigation bar row is hidden in multi-window mode, or when the device reports both a
        // hardware back key and a hardware home key.
        if (isMultiWindowActive() || (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME))) {
            this.rootView.findViewById(R.id.info_navbar_row).setVisibility(View.GONE);
        }
        setupSpinner(R.id.music_spinner, getResources().getStringArray(R.array.list_on_off));
        setupSpinner(R.id.info_no_moves_spinner, getResources().getStringArray(R.array.list_show_hide));
        setupSpinner(R.id.info_moves_spinner, getResources().getStringArray(R.array.list_show_hide));
        setupSpinner(R.id.option_score_spinner, getResources().getStringArray(R.array.list_show_hide));
        setupSpinner(R.id.timer_spinner, getResources().getStringArray(R.array.list_show_hide));
        setupSpinner(R.id.auto_timer_spinner, getResources().getStringArray(R.array.list_on_off));
        setupSpinner(R.id.auto_moves_spinner, getResources().getStringArray(R.array.list_on_off));
        ((Spinner) this.rootView.findViewById(R.id.game_face_spinner)).setOnItemSelectedListener(this);
        MainActivity activity = (MainActivity) getActivity();
        // Without an activity, the view is returned with only the spinners above set up. Because
        // rootView is now cached, a later onCreateView returns it without the grids, Vegas
        // spinners or sync.
        if (activity == null) {
            return this.rootView;
        }
        ((Spinner) this.rootView.findViewById(R.id.game_face_spinner)).setAdapter(new CardSizeAdapter((MainActivity) getActivity()));
        this.backCardGrid = (GridView) this.rootView.findViewById(R.id.card_back_grid);
        // The column width is set from maxCardSize so that each card-back cell is as wide as the
        // largest card size.
        int maxCardSize = SolitaireBoardView.maxCardSize();
        this.backCardGrid.setColumnWidth(maxCardSize);
        this.backCardGrid.setAdapter(new CardBackAdapter((MainActivity) getActivity()));
        ((GridView) this.rootView.findViewById(R.id.field_color_grid)).setAdapter(new ColorSwatchAdapter((MainActivity) getActivity()));
        setupSpinner(R.id.option_vegas_spinner, getResources().getStringArray(R.array.list_scoring));
        setupSpinner(R.id.game_mode_spinner, getResources().getStringArray(R.array.list_on_off));
        setupSpinner(R.id.vegas_total_spinner, getResources().getStringArray(R.array.list_on_off));
        this.rootView.findViewById(R.id.cumulative_reset_button).setOnClickListener(this);
        this.rootView.findViewById(R.id.btn_extra_option).setOnClickListener(this);
        // The extra option button is shown only when adController reports that consent is
        // required.
        this.rootView.findViewById(R.id.btn_extra_option).setVisibility(activity.adController.isConsentRequired() ? View.VISIBLE : View.GONE);
        // The drive header is hidden when Play Services is unavailable; its body was already set
        // to GONE in the loop above.
        this.rootView.findViewById(R.id.drive_header).setVisibility(!activity.cloudSaveManager.isPlayServicesAvailable() ? View.GONE : View.VISIBLE);
        // The sync must run after the adapters are attached, because it selects grid positions;
        // the visibility and appearance refreshes come after it.
        syncSettingsToViews();
        refreshMenuVisibility();
        refreshAppearance();
        // The probe asks for feature 1 and, if it is present, shows FeatureHelper with an empty
        // callback.
        FeatureChecker featureChecker = new FeatureChecker();
        try {
            featureChecker.init(activity.getApplicationContext());
            if (featureChecker.isAvailable(1)) {
                new FeatureHelper(activity).show(new FeatureHelper.Callback() {

                });
            }
        } catch (Throwable ignored) {
            // multi-window support is optional
        }
        return this.rootView;
    }

    @Override
    public void onMultiWindowModeChanged(boolean state) {
        // Runs the same multi-window row rules again, so the status bar and navigation bar rows
        // follow mode changes while the screen is open.
        refreshMenuVisibility();
    }

    /**
     * The count row is shown only when both the Vegas rule and vegasCumulative are on.
     */
    private void updateSyncViews() {
        Flags flags = SaveManager.rules;
        boolean showCount = true;
        // The Vegas row is visible only while flags.vegas is set.
        this.rootView.findViewById(R.id.vegas_row).setVisibility(flags.vegas ? View.VISIBLE : View.GONE);
        View countRow = this.rootView.findViewById(R.id.vegas_total_row);
        if (!flags.vegas || !SaveManager.vegasCumulative) {
            showCount = false;
        }
        countRow.setVisibility(showCount ? View.VISIBLE : View.GONE);
    }

    /**
     * Called from the sync and whenever the draw mode spinner changes. It fills the single
     * placeholder in the cumulative_score resource string.
     */
    public void updateScoreText() {
        TextView textView = (TextView) this.rootView.findViewById(R.id.field_score_text);
        String format = getString(R.string.cumulative_score);
        Object[] args = new Object[1];
        // Shows vegasTotalDrawThree when draw three is on, otherwise vegasTotalDrawOne, in the
        // same format string.
        args[0] = SaveManager.rules.drawThree ? Integer.valueOf(SaveManager.vegasTotalDrawThree) : Integer.valueOf(SaveManager.vegasTotalDrawOne);
        textView.setText(String.format(format, args));
    }

    @Override
    public boolean dismiss() {
        // When an activity is attached it navigates to the menu; it returns true in both cases, so
        // callers always treat the dismissal as handled.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.showScreen(Command.MENU);
            return true;
        }
        return true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        FragmentManager fm = getChildFragmentManager();
        // The lookup stops a second CloudSettingsFragment from being added when the child fragment
        // manager has already restored one after recreation.
        if (fm.findFragmentById(R.id.drive_body) == null) {
            fm.beginTransaction().add(R.id.drive_body, new CloudSettingsFragment(), "Cloud Settings").commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // Every resume flags the save manager as changed.
            activity.saveManager.setChanged(true);
        }
    }

    /**
     * Opens a chooser for an openable image document; the result goes to the activity's
     * onActivityResult with requestCode (1020 for a card back, 1021 for the background).
     */
    private void launchImagePicker(int requestCode) {
        ComponentActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
        }
    }

    /**
     * On API 24 and later this asks the platform. On older versions it uses FeatureHelper when
     * feature 1 is available, and any failure counts as false.
     */
    private boolean isMultiWindowActive() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return activity.isInMultiWindowMode();
        }
        FeatureChecker featureChecker = new FeatureChecker();
        try {
            featureChecker.init(activity.getApplicationContext());
            if (featureChecker.isAvailable(1)) {
                return new FeatureHelper(activity).isActive();
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        // Every click plays the button sound before it is dispatched, and nothing happens if no
        // activity is attached.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.feedbackManager.play(R.raw.button_click);
            for (int[] row : this.optionRowIds) {
                if (view.getId() == row[0]) {
                    // A visibility of 8 is View.GONE, so expand is true when the body is
                    // collapsed. Example: tapping visual_header while visual_body is GONE sets
                    // header_open, the icon_less arrow and VISIBLE.
                    boolean expand = getActivity().findViewById(row[1]).getVisibility() == 8;
                    view.setBackgroundResource(expand ? R.drawable.header_open : R.drawable.header_closed);
                    ((ImageView) view.findViewById(R.id.header_arrow)).setImageResource(expand ? R.drawable.icon_less : R.drawable.icon_more);
                    activity.findViewById(row[1]).setVisibility(expand ? View.VISIBLE : View.GONE);
                }
            }
            if (view.getId() == R.id.cumulative_reset_button) {
                // Sends the current drawThree flag with the reset-cumulative dialog command.
                activity.fragmentRouter.sendAction(Command.DIALOG_RESET_CUMULATIVE_SCORE, SaveManager.rules.drawThree);
            }
            if (view.getId() == R.id.btn_extra_option) {
                activity.adController.requestAd();
            }
        }
    }

    /**
     * Boolean spinners map true to position 0 and false to position 1, which matches the position
     * == 0 reads in onItemSelected; the Vegas spinner below is the exception.
     */
    public void syncSettingsToViews() {
        ((Spinner) this.rootView.findViewById(R.id.auto_timer_spinner)).setSelection(SaveManager.autoTurnStock ? 0 : 1);
        ((Spinner) this.rootView.findViewById(R.id.auto_moves_spinner)).setSelection(SaveManager.autoMoves ? 0 : 1);
        ((Spinner) this.rootView.findViewById(R.id.status_bar_spinner)).setSelection(SaveManager.showStatusBar ? 0 : 1);
        ((Spinner) this.rootView.findViewById(R.id.info_navbar_spinner)).setSelection(SaveManager.showNavigationBar ? 0 : 1);
        ((Spinner) this.rootView.findViewById(R.id.game_face_spinner)).setSelection(SaveManager.cardFace);
        ((Spinner) this.rootView.findViewById(R.id.music_spinner)).setSelection(SaveManager.rightHanded ? 0 : 1);
        ((Spinner) this.rootView.findViewById(R.id.info_no_moves_spinner)).setSelection(SaveManager.showNoMoves ? 0 : 1);
        ((Spinner) this.rootView.findViewById(R.id.info_moves_spinner)).setSelection(SaveManager.showMoves ? 0 : 1);
        ((Spinner) this.rootView.findViewById(R.id.option_score_spinner)).setSelection(SaveManager.showScore ? 0 : 1);
        ((Spinner) this.rootView.findViewById(R.id.timer_spinner)).setSelection(SaveManager.showTime ? 0 : 1);
        // Linear scan of the palette. A stored colour that is not in the palette selects nothing,
        // and if the palette had duplicates the last match would win.
        int i = 0;
        while (true) {
            int[] colors = ColorSwatchAdapter.colors;
            if (i >= colors.length) {
                break;
            }
            if (colors[i] == SaveManager.backgroundColor) {
                ((GridView) this.rootView.findViewById(R.id.field_color_grid)).setSelection(i);
            }
            i++;
        }
        ((GridView) this.rootView.findViewById(R.id.field_color_grid)).setOnItemClickListener(this);
        // Only positions 0 to 12 are checked; a stored cardBack outside that range selects
        // nothing.
        for (int index = 0; index < 13; index++) {
            if (index == SaveManager.cardBack) {
                ((GridView) this.rootView.findViewById(R.id.card_back_grid)).setSelection(index);
            }
        }
        ((GridView) this.rootView.findViewById(R.id.card_back_grid)).setOnItemClickListener(this);
        // Each call also attaches this fragment as the seek-bar listener and writes the number
        // into the row's label.
        setSeekBarProgress(R.id.clock_limit_row, SaveManager.timeLimit);
        setSeekBarProgress(R.id.game_move_limit_row, SaveManager.limit);
        setSeekBarProgress(R.id.row_volume, SaveManager.volume);
        // The Vegas spinner uses position 1 for true, unlike the draw mode and cumulative
        // spinners, which use position 0.
        Flags flags = SaveManager.rules;
        ((Spinner) this.rootView.findViewById(R.id.option_vegas_spinner)).setSelection(flags.vegas ? 1 : 0);
        ((Spinner) this.rootView.findViewById(R.id.game_mode_spinner)).setSelection(flags.drawThree ? 0 : 1);
        ((Spinner) this.rootView.findViewById(R.id.vegas_total_spinner)).setSelection(SaveManager.vegasCumulative ? 0 : 1);
        updateScoreText();
        updateSyncViews();
        ((LinearLayout) this.rootView.findViewById(R.id.list_settings)).setLayoutTransition(new LayoutTransition());
        // nested_content is made visible only at the end, once every control holds its stored
        // value.
        this.rootView.findViewById(R.id.nested_content).setVisibility(View.VISIBLE);
    }

    /**
     * Applies the same rules as onCreateView, but with no API-level guard on the status bar row;
     * isMultiWindowActive is evaluated separately for each row.
     */
    public void refreshMenuVisibility() {
        ((View) this.rootView.findViewById(R.id.status_bar_spinner).getParent()).setVisibility(isMultiWindowActive() ? View.GONE : View.VISIBLE);
        this.rootView.findViewById(R.id.info_navbar_row).setVisibility(isMultiWindowActive() || (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)) ? View.GONE : View.VISIBLE);
    }

    /**
     * rowId names a row that contains a progress_seek bar and a progress_value label;
     * onProgressChanged relies on this layout to find the row again from the bar.
     */
    private void setSeekBarProgress(int rowId, int progress) {
        ((SeekBar) this.rootView.findViewById(rowId).findViewById(R.id.progress_seek)).setProgress(progress);
        ((SeekBar) this.rootView.findViewById(rowId).findViewById(R.id.progress_seek)).setOnSeekBarChangeListener(this);
        ((TextView) this.rootView.findViewById(rowId).findViewById(R.id.progress_value)).setText(String.format("%d", Integer.valueOf(progress)));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The colour grid holds the palette followed by two extra cells. Example: with 10 colours,
        // positions 0 to 9 store a colour, 10 opens the colour picker and 11 launches the image
        // picker.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            if (adapterView.getId() == R.id.field_color_grid) {
                if (position == ColorSwatchAdapter.colors.length) {
                    activity.showScreen(Command.PICK_COLOR);
                    return;
                } else if (position == ColorSwatchAdapter.colors.length + 1) {
                    launchImagePicker(1021);
                    return;
                } else {
                    // The new colour is applied at once, both to the appearance and to the system
                    // bars.
                    SaveManager.backgroundColor = ColorSwatchAdapter.colors[position];
                    refreshAppearance();
                    activity.fragmentRouter.updateSystemBars();
                    return;
                }
            }
            if (adapterView.getId() == R.id.card_back_grid) {
                // The last grid entry opens the image picker, but only when the grid has at least
                // 13 entries; any other position is stored as cardBack.
                if (position < 12 || position != adapterView.getCount() - 1) {
                    SaveManager.cardBack = position;
                    // Invalidating the adapter makes the grid redraw, so the newly chosen back is
                    // shown as selected.
                    if (this.backCardGrid != null && (this.backCardGrid.getAdapter() instanceof BaseAdapter)) {
                        ((BaseAdapter) this.backCardGrid.getAdapter()).notifyDataSetInvalidated();
                        return;
                    }
                    return;
                }
                launchImagePicker(1020);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            if (adapterView.getId() == R.id.game_face_spinner) {
                SaveManager.cardFace = position;
            }
            if (adapterView.getId() == R.id.auto_timer_spinner) {
                SaveManager.autoTurnStock = position == 0;
            }
            if (adapterView.getId() == R.id.auto_moves_spinner) {
                SaveManager.autoMoves = position == 0;
            }
            if (adapterView.getId() == R.id.status_bar_spinner) {
                SaveManager.showStatusBar = position == 0;
                // Only the status bar change is applied to the window immediately; the other
                // spinners only update the stored field.
                activity.fragmentRouter.updateFullscreenFlag();
            }
            if (adapterView.getId() == R.id.info_navbar_spinner) {
                SaveManager.showNavigationBar = position == 0;
            }
            if (adapterView.getId() == R.id.music_spinner) {
                SaveManager.rightHanded = position == 0;
            }
            if (adapterView.getId() == R.id.info_no_moves_spinner) {
                SaveManager.showNoMoves = position == 0;
            }
            if (adapterView.getId() == R.id.info_moves_spinner) {
                SaveManager.showMoves = position == 0;
            }
            if (adapterView.getId() == R.id.option_score_spinner) {
                SaveManager.showScore = position == 0;
            }
            if (adapterView.getId() == R.id.timer_spinner) {
                SaveManager.showTime = position == 0;
            }
            Flags flags = SaveManager.rules;
            if (adapterView.getId() == R.id.option_vegas_spinner) {
                // Position 1 means Vegas, the reverse of the other flags.
                flags.vegas = position == 1;
                // Changing Vegas re-runs the row visibility, so the Vegas and cumulative total
                // rows appear or disappear.
                updateSyncViews();
            }
            if (adapterView.getId() == R.id.game_mode_spinner) {
                flags.drawThree = position == 0;
                // Switching draw mode makes the score text show the other draw mode's cumulative
                // total.
                updateScoreText();
            }
            if (adapterView.getId() == R.id.vegas_total_spinner) {
                SaveManager.vegasCumulative = position == 0;
                updateSyncViews();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            int id = ((ViewGroup) seekBar.getParent().getParent()).getId();
            if (id == R.id.clock_limit_row) {
                SaveManager.timeLimit = progress;
            } else if (id != R.id.game_move_limit_row) {
                if (id == R.id.row_volume) {
                    SaveManager.volume = progress;
                }
            } else {
                SaveManager.limit = progress;
            }
            ((TextView) ((ViewGroup) seekBar.getParent()).findViewById(R.id.progress_value)).setText(String.format("%d", Integer.valueOf(progress)));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Acts only when the card-back grid's adapter is a CardBackAdapter; otherwise cardBack is left
     * unchanged.
     */
    public void resetColumnSelection() {
        ListAdapter adapter = ((GridView) this.rootView.findViewById(R.id.card_back_grid)).getAdapter();
        if (adapter instanceof CardBackAdapter) {
            CardBackAdapter cardBackAdapter = (CardBackAdapter) adapter;
            cardBackAdapter.refreshHasSavedBack();
            // Selects entry 12 after the adapter refreshes its saved-back state.
            SaveManager.cardBack = 12;
            cardBackAdapter.notifyDataSetChanged();
        }
    }
}
