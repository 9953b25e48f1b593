/*
 * Cloud-save settings screen that reads and writes the activity's cloudSaveManager directly.
 * onCreateView builds the view once and reuses it afterwards, seeding both spinners from the
 * manager's enabled flag and conflictPolicy. Button clicks and spinner picks change the manager.
 * updateVisibility then works out which controls show from the manager's sign-in state and enabled
 * flag, so it must run after either of them changes.
 */
package app.zenvadex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;
import com.cyvanor.solitaire.utils.BaseFragment;

public class CloudSettingsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // The inflated view is kept across calls. It is detached from its old parent first,
        // because a view that still has a parent cannot be added to the new container.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
            return rootView;
        }
        rootView = inflater.inflate(R.layout.backup_layout, group, false);

        setupSpinner(R.id.cloud_backup_option, getResources().getStringArray(R.array.backup_type_list));
        setupSpinner(R.id.save_slot_option, getResources().getStringArray(R.array.save_slot_list));
        rootView.findViewById(R.id.cloud_sign_in).setOnClickListener(this);
        rootView.findViewById(R.id.cloud_sign_out).setOnClickListener(this);
        rootView.findViewById(R.id.cloud_save_now).setOnClickListener(this);

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            Spinner spinner = rootView.findViewById(R.id.cloud_backup_option);
            // Position 0 means backup on and 1 means off, matching how onItemSelected writes
            // enabled back.
            spinner.setSelection(mainActivity.cloudSaveManager.enabled ? 0 : 1);

            Spinner slotSpinner = rootView.findViewById(R.id.save_slot_option);
            // conflictPolicy is used directly as a position, so it must lie within save_slot_list.
            slotSpinner.setSelection(mainActivity.cloudSaveManager.conflictPolicy);
        }
        updateVisibility();

        return rootView;
    }

    /**
     * The sign-in button shows exactly when the others are hidden. Once signed in, sign-out,
     * save-now and the backup row show, and the slot row shows only while enabled is true. Rows
     * are hidden through each spinner's parent view, and nothing changes while the fragment is
     * detached.
     */
    public void updateVisibility() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) return;

        rootView.findViewById(R.id.cloud_sign_in).setVisibility(mainActivity.cloudSaveManager.needsSignIn() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.cloud_sign_out).setVisibility(mainActivity.cloudSaveManager.isSignedIn() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.cloud_save_now).setVisibility(mainActivity.cloudSaveManager.isSignedIn() ? View.VISIBLE : View.GONE);

        ((View) rootView.findViewById(R.id.cloud_backup_option).getParent()).setVisibility(mainActivity.cloudSaveManager.isSignedIn() ? View.VISIBLE : View.GONE);
        ((View) rootView.findViewById(R.id.save_slot_option).getParent()).setVisibility(mainActivity.cloudSaveManager.isSignedIn() && mainActivity.cloudSaveManager.enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) return;
        mainActivity.feedbackManager.play(R.raw.click);

        if (view.getId() == R.id.cloud_sign_in) {
            // The outcome is not known when startSignIn returns, so visibility is not refreshed
            // here.
            mainActivity.cloudSaveManager.startSignIn();
        }
        if (view.getId() == R.id.cloud_sign_out) {
            // Visibility is refreshed only once the sign-out task completes, whether it succeeded
            // or not.
            mainActivity.cloudSaveManager.signOut().addOnCompleteListener(task -> {
                updateVisibility();
            });
        }
        if (view.getId() == R.id.cloud_save_now) {
            mainActivity.cloudSaveManager.saveGame();
        }
    }

    @Override
    public void onItemSelected(AdapterView adapterView, View view, int i, long l) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) return;

        if (adapterView.getId() == R.id.cloud_backup_option) {
            // Position 0 turns backup on and any other position turns it off; updateVisibility
            // then shows or hides the slot row.
            mainActivity.cloudSaveManager.enabled = (i == 0);
            updateVisibility();
        }
        if (adapterView.getId() == R.id.save_slot_option) {
            mainActivity.cloudSaveManager.conflictPolicy = i;
        }
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {
    }

}
