/*
 * Base for cloud saving through the Play Games snapshots API: it handles sign-in and opens, lists,
 * writes and replaces snapshots, leaving conflict handling, saving and keeping a snapshot to
 * subclasses. chainTask serializes snapshot work by appending each step to pendingTask, so one
 * operation starts only after the previous one ends. Sign-in state lives in signedInAccount plus
 * the signedIn and wasConnected flags. Two activity-result launchers, registered in the
 * constructor, receive the sign-in result and the picker's choice. Scope and auth errors from
 * opens and saves can sign out and restart sign-in.
 */
package app.zenvadex;

import com.google.android.gms.auth.api.Auth;

import com.google.android.gms.common.GoogleApiAvailability;

import androidx.activity.result.contract.ActivityResultContracts;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResult;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import app.solitaire.ui.Command;
import app.solitaire.ui.ScreenFragment;

import com.google.android.gms.common.api.ApiException;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import com.google.android.gms.games.Games;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.SnapshotsClient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;

import java.util.HashMap;

public abstract class SnapshotSaver {

    protected MainActivity activity;

    /**
     * signedIn as it was when startSignIn began. The sign-in callback compares the new signedIn
     * with it to decide whether to mark the save data changed.
     */
    private boolean wasConnected;

    /**
     * Starts true, so the first auth failure seen by handleSignInError may still trigger an
     * interactive sign-in. A cancel or sign-out sets it false, which stops unforced prompts.
     */
    protected boolean signedIn = true;

    /**
     * Account used for every snapshot and games client. It is null when signed out, and saveGame
     * then does nothing.
     */
    protected GoogleSignInAccount signedInAccount;

