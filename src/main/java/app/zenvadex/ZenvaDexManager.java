/*
 * Keeps the solitaire game in Google Play Games snapshots and decides what to do when a cloud save
 * differs from the local game. Each save is an int header of 0, a game nonce, a save nonce, then
 * the game state, written by buildSaveData and read back by resolveConflict and
 * restoreFromSnapshot. Comparing these nonces with the local nonce, lastNonce and seenNonces tells
 * whether a cloud save is from another game, a new save of this game, or one already known.
 * Automatic uploads go to currentSlot when pendingSave is set; manual saves rotate through
 * Autosave_3 to Autosave_5. readState and writeState persist the settings and nonces in the local
 * save stream.
 */
package app.zenvadex;

import com.google.android.gms.games.Games;
import games.model.SnapshotsClient;

import app.game.SaveManager;
import app.game.SaveGames;

import app.solitaire.ui.Command;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Task;
import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class ZenvaDexManager extends SnapshotSaver {
    /**
     * 0 asks the user through a dialog, 1 restores a new cloud save without asking, other values
     * close it; 2 also stops showSavedGamesUi from checking the cloud at all.
     */
    public int conflictPolicy;
    public boolean enabled;
    private final int maxSaves;
    /**
     * Identifies the current game; rotateNonce(true) replaces it when a new game starts.
     */
    private int nonce;
    /**
     * Set when local state needs uploading; autoSave consumes it, and rotateNonce(false) only
     * changes lastNonce while it is set.
     */
    private boolean pendingSave;
    /**
     * Identifies the latest save of the current game.
     */
    private int lastNonce;
    private final String autosavePrefix = "Autosave_";
    private final String slot1Name = "Autosave_1";
    private final String slot2Name = "Autosave_2";
    /**
     * The live autosave slot; resolveConflict moves it from Autosave_1 to Autosave_2 when slot 1
     * holds an unreadable header.
     */
    private String currentSlot = "Autosave_1";
    /**
     * Save nonces this device already wrote or read, so they are not offered again; cleared when a
     * new game starts.
     */
    private final Set seenNonces = new HashSet();
    private final Random random = new Random();

    public ZenvaDexManager(MainActivity activity) {
        super(activity);
        this.pendingSave = false;
        this.maxSaves = 5;
        resetNonces();
    }

    /**
     * Handles the snapshot opened from currentSlot, returning a task that completes once it is
     * closed, restored or answered through a dialog.
     */
    private Task resolveConflict(Snapshot snapshot) {
        TaskCompletionSource taskCompletionSource;
        // With the activity going away no dialog can be shown, so the snapshot is only closed.
        if (this.activity.isFinishing() || this.activity.isDestroyed()) {
            return closeSnapshot(snapshot);
        }
        try {
            byte[] contents = snapshot.getSnapshotContents().readFully();
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(contents));
            // A non-zero header is not the layout buildSaveData writes; from slot 1 the manager
            // switches to slot 2 and reruns showSavedGamesUi, which opens that slot instead, and
            // since slot 2 never switches again this cannot loop.
            if (dataInputStream.readInt() > 0) {
                Task closeTask = closeSnapshot(snapshot);
                if (this.currentSlot.equals(this.slot1Name)) {
                    this.currentSlot = this.slot2Name;
                    showSavedGamesUi();
                }
                return closeTask;
            }
            int gameNonce = dataInputStream.readInt();
            int saveNonce = dataInputStream.readInt();
            // Example: lastNonce 7 and seenNonces {7, 3}; a cloud saveNonce of 9 goes to the
            // policy, while 3 or 7 falls through to closing.
            if (gameNonce == this.nonce) {
                // same game, but a save that has not been seen here yet
                if (this.lastNonce != saveNonce && !this.seenNonces.contains(Integer.valueOf(saveNonce))) {
                    int policy = this.conflictPolicy;
                    if (policy == 0) {
                        TaskCompletionSource askSource = new TaskCompletionSource();
                        this.activity.fragmentRouter.showDialog(new LoadSnapshotAction(askSource, false, snapshot, null));
                        return askSource.getTask();
                    }
                    if (policy == 1) {
                        return restoreFromSnapshot(snapshot, true);
                    }
                }
                return closeSnapshot(snapshot);
            }
            // A different game nonce means another game is stored there, so the user is always
            // asked, with the action's flag set to true.
            taskCompletionSource = new TaskCompletionSource();
            this.activity.fragmentRouter.showDialog(new LoadSnapshotAction(taskCompletionSource, true, snapshot, null));
            return taskCompletionSource.getTask();
        } catch (Exception e) {
            e.printStackTrace();
            closeSnapshot(snapshot);
            return Tasks.forException(e);
        }
    }

    private byte[] buildSaveData() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            // header 0, the two nonces, then the saved game
            dataOutputStream.writeInt(0);
            dataOutputStream.writeInt(this.nonce);
            dataOutputStream.writeInt(this.lastNonce);
            SaveGames.saveGame(this.activity, dataOutputStream);
        } catch (Exception ignored) {
        }
        return byteArrayOutputStream.toByteArray();
    }

    private void showSaveToast(String slotName) {
        MainActivity mainActivity = this.activity;
        // The slot name fills the placeholder in message_saved_game and the result is sent as a
        // toast command.
        mainActivity.fragmentRouter.sendAction(Command.SHOW_TOAST, String.format(mainActivity.getString(R.string.message_saved_game), slotName));
    }

    public void readState(DataInputStream dataInputStream) throws IOException {
        // Older save versions lack these fields, so the constructor's defaults from resetNonces
        // stay in place.
        if (SaveManager.saveVersion >= 23) {
            this.nonce = dataInputStream.readInt();
            this.lastNonce = dataInputStream.readInt();
            this.enabled = dataInputStream.readBoolean();
            this.conflictPolicy = dataInputStream.readInt();
        }
        if (SaveManager.saveVersion >= 27) {
            this.signedIn = dataInputStream.readBoolean();
        }
        // The restored lastNonce counts as seen, so a cloud save carrying it is closed rather than
        // offered.
        this.seenNonces.add(Integer.valueOf(this.lastNonce));
    }

    public void markPending() {
        this.pendingSave = true;
    }

    @Override // app.zenvadex.SnapshotSaver
    protected Task autoSave(boolean afterPending) {
        // Fails without an account; with nothing pending or autosave disabled it completes with
        // null and writes nothing.
        if (this.signedInAccount == null) {
            return Tasks.forException(new Exception("Not signed in"));
        }
        if (this.enabled && this.pendingSave) {
            this.pendingSave = false;
            // Recording lastNonce as seen makes resolveConflict close this save when it later
            // reads it back from the cloud.
            this.seenNonces.add(Integer.valueOf(this.lastNonce));
            return createSnapshot(this.currentSlot, afterPending);
        }
        return Tasks.forResult(null);
    }

    public void writeState(DataOutputStream dataOutputStream) throws IOException {
        // Field order must match readState for save versions 27 and above.
        dataOutputStream.writeInt(this.nonce);
        dataOutputStream.writeInt(this.lastNonce);
        dataOutputStream.writeBoolean(this.enabled);
        dataOutputStream.writeInt(this.conflictPolicy);
        dataOutputStream.writeBoolean(this.signedIn);
    }

    public void resetNonces() {
        // Fresh random nonces start a new identity; the remaining lines restore the default
        // settings.
        this.nonce = this.random.nextInt();
        this.lastNonce = this.random.nextInt();
        this.signedIn = true;
        this.enabled = true;
        this.conflictPolicy = 0;
    }

    @Override // app.zenvadex.SnapshotSaver
    Task keepSnapshot(Snapshot snapshot) {
        // Restores without the status toast.
        return restoreFromSnapshot(snapshot, false);
    }

    @Override // app.zenvadex.SnapshotSaver
    protected void showSavedGamesUi() {
        super.showSavedGamesUi();
        // Refreshes the Cloud Settings child of the Settings fragment only when both fragments
        // exist.
        Fragment settingsFragment = this.activity.getSupportFragmentManager().findFragmentByTag("Settings");
        if (settingsFragment != null) {
            Fragment cloudSettingsFragment = settingsFragment.getChildFragmentManager().findFragmentByTag("Cloud Settings");
            if (cloudSettingsFragment != null) {
                ((CloudSettingsFragment) cloudSettingsFragment).updateVisibility();
            }
        }
        // Unless disabled or policy is 2, a step is passed to chainTask that opens currentSlot and
        // hands the opened snapshot to resolveConflict, with open failures going to handleFailure.
        if (this.enabled && this.conflictPolicy != 2) {
            chainTask(task -> openSnapshot(this.currentSlot, false)
                    .addOnFailureListener(exception -> handleFailure(exception))
                    .onSuccessTask(opened -> resolveConflict((Snapshot) opened)));
        }
    }

    @Override // app.zenvadex.SnapshotSaver
    protected Task handleOpenResult(final String name, final boolean autoResolve, final SnapshotsClient.SnapshotOpenResult snapshotOpenResult) {
        // No conflict, or a conflict result with no conflict object, yields the opened snapshot
        // directly.
        if (!snapshotOpenResult.hasConflict()) {
            return Tasks.forResult((Snapshot) snapshotOpenResult.getData());
        }
        final SnapshotsClient.SnapshotConflict conflict = snapshotOpenResult.getConflict();
        if (conflict == null) {
            return Tasks.forResult((Snapshot) snapshotOpenResult.getData());
        }
        if (autoResolve) {
            // keep the most recently modified snapshot
            Snapshot snapshot = conflict.getSnapshot();
            Snapshot conflictingSnapshot = conflict.getConflictingSnapshot();
            // On equal timestamps the first snapshot is kept; resolving feeds the result back into
            // this method, so a result that again has a conflict goes through the same steps.
            if (snapshot.getMetadata().getLastModifiedTimestamp() < conflictingSnapshot.getMetadata().getLastModifiedTimestamp()) {
                snapshot = conflictingSnapshot;
            }
            return Games.getSnapshotsClient(this.activity, this.signedInAccount).resolveConflict(conflict.getConflictId(), snapshot)
                    .onSuccessTask(result -> handleOpenResult(name, autoResolve, (SnapshotsClient.SnapshotOpenResult) result));
        }
        // Otherwise the user picks a snapshot in MergeSnapshotsAction; a pick resolves the
        // conflict, a ConflictException falls back to the timestamp rule on the same result, and
        // any other failure is passed on.
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        this.activity.fragmentRouter.showDialog(new MergeSnapshotsAction(taskCompletionSource, conflict.getSnapshot(), conflict.getConflictingSnapshot()));
        return taskCompletionSource.getTask().continueWithTask(task -> {
            if (task.isSuccessful()) {
                return Games.getSnapshotsClient(this.activity, this.signedInAccount).resolveConflict(conflict.getConflictId(), (Snapshot) task.getResult())
                        .onSuccessTask(result -> handleOpenResult(name, autoResolve, (SnapshotsClient.SnapshotOpenResult) result));
            }
            if (task.getException() instanceof ConflictException) {
                return handleOpenResult(name, true, snapshotOpenResult);
            }
            return Tasks.forException(task.getException());
        });
    }

    @Override // app.zenvadex.SnapshotSaver
    protected Task createSnapshot(final String name, boolean afterPending) {
        if (this.signedInAccount == null) {
            return Tasks.forException(new Exception("Not signed in"));
        }
        // When chained, the save data, preview, stats and score are built only when the step runs,
        // so they reflect the state at that time.
        if (afterPending) {
            return chainTask(task -> writeNewSnapshot(name, buildSaveData(), SaveGames.createPreview(this.activity), SaveGames.describeStats(this.activity), SaveGames.getScore(this.activity)));
        }
        return writeNewSnapshot(name, buildSaveData(), SaveGames.createPreview(this.activity), SaveGames.describeStats(this.activity), SaveGames.getScore(this.activity));
    }

    public Task saveSnapshot(boolean afterPending) {
        Task saveTask;
        if (this.signedInAccount == null) {
            return Tasks.forException(new Exception("Not signed in"));
        }
        // Unlike createSnapshot, all values are captured now, so even a chained write stores the
        // state at call time.
        final byte[] saveData = buildSaveData();
        final Bitmap preview = SaveGames.createPreview(this.activity);
        final String description = SaveGames.describeStats(this.activity);
        final long score = SaveGames.getScore(this.activity);
        // Nothing is written when autosave is off or the game has no stats; the task then
        // completes with null.
        if (this.enabled && !SaveGames.hasNoStats(this.activity)) {
            if (afterPending) {
                saveTask = chainTask(task -> writeAutosaveSlot(saveData, preview, description, score));
            } else {
                saveTask = writeAutosaveSlot(saveData, preview, description, score);
            }
            return saveTask;
        }
        return Tasks.forResult(null);
    }

    public void saveNow() {
        // Manual save through chainTask into one of the rotating slots.
        saveSnapshot(true);
    }

    public void syncNow() {
        // Uploads currentSlot through chainTask if a save is pending.
        autoSave(true);
    }

    private Task writeAutosaveSlot(final byte[] data, final Bitmap preview, final String description, final long score) {
        return loadSnapshotTimes().onSuccessTask(result -> {
            HashMap map = (HashMap) result;
            // the first empty slot of 3 to 5, else the oldest one
            int slot = 3;
            for (int candidate = 4; candidate <= 5; candidate++) {
                StringBuilder slotKeyBuilder = new StringBuilder().append(this.autosavePrefix);
                slotKeyBuilder.append(slot);
                String slotKey = slotKeyBuilder.toString();
                StringBuilder candidateKeyBuilder = new StringBuilder().append(this.autosavePrefix);
                candidateKeyBuilder.append(candidate);
                String candidateKey = candidateKeyBuilder.toString();
                if (map.get(slotKey) != null && (map.get(candidateKey) == null
                        || ((Long) map.get(slotKey)).longValue() > ((Long) map.get(candidateKey)).longValue())) {
                    slot = candidate;
                }
            }
            final String slotNumber = String.valueOf(slot);
            StringBuilder nameBuilder = new StringBuilder().append(this.autosavePrefix);
            nameBuilder.append(slotNumber);
            // The toast names the slot only after the write succeeds.
            return writeNewSnapshot(nameBuilder.toString(), data, preview, description, score).addOnSuccessListener(metadata -> {
                StringBuilder toastNameBuilder = new StringBuilder().append(this.autosavePrefix);
                toastNameBuilder.append(slotNumber);
                showSaveToast(toastNameBuilder.toString());
            });
        });
    }

    Task restoreAfterBackup(final Snapshot snapshot) {
        // continueWithTask closes the snapshot whether or not the backup succeeded.
        return backupToSlotTwo(snapshot).continueWithTask(task -> closeSnapshot(snapshot));
    }

    Task backupToSlotTwo(Snapshot snapshot) {
        // Copies the snapshot into Autosave_2 unless autosave is off or it already is that slot;
        // otherwise completes with its metadata.
        if (this.enabled && !snapshot.getMetadata().getUniqueName().equals(this.slot2Name)) {
            return replaceSnapshot(this.slot2Name, snapshot).addOnSuccessListener(metadata -> showSaveToast(this.slot2Name));
        }
        return Tasks.forResult(snapshot.getMetadata());
    }

    public void rotateNonce(boolean newGame) {
        // A new game gets a nonce that differs from the previous one, is marked pending, and
        // forgets all seen save nonces.
        if (newGame) {
            int previous = this.nonce;
            int next = this.random.nextInt();
            this.nonce = next;
            if (next == previous) {
                // Adding 1 to an equal value always yields a different one, even when it wraps
                // from Integer.MAX_VALUE to Integer.MIN_VALUE.
                this.nonce = next + 1;
            }
            this.pendingSave = true;
            this.seenNonces.clear();
            return;
        }
        // Outside a new game only a pending save gets a new, different save nonce.
        if (this.pendingSave) {
            int previousLast = this.lastNonce;
            int nextLast = this.random.nextInt();
            this.lastNonce = nextLast;
            if (nextLast == previousLast) {
                this.lastNonce = nextLast + 1;
            }
        }
    }

    /**
     * Reads the same layout buildSaveData writes. The snapshot is closed on every path; in the
     * backup branch restoreAfterBackup also closes the live slot's snapshot it opens.
     */
    Task restoreFromSnapshot(final Snapshot snapshot, final boolean showToast) {
        try {
            byte[] contents = snapshot.getSnapshotContents().readFully();
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(contents));
            // An unreadable header leaves the local game untouched; only a message is shown before
            // closing.
            if (dataInputStream.readInt() > 0) {
                this.activity.showScreenWithMode(Command.DIALOG_TEXT, R.string.message_snapshot_too_large);
            } else {
                // Taking the cloud nonces makes this device continue that game's nonce sequence.
                this.nonce = dataInputStream.readInt();
                this.lastNonce = dataInputStream.readInt();
                SaveGames.restoreGame(this.activity, dataInputStream);
                this.activity.showScreen(Command.REMOVE_DIALOGS);
                this.activity.saveManager.markChanged();
                // A save loaded from a slot other than currentSlot, such as a manual slot, becomes
                // a new game; with autosave on, the live slot is backed up to Autosave_2 and
                // autoSave uploads the restored state, which rotateNonce(true) marked pending.
                if (!snapshot.getMetadata().getUniqueName().equals(this.currentSlot)) {
                    rotateNonce(true);
                    if (this.enabled) {
                        // Closed here because this branch returns before the final close.
                        closeSnapshot(snapshot);
                        return openSnapshot(this.currentSlot, false)
                                .onSuccessTask(opened -> restoreAfterBackup((Snapshot) opened))
                                .continueWithTask(task -> autoSave(false));
                    }
                } else {
                    // Loaded from the live slot itself, so local and cloud already match and
                    // nothing needs uploading.
                    this.pendingSave = false;
                }
                if (showToast) {
                    this.activity.showScreenWithMode(Command.SHOW_TOAST, R.string.status_resolve_any_option);
                }
            }
        } catch (Exception e) {
            // A failed read or restore shows the corrupted message and still falls through to
            // close the snapshot.
            this.activity.fragmentRouter.sendAction(Command.DIALOG_TEXT, R.string.message_snapshot_corrupted);
        }
        return closeSnapshot(snapshot);
    }
}
