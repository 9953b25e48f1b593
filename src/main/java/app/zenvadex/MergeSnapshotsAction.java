/*
 * Non-cancelable dialog that settles a snapshot conflict by returning one of two snapshots through
 * a caller-owned TaskCompletionSource. Picking a side discards and closes the other snapshot, then
 * completes with the chosen one. The manual button fails the completer with ConflictException, and
 * closing without a choice fails it with a plain exception. A static counter shared by every
 * instance decides when the manual button appears, and SnapshotSaver.openSnapshot resets it
 * through resetShowCount.
 */
package app.zenvadex;

import app.game.SaveGames;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.games.snapshot.Snapshot;
import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;
import com.cyvanor.solitaire.utils.BaseDialogFragment;

import com.google.android.gms.tasks.TaskCompletionSource;

public class MergeSnapshotsAction extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Counts view creations since the last reset across all instances; onCreateView reads it
     * before incrementing.
     */
    private static int dialogShowCount = 0;

    /**
     * Makes resetShowCount a no-op while set. It is cleared as soon as closeSnapshot returns, so
     * it covers only the work done during that call.
     */
    private static boolean choosing = false;

    /**
     * SnapshotSaver.openSnapshot calls this whenever it opens without creating, so the counter
     * starts over unless choosing is set.
     */
    public static void resetShowCount() {
        if (!choosing) dialogShowCount = 0;
    }

    private boolean resolved = false;

    private final Snapshot firstSnapshot;
    private final Snapshot secondSnapshot;
    private final TaskCompletionSource completer;

    public MergeSnapshotsAction(TaskCompletionSource completer, Snapshot firstSnapshot, Snapshot secondSnapshot) {
        this.firstSnapshot = firstSnapshot;
        this.secondSnapshot = secondSnapshot;
        this.completer = completer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        View root = inflater.inflate(R.layout.resolve_conflict_dialog, container, false);

        TextView text = root.findViewById(R.id.text);
        text.setMovementMethod(new ScrollingMovementMethod());

        MainActivity mainActivity = (MainActivity) getActivity();
        ((TextView) root.findViewById(R.id.text)).setText(R.string.resolve_conflict_user_message);

        if (mainActivity != null) {
            int[] statsNames = new int[]{R.id.first_stats, R.id.second_stats};
            Snapshot[] snapshots = new Snapshot[]{firstSnapshot, secondSnapshot};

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
        root.findViewById(R.id.manual).setOnClickListener(this);

        // Counts 0 to 3 hide the manual button, so it first appears on the fifth creation since a
        // reset, when the count reads 4.
        if (dialogShowCount < 4) {
            root.findViewById(R.id.manual).setVisibility(View.GONE);
        }
        dialogShowCount++;

        setCancelable(false);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!resolved) {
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
                // resolved is set first so the onDestroy caused by dismissing leaves the completer
                // to this branch.
                resolved = true;
                choosing = true;
                // The completer gets firstSnapshot once the discard finishes, whether it succeeded
                // or failed, because this is a complete listener rather than a success listener.
                mainActivity.cloudSaveManager.closeSnapshot(secondSnapshot).addOnCompleteListener(task1 -> completer.setResult(firstSnapshot));
                choosing = false;
                dismissDialog();
                break;
            case R.id.second_stats:
                resolved = true;
                choosing = true;
                // Same as above with the sides swapped: the first snapshot is discarded and the
                // second becomes the result.
                mainActivity.cloudSaveManager.closeSnapshot(firstSnapshot).addOnCompleteListener(task1 -> completer.setResult(secondSnapshot));
                choosing = false;
                dismissDialog();
                break;
            case R.id.manual:
                resolved = true;
                // trySetException, so the manual choice is ignored if the completer is already
                // settled.
                completer.trySetException(new ConflictException());
                dismissDialog();
                break;
        }
    }

}