    /**
     * Requests the games and app-folder scopes. handleScopeError may swap it for a games-only set,
     * which also changes the scope checks in needsSignIn and resume.
     */
    private GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Games.SCOPE_GAMES, Drive.SCOPE_APPFOLDER).build();

    /**
     * Tail of the operation chain. It starts as an already completed task so the first chained
     * step runs at once.
     */
    private Task pendingTask;

    /**
     * Receives every successful open result from openSnapshot, conflicts included, and must
     * produce the task that openSnapshot returns.
     */
    protected abstract Task handleOpenResult(String fileName, boolean createIfMissing, SnapshotsClient.SnapshotOpenResult saveGame);

    /**
     * Called by saveGame with false before the picker is opened.
     */
    protected abstract Task autoSave(boolean afterPending);

    /**
     * loadSnapshot passes it each snapshot it opens successfully.
     */
    abstract Task keepSnapshot(Snapshot snapshot);

    /**
     * Called with the lowest free Save_N name when the user asks for a new slot in the picker.
     */
    protected abstract Task createSnapshot(String snapshotName, boolean b);

    private void prepareSave() {
    }

    /**
     * The launchers are registered here because the activity-result API requires registration
     * before the activity is started, so this object must be built early in the activity's life.
     */
    public SnapshotSaver(MainActivity activity) {
        this.activity = activity;
        pendingTask = Tasks.forResult(null);

        registerSignInLauncher();
        registerSnapshotLauncher();
    }

    private void handleAuthError(Exception e) {
        // Acts only on ApiException status 4 with an account that still holds the scopes: the
        // account is dropped, and sign-out is followed by a fresh sign-in.
        if (e instanceof ApiException && ((ApiException) e).getStatusCode() == 4) {
            if ((signedInAccount != null) && (com.google.android.gms.auth.api.signin.GoogleSignIn.hasPermissions(signedInAccount, signInOptions.getScopeArray()))) {
                signedInAccount = null;
                signOut().addOnCompleteListener(task -> startSignIn());
            }
        }
    }

    private ActivityResultLauncher signInLauncher;
    private ActivityResultLauncher snapshotLauncher;

    private void registerSignInLauncher() {
        signInLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), resultObject -> {
            ActivityResult result = (ActivityResult) resultObject;
            // On RESULT_OK with no data, the callback returns before the change check below.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data == null) {
                    return;
                }
                GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (signInResult != null) {
                    if (signInResult.isSuccess()) {
                        signedInAccount = signInResult.getSignInAccount();
                        // A failed sign-in leaves signedIn false, as startSignIn set it.
                        signedIn = true;
                    } else {
                        activity.showScreenWithMode(Command.SHOW_TOAST, R.string.sign_in_problem);
                    }
                }
            }

            if (result.getResultCode() == Activity.RESULT_CANCELED) signedIn = false;

            // Example: wasConnected is true and the user cancels, so signedIn becomes false and
            // the save data is marked changed. A successful sign-in from the same start leaves
            // both true and marks nothing.
            if (signedIn != wasConnected) {
                activity.saveManager.setChanged(true);
            }
        });
    }


    private void registerSnapshotLauncher() {
        snapshotLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), resultObject -> {
            ActivityResult result = (ActivityResult) resultObject;
            // The connecting screen shown by saveGame is removed for any picker outcome, including
            // cancel.
            activity.showScreen(Command.REMOVE_CONNECTING);

            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data == null) {
                    return;
                }
                if (data.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA")) {
                    // Load a snapshot.
                    SnapshotMetadata snapshotMetadata = data.getParcelableExtra("com.google.android.gms.games.SNAPSHOT_METADATA");
                    String snapshotName = snapshotMetadata.getUniqueName();
                    loadSnapshot(snapshotName);
                } else if (data.hasExtra("com.google.android.gms.games.SNAPSHOT_NEW")) {
                    // Create a new snapshot named with a unique string
                    chainTask(task -> {
                        return loadSnapshotNames().onSuccessTask(snapshotNames -> {
                            // Picks the lowest free number: with Save_1 and Save_2 taken the new
                            // slot is Save_3, and with only Save_2 taken it is Save_1.
                            int i = 1;
                            while (com.google.android.gms.common.util.ArrayUtils.contains((String[]) snapshotNames, "Save_" + i)) {
                                i++;
                            }
                            String suggestedName = "Save_" + i;
                            return createSnapshot(suggestedName, false);
                        });
                    });
                }
            }

        });
    }

    private void handleScopeError(Exception e) {
        // The error is recognized only by its exact message. If the options still include the
        // app-folder scope, they are rebuilt without it and sign-in restarts. That rebuild happens
        // at most once per instance, while the toast shows every time.
        if (e.getMessage() != null && e.getMessage().equals("Must include Drive.SCOPE_APPFOLDER to use snapshots!")) {

            activity.fragmentRouter.sendAction(Command.SHOW_TOAST, R.string.drive_scope_error_save);
            if (signInOptions.getScopes().contains(Drive.SCOPE_APPFOLDER)) {
                signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Games.SCOPE_GAMES).build();
                signOut().addOnCompleteListener(task -> startSignIn());
            }
        }
    }

    /**
     * continueWithTask runs the continuation after the previous step whether it succeeded or
     * failed, so one failure does not stop later steps. The continuation receives that previous
     * task.
     */
    protected Task chainTask(Continuation continuation) {
        Task newTask = pendingTask.continueWithTask(continuation);
        pendingTask = newTask;
        return newTask;
    }

    protected Task closeSnapshot(Snapshot snapshot) {
        SnapshotsClient snapshotsClient = Games.getSnapshotsClient(activity, signedInAccount);
        // Discards unsaved changes and closes the snapshot, then yields its metadata on success.
        return snapshotsClient.discardAndClose(snapshot).onSuccessTask(status -> {
            return Tasks.forResult(snapshot.getMetadata());
        });
    }

    protected Task replaceSnapshot(String snapshotName, Snapshot oldSnapshot) {
        byte[] data;
        try {
            // Failing to read the old contents gives a failed task instead of a thrown exception.
            data = oldSnapshot.getSnapshotContents().readFully();
        } catch (Exception e) {
            return Tasks.forException(e);
        }

        String description = oldSnapshot.getMetadata().getDescription();
        if (description == null) {
            description = "";
        }
        // Drops the first line, which commitSnapshot filled with the old unique name. For example,
        // "Save_2\nWins 5" becomes "Wins 5", and commitSnapshot later prefixes the new name.
        if (description.contains("\n")) {
            description = description.substring(description.indexOf("\n") + 1);
        }

        Uri coverUri = oldSnapshot.getMetadata().getCoverImageUri();
        long playedTime = oldSnapshot.getMetadata().getPlayedTime();

        String finalDescription = description;
        // continueWithTask lets a failed cover load still go ahead with the copy, just without a
        // cover.
        return loadCoverImage(coverUri).continueWithTask(task -> {
            return openSnapshot(snapshotName, true)
                    .onSuccessTask(snapshot -> {
                        // The cover is null unless task.isSuccessful() holds.
                        return commitSnapshot((Snapshot) snapshot, data, task.isSuccessful() ? ((Bitmap) task.getResult()) : null, finalDescription, playedTime);
                    });
        });
    }

    public boolean isPlayServicesAvailable() {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        // 0 means the services are available
        if (result == 0) {
            return true;
        }
        // 9 is never treated as resolvable
        if (result == 9) {
            return false;
        }
        return GoogleApiAvailability.getInstance().isUserResolvableError(result);
    }

    public void startSignIn() {
        // Remembers the old state and clears signedIn, which stays false unless the launcher
        // callback reports success. Failures to get services ready or to launch the intent only
        // show a toast.
        wasConnected = signedIn;
        signedIn = false;
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity).addOnSuccessListener(task -> {
            com.google.android.gms.auth.api.signin.GoogleSignInClient signInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(activity, signInOptions);
            Intent signInIntent = signInClient.getSignInIntent();
            try {
                signInLauncher.launch(signInIntent);
            } catch (Exception e) {
                activity.showScreenWithMode(Command.SHOW_TOAST, R.string.sign_in_problem);
            }
        }).addOnFailureListener(e -> {
            activity.showScreenWithMode(Command.SHOW_TOAST, R.string.sign_in_problem);
        });
    }

    public boolean isSignedIn() {
        return !needsSignIn();
    }

    private ImageManager.OnImageLoadedListener coverListener;

    protected Task loadCoverImage(Uri snapshotCoverImageUri) {
        TaskCompletionSource imageTask = new TaskCompletionSource();

        ImageManager mgr = ImageManager.create(activity);
        // ImageManager holds its listener weakly; this field keeps it until the callback comes.
        coverListener = (uri, drawable, isRequestedDrawable) -> {
            Bitmap coverImage = null;
            if (drawable instanceof BitmapDrawable) {
                coverImage = ((BitmapDrawable) drawable).getBitmap();
            }

            // Draw non-bitmap drawables into a new bitmap
            if ((coverImage == null) && (drawable != null)) {
                // A drawable whose intrinsic width or height is 0 or less is drawn at the screen's
                // width or height for that side instead.
                coverImage = Bitmap.createBitmap(drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : ScreenFragment.screenWidth,
                        drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : ScreenFragment.screenHeight,
                        Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(coverImage);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
            // trySetResult, so a repeated callback cannot throw. A null drawable gives a null
            // cover.
            imageTask.trySetResult(coverImage);
        };
        mgr.loadImage(coverListener, snapshotCoverImageUri);

        return imageTask.getTask();
    }

    public void loadSnapshot(String snapshotName) {
        // Queued on the chain; keepSnapshot runs only if the open succeeds.
        chainTask(task -> {
            return openSnapshot(snapshotName, false)
                    .onSuccessTask(openedSnapshot -> keepSnapshot((Snapshot) openedSnapshot));
        });
    }

    public void resume() {
        GoogleSignInAccount signedInAccount = com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(activity);
        // A last account that already has the scopes is used as is. Otherwise a silent sign-in is
        // tried, and its failure goes to handleFailure. That restarts interactive sign-in only for
        // ApiException status 4 while signedIn is true.
        if (com.google.android.gms.auth.api.signin.GoogleSignIn.hasPermissions(signedInAccount, signInOptions.getScopeArray())) {
            this.signedInAccount = signedInAccount;
            showSavedGamesUi();
        } else {
            com.google.android.gms.auth.api.signin.GoogleSignInClient signInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(activity, signInOptions);
            Task task = signInClient.silentSignIn();
            task.addOnCompleteListener(activity, task1 -> {
                if (task1.isSuccessful()) {
                    this.signedInAccount = (GoogleSignInAccount) task1.getResult();
                    showSavedGamesUi();
                } else {
                    Exception error = task1.getException();
                    handleFailure(error);
                }
            });
        }
    }

    protected void showSavedGamesUi() {
        // Points Play Games popups at the activity's content view.
        Games.getGamesClient(activity, signedInAccount).setViewForPopups(activity.findViewById(android.R.id.content));
    }

    protected Task openSnapshot(String snapshotName, boolean createIfNotFound) {
        SnapshotsClient snapshotsClient = Games.getSnapshotsClient(activity, signedInAccount);

        if (!createIfNotFound) {
            // Opening an existing snapshot resets the merge dialog counter, so its manual button
            // stays hidden for the next four dialogs.
            MergeSnapshotsAction.resetShowCount();
        }

        // -1: conflicts are passed on to handleOpenResult
        return snapshotsClient.open(snapshotName, createIfNotFound, -1)
                .addOnFailureListener(e -> {
                    // Both handlers run on any open failure, and each acts only on its own kind of
                    // error.
                    handleScopeError(e);
                    handleAuthError(e);
                })
                .onSuccessTask(result -> handleOpenResult(snapshotName, createIfNotFound, (SnapshotsClient.SnapshotOpenResult) result))
                .addOnSuccessListener(snapshot -> {
                });
    }


    protected void handleFailure(Exception e) {
        handleSignInError(e, false);
    }

    protected void handleSignInError(Exception e, boolean force) {
        if (e instanceof ApiException && ((ApiException) e).getStatusCode() == 4) {
            // force lets saveGame restart sign-in even after a cancel has set signedIn to false.
            if (signedIn || force) {
                startSignIn();
            }
        }
    }

    public boolean needsSignIn() {
        // True when no account is held or the account fails the check against signInOptions.getScopeArray().
        return ((signedInAccount == null) || (!com.google.android.gms.auth.api.signin.GoogleSignIn.hasPermissions(signedInAccount, signInOptions.getScopeArray())));
    }

    public Task signOut() {
        com.google.android.gms.auth.api.signin.GoogleSignInClient signInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(activity, signInOptions);
        // Local state is cleared at once, before the returned sign-out task finishes.
        signedInAccount = null;
        signedIn = false;
        return signInClient.signOut();
    }

    protected Task loadSnapshotNames() {
        SnapshotsClient snapshotsClient = Games.getSnapshotsClient(activity, signedInAccount);

        return snapshotsClient.load(true)
                .addOnFailureListener(e -> {
                })
                .continueWith(task -> {
                    // A failed load yields a successful task with a null result rather than a
                    // failed task.
                    if (!task.isSuccessful()) {
                        return null;
                    }

                    SnapshotMetadataBuffer snapshotMetadataBuffer = (SnapshotMetadataBuffer) ((AnnotatedData) task.getResult()).get();

                    String[] snapshotNames;
                    if ((snapshotMetadataBuffer == null) || (snapshotMetadataBuffer.getCount() == 0)) {
                        snapshotNames = new String[0];
                    } else {
                        snapshotNames = new String[snapshotMetadataBuffer.getCount()];
                        for (int i = 0; i < snapshotNames.length; ++i) {
                            SnapshotMetadata metadata = snapshotMetadataBuffer.get(i);
                            snapshotNames[i] = metadata.getUniqueName();
                        }
                    }

                    // Names are copied out before the buffer is released, since the metadata
                    // objects come from that buffer.
                    if (snapshotMetadataBuffer != null) {
                        snapshotMetadataBuffer.release();
                    }
                    return snapshotNames;
                });
    }


    protected Task loadSnapshotTimes() {
        SnapshotsClient snapshotsClient = Games.getSnapshotsClient(activity, signedInAccount);

        return snapshotsClient.load(true)
                .addOnFailureListener(e -> {
                })
                .continueWith(task -> {
                    if (!task.isSuccessful()) {
                        return null;
                    }

                    SnapshotMetadataBuffer snapshotMetadataBuffer = (SnapshotMetadataBuffer) ((AnnotatedData) task.getResult()).get();

                    HashMap<String, Long> snapshotTimes = new HashMap<>();
                    if (snapshotMetadataBuffer != null) {
                        for (SnapshotMetadata metadata : snapshotMetadataBuffer) {
                            // Maps each unique name to its last-modified timestamp; a repeated
                            // name keeps the last one read.
                            snapshotTimes.put(metadata.getUniqueName(), metadata.getLastModifiedTimestamp());
                        }
                    }

                    if (snapshotMetadataBuffer != null) {
                        snapshotMetadataBuffer.release();
                    }
                    return snapshotTimes;
                });
    }


    public void saveGame() {
        // Without an account nothing happens, not even the connecting screen.
        if (signedInAccount == null) return;
        activity.showScreen(Command.CONNECTING);
        SnapshotsClient snapshotsClient = Games.getSnapshotsClient(activity, signedInAccount);
        Task result = chainTask(task -> {
            return autoSave(false)
                    .continueWithTask(task1 -> {
                        String fileName = activity.getString(R.string.save_game);
                        return snapshotsClient.getSelectSnapshotIntent(fileName, true, true, -1);
                    });
        });

        prepareSave();

        // On success the picker opens and its choice comes back to snapshotLauncher. On failure
        // the connecting screen is removed and a forced sign-in may start.
        result.addOnSuccessListener(intent -> {
                    snapshotLauncher.launch((Intent) intent);
                })
                .addOnFailureListener(e -> {
                    activity.showScreen(Command.REMOVE_CONNECTING);
                    handleSignInError(e, true);
                    handleScopeError(e);
                });
    }

    protected Task commitSnapshot(Snapshot snapshot, byte[] bytes, Bitmap bitmap, String description, long time) {
        String id_description = snapshot.getMetadata().getUniqueName();
        // The stored description is the unique name, a newline, then the text, such as Save_3
        // followed by Wins 5. replaceSnapshot strips that first line when copying.
        id_description = id_description + "\n" + description;
        Snapshot snapshotToWrite = snapshot;
        snapshotToWrite.getSnapshotContents().writeBytes(bytes);

        SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder().setCoverImage(bitmap).setDescription(id_description).setPlayedTimeMillis(time);
        SnapshotMetadataChange changeWithImage = builder.build();

        SnapshotsClient snapshotsClient = Games.getSnapshotsClient(activity, signedInAccount);
        // commitAndClose writes the contents and the metadata change, then closes the snapshot.
        return snapshotsClient.commitAndClose(snapshot, changeWithImage);
    }

    protected Task writeNewSnapshot(String name, byte[] bytes, Bitmap bitmap, String description, long time) {
        // If the open failed, task.getResult() throws inside the continuation, so the returned
        // task fails with that error.
        return openSnapshot(name, true).continueWithTask((task) -> {
            return commitSnapshot((Snapshot) task.getResult(), bytes, bitmap, description, time);
        }).addOnFailureListener((e) -> {
            /* ignore */
        }).addOnSuccessListener((snapshot) -> {
            /* ignore */
        });
    }

}
