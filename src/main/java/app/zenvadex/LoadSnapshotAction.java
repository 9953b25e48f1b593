/*
 * Non-cancelable dialog that lets the user pick one of two save states after a snapshot conflict
 * and reports the outcome through a TaskCompletionSource owned by the caller. A null snapshot
 * stands for the game's current local data and is shown with the local stats. Choosing a side runs
 * a chain of cloudSaveManager calls, and completeFromTask feeds its SnapshotMetadata or exception
 * into the completer. Closing the dialog without a choice fails the completer in onDestroy.
 */
package app.zenvadex;

import app.game.SaveGames;

import app.solitaire.ui.Command;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.Task;
import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;
import com.cyvanor.solitaire.utils.BaseDialogFragment;

import com.google.android.gms.tasks.TaskCompletionSource;

public class LoadSnapshotAction extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Set before dismissing on a choice, so onDestroy does not fail a completer that the chosen
     * chain will settle.
     */
    private boolean resolved = false;

    private final Snapshot firstSnapshot;
    private final Snapshot secondSnapshot;
    private final TaskCompletionSource completer;

    /**
     * When true, choosing a non-null snapshot first saves the current state before keeping the
     * chosen one.
     */
    boolean useRemote;

    public LoadSnapshotAction(TaskCompletionSource completer, boolean useRemote, Snapshot firstSnapshot, Snapshot secondSnapshot) {
        this.completer = completer;
        this.firstSnapshot = firstSnapshot;
        this.secondSnapshot = secondSnapshot;
        this.useRemote = useRemote;
    }

    /**
     * Forwards the outcome of task to the completer once it finishes. The result is cast to
     * SnapshotMetadata, so task must yield one.
     */
    private void completeFromTask(Task task) {
        task.addOnCompleteListener(task1 -> {
            // If task1.isSuccessful() is false and task1.getException() is null, neither branch runs and the completer
            // stays pending.
            if (task1.isSuccessful()) {
                completer.setResult(((SnapshotMetadata) task1.getResult()));
            } else if (task1.getException() != null) {
                completer.setException(task1.getException());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle b) {
        View root = inflater.inflate(R.layout.resolve_conflict_dialog, container,
                false);

        TextView text = root.findViewById(R.id.text);
        text.setMovementMethod(new ScrollingMovementMethod());

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null){
            int[] statsNames = new int[]{R.id.first_stats, R.id.second_stats};
            Snapshot[] snapshots = new Snapshot[]{firstSnapshot, secondSnapshot};

            // Each button shows its snapshot's description. For a null side it shows either the
            // new-game text or the current stats under a heading.
            for (int i = 0; i < 2; i++) {
                String stats;
                if (snapshots[i] != null) {
                    stats = snapshots[i].getMetadata().getDescription();
                } else {
                    if (SaveGames.hasNoStats(mainActivity)) {
                        stats = getString(R.string.new_game);
                    } else {
                        stats = getString(R.string.current_stats) + "\n" + SaveGames.describeStats(mainActivity);
                    }
                }
                ((Button)root.findViewById(statsNames[i])).setText(stats);
            }
        }

        root.findViewById(R.id.first_stats).setOnClickListener(this);
        root.findViewById(R.id.second_stats).setOnClickListener(this);
        // This dialog offers no manual option; only the two stats buttons resolve it.
        root.findViewById(R.id.manual).setVisibility(View.GONE);

        // Back presses and outside touches cannot dismiss it, so the user must pick a side.
        setCancelable(false);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!resolved) {
            // trySetException leaves the completer untouched, rather than throwing, if it is
            // already settled.
            completer.trySetException(new Exception("Resolve conflict dialog was closed"));
        }
    }

    @Override
    public void onClick(View v) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) return;
        mainActivity.feedbackManager.play(R.raw.click);

        switch (v.getId()) {
            case R.id.first_stats:
                resolved = true;
                dismissDialog();
                // Picking the local side keeps the local data and passes the other snapshot to
                // restoreAfterBackup.
                if (firstSnapshot == null) {
                    // Marks the local data as changed, then hands the remote snapshot to
                    // restoreAfterBackup.
                    mainActivity.saveManager.markChanged();
                    completeFromTask(mainActivity.cloudSaveManager.restoreAfterBackup(secondSnapshot));
                } else {
                    if (useRemote) {
                        // The connecting screen stays up until the whole chain ends. keepSnapshot
                        // runs after saveSnapshot whether or not that save succeeded, since
                        // continueWithTask runs on failure too.
                        mainActivity.showScreen(Command.CONNECTING);
                        completeFromTask(mainActivity.cloudSaveManager.saveSnapshot(false)
                                .continueWithTask(task -> mainActivity.cloudSaveManager.keepSnapshot(firstSnapshot))
                                .addOnCompleteListener(task -> mainActivity.showScreen(Command.REMOVE_CONNECTING)));
                    } else {
                        completeFromTask(mainActivity.cloudSaveManager.keepSnapshot(firstSnapshot));
                    }
                }
                break;
            case R.id.second_stats:
                resolved = true;
                dismissDialog();
                // Mirror of the first branch with the sides swapped: a null second snapshot keeps
                // the local data and passes the first snapshot on.
                if (secondSnapshot == null) {
                    mainActivity.saveManager.markChanged();
                    completeFromTask(mainActivity.cloudSaveManager.restoreAfterBackup(firstSnapshot));
                } else {
                    if (useRemote) {
                        mainActivity.showScreen(Command.CONNECTING);
                        completeFromTask(mainActivity.cloudSaveManager.saveSnapshot(false)
                                .continueWithTask(task -> mainActivity.cloudSaveManager.keepSnapshot(secondSnapshot))
                                .addOnCompleteListener(task -> mainActivity.showScreen(Command.REMOVE_CONNECTING)));
                    } else {
                        completeFromTask(mainActivity.cloudSaveManager.keepSnapshot(secondSnapshot));
                    }
                }
                break;
        }
    }
}
