package app.zenvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import app.game.GameStatistics;
import app.game.SaveGames;
import app.solitaire.ui.Command;

import com.cyvanor.solitaire.AppDriver;
import com.cyvanor.solitaire.R;
import com.cyvanor.solitaire.utils.MessageFragment;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Cloud saves from the app's start, with the Play Games and Sign-In stand-ins answering and the snapshots they keep
 * written by the app itself. Google Play services and the Play Store are installed on the emulated device (signed
 * with the certificate play-services-basement trusts), as on a phone; the test also answers Play services' image
 * loads, which is how ImageManager reads a snapshot's cover.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CloudSavesTest {
    private AppDriver app;
    private ZenvaDexManager cloud;

    @Before
    public void installPlayServices() throws Exception {
        // These reflective lookups name classes and members of the bundled Play services library
        // exactly. If any of them is absent, setup throws before any test runs.
        Field certs = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        certs.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        bytes.setAccessible(true);
        // The signature comes from element 0 of that static array, and both packages below carry
        // it.
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certs.get(null))[0]));
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // The installed version equals the one the client library was built against, so the
            // availability check finds it recent enough.
            info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[] {google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            // The package must be enabled as well as present, or the availability check reports
            // Play services as disabled rather than available.
            info.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Play services reads the image file; decoding its descriptor needs java.io opened to Robolectric,
                // which this JVM does not do, so the answer here is "could not load" (no descriptor). The time
                // Play services takes is stood for by a garbage collection.
                System.gc();
                ((ResultReceiver) intent.getParcelableExtra("com.google.android.gms.extras.resultReceiver")).send(0, new Bundle());
            }
        }, new IntentFilter("com.google.android.gms.common.images.LOAD_IMAGE"));
        // This runs in setup and teardown alike, so each test starts signed in even if the one
        // before signed out.
        signedInOnTheDevice();
    }

    /** The user has signed in to this game on the device before (the stand-in's account is process-wide, so reset). */
    private static void signedInOnTheDevice() {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Games.SCOPE_GAMES, com.google.android.gms.drive.Drive.SCOPE_APPFOLDER).build();
        // Both the games scope and the Drive app-folder scope are requested here. The scope-error
        // test relies on this account holding the app folder until it signs in with games only.
        Auth.GoogleSignInApi.getSignInResultFromIntent(GoogleSignIn.getClient(new Activity(), options).getSignInIntent());
    }

    @After
    public void close() {
        if (app != null) app.close();
        signedInOnTheDevice();
    }

    private void start() {
        if (app != null) app.close();
        app = new AppDriver();
        // Only a dialog with an OK button is dismissed. Conflict dialogs
        // (first_stats/second_stats) stay open for the test to answer.
        if (app.topDialog() != null && app.topDialog().findViewById(R.id.buttonOkText) != null) app.click("buttonOkText");
        cloud = app.activity.cloudSaveManager;
    }

    private void newGame() {
        app.activity.showScreen(Command.NEW_GAME);
        app.waitMs(300);
    }

    /** A local save (SaveManager.save), which uploads to the live slot when progress is pending. */
    private void save() {
        app.activity.saveManager.save();
        app.waitMs(300);
    }

    private File snapshot(String name, String suffix) {
        return new File(app.activity.getFilesDir(), "snapshots/" + name + suffix);
    }

    /** The game nonce and save nonce in a stored snapshot's payload (after its header). */
    private int[] nonces(String name) throws Exception {
        DataInputStream in = new DataInputStream(new FileInputStream(snapshot(name, ".data")));
        // The first int is the header. The one-save-behind test overwrites it with 1, and the next
        // two ints are the game and save nonces.
        int[] n = {in.readInt(), in.readInt(), in.readInt()};
        in.close();
        return new int[] {n[1], n[2]};
    }

    private int lastNonce() throws Exception {
        Field f = ZenvaDexManager.class.getDeclaredField("lastNonce");
        f.setAccessible(true);
        return f.getInt(cloud);
    }

    private String toast() {
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    private int gamesPlayed() {
        return GameStatistics.getActiveStats(app.activity).gamesPlayed;
    }

    private SnapshotsClient games() {
        return Games.getSnapshotsClient(app.activity, GoogleSignIn.getLastSignedInAccount(app.activity));
    }

    private <T> T await(Task<T> task) {
        // Task.getResult throws if the task has not completed, so the main looper is run first.
        app.waitMs(50);
        return task.getResult();
    }

    /** What the picker screen returns when the user taps a listed save. */
    private Intent picked(String name) {
        // load(true) forces a fresh listing, so snapshots committed moments ago are included.
        for (SnapshotMetadata m : await(games().load(true)).get()) {
            if (m.getUniqueName().equals(name)) return new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, m);
        }
        throw new AssertionError(name);
    }

    /** The most recently started activity (the screen the app opened last). */
    private Intent nextStarted() {
        // Each call removes the intent it returns. A second call yields an earlier start, or null
        // once none are left.
        return shadowOf(app.activity).getNextStartedActivity();
    }

    /** The activity returns from another screen (sign-in, picker) with its result. */
    private void returnWith(Intent request, int resultCode, Intent data) {
        // The result arrives between pause and resume, as on a device, so code that runs on resume
        // sees it.
        app.controller.pause();
        shadowOf(app.activity).receiveResult(request, resultCode, data);
        app.controller.resume();
        app.waitMs(500);
    }

    private void showSettings() {
        app.activity.showScreen(Command.SETTINGS);
        app.waitMs(300);
    }

    private int visibility(int id) {
        return app.activity.findViewById(id).getVisibility();
    }

    @Test
    public void settingsCloudSectionSignsInAndOutAndStoresItsChoices() {
        start();
        showSettings();
        assertEquals(View.VISIBLE, visibility(R.id.drive_header));
        assertEquals(View.VISIBLE, visibility(R.id.cloud_sign_out));
        assertEquals(View.GONE, visibility(R.id.cloud_sign_in));
        app.click("cloud_sign_out");
        assertFalse(cloud.isSignedIn());
        assertEquals(View.VISIBLE, visibility(R.id.cloud_sign_in));
        assertEquals(View.GONE, visibility(R.id.cloud_save_now));

        app.click("cloud_sign_in");
        Intent signIn = nextStarted();
        returnWith(signIn, Activity.RESULT_OK, signIn);
        assertTrue(cloud.isSignedIn());
        assertEquals(View.VISIBLE, visibility(R.id.cloud_save_now));

        ((Spinner) app.activity.findViewById(R.id.cloud_backup_option)).setSelection(1);
        app.waitMs(100);
        assertFalse(cloud.enabled);
        // Turning backup off hides the slot option's whole row, not just the spinner.
        assertEquals(View.GONE, ((View) app.activity.findViewById(R.id.save_slot_option).getParent()).getVisibility());
        ((Spinner) app.activity.findViewById(R.id.cloud_backup_option)).setSelection(0);
        ((Spinner) app.activity.findViewById(R.id.save_slot_option)).setSelection(2);
        app.waitMs(100);
        save();

        start();
        assertTrue(cloud.enabled);
        assertEquals(2, cloud.conflictPolicy);
    }

    @Test
    public void signInErrorPathsRunAsTheCodeSays() {
        start();
        assertTrue("signed in silently on resume", cloud.isSignedIn());
        cloud.signOut();
        // setChanged(true) makes save() write locally without marking cloud progress pending,
        // unlike markChanged(). No upload happens.
        app.activity.saveManager.setChanged(true);
        save();
        // Signed out by the user: the silent sign-in fails with SIGN_IN_REQUIRED and nothing more happens.
        start();
        assertFalse(cloud.isSignedIn());
        assertNull(nextStarted());
        // A fresh state (signedIn starts true): the same failure starts the interactive sign-in.
        cloud.resetNonces();
        app.controller.pause().resume();
        app.waitMs(100);
        Intent signIn = nextStarted();
        assertNotNull(signIn);
        returnWith(signIn, Activity.RESULT_CANCELED, null);
        assertFalse(cloud.signedIn);

        // The user signs in but does not allow Drive: snapshots need the app folder, so the app says so, drops
        // that scope and signs in again.
        cloud.startSignIn();
        app.waitMs(100);
        GoogleSignInOptions gamesOnly = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Games.SCOPE_GAMES).build();
        // The returned options lack the app-folder scope, which stands for the user declining
        // Drive access.
        returnWith(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("com.google.android.gms.auth.SIGN_IN_OPTIONS", gamesOnly));
        cloud.saveGame();
        app.waitMs(300);
        assertEquals(app.activity.getString(R.string.drive_scope_error_save), toast());
        // (the latest started activity: the sign-in asked again after the failure)
        GoogleSignInOptions asked = nextStarted().getParcelableExtra("com.google.android.gms.auth.SIGN_IN_OPTIONS");
        assertFalse(asked.getScopes().contains(com.google.android.gms.drive.Drive.SCOPE_APPFOLDER));
    }

    @Test
    public void uploadsTheLiveSlotAfterEachLocalSave() throws Exception {
        start();
        newGame();
        save();
        int[] first = nonces("Autosave_1");
        SnapshotMetadata meta = ((Snapshot) await(games().open("Autosave_1", false, -1)).getData()).getMetadata();
        assertEquals("Autosave_1\n" + SaveGames.describeStats(app.activity), meta.getDescription());
        assertTrue(snapshot("Autosave_1", ".png").length() > 0);
        // a move (progress pending) and the next save upload a new save nonce in the same game
        app.activity.saveManager.markChanged();
        save();
        int[] second = nonces("Autosave_1");
        assertEquals(first[0], second[0]);
        assertNotEquals(first[1], second[1]);
        // nothing pending: nothing uploaded
        long modified = snapshot("Autosave_1", ".meta").lastModified();
        app.activity.saveManager.setChanged(true);
        save();
        assertEquals(second[1], nonces("Autosave_1")[1]);
        assertEquals(modified, snapshot("Autosave_1", ".meta").lastModified());
    }

    /** Run 1 saves to the cloud; then a device of the same game that is one save behind starts with each policy. */
    @Test
    public void unseenProgressOfTheSameGameFollowsThePolicy() throws Exception {
        start();
        newGame();
        save();
        // Each copy is saved with its own policy and without an upload. After the marked save
        // below, every copy is exactly one save behind the cloud.
        byte[][] behind = new byte[3][];
        for (int policy = 0; policy < 3; policy++) {
            cloud.conflictPolicy = policy;
            app.activity.saveManager.setChanged(true);
            save();
            behind[policy] = Files.readAllBytes(app.activity.getFileStreamPath("s.dat").toPath());
        }
        app.activity.saveManager.markChanged();
        save();
        int[] cloudNonces = nonces("Autosave_1");
        for (int policy = 0; policy < 3; policy++) {
            app.close();
            app = null;
            // The copy is written through the application context because the app is closed. app
            // is nulled so start() does not close it twice.
            Files.write(RuntimeEnvironment.getApplication().getFileStreamPath("s.dat").toPath(), behind[policy]);
            ShadowToast.reset();
            start();
            // Policy 0 asks the user, policy 1 takes the cloud save and says so, and policy 2
            // keeps the local save.
            if (policy == 0) {
                assertTrue(app.topDialog() != null);
                app.click("first_stats");
            }
            if (policy == 2) {
                assertNull(app.topDialog());
                assertNotEquals(cloudNonces[1], lastNonce());
            } else {
                assertEquals(cloudNonces[1], lastNonce());
            }
            assertEquals(policy == 1 ? app.activity.getString(R.string.status_resolve_any_option) : null, toast());
        }
    }

    @Test
    public void aCloudSaveOfAnotherGameAsksAndAppliesTheChoice() throws Exception {
        start();
        newGame();
        save();
        int[] cloudSave = nonces("Autosave_1");
        String description = ((Snapshot) await(games().open("Autosave_1", false, -1)).getData()).getMetadata().getDescription();
        // The cloud keeps the same save across both passes: first it is kept (keepCloud 1), then
        // declined (0).
        for (int keepCloud = 1; keepCloud >= 0; keepCloud--) {
            // a new device (no local save) of the same account
            app.close();
            app = null;
            // With no s.dat the device behaves as new, so the cloud save counts as another game's.
            RuntimeEnvironment.getApplication().getFileStreamPath("s.dat").delete();
            start();
            assertEquals(description, ((TextView) app.topDialog().findViewById(R.id.first_stats)).getText().toString());
            assertEquals(app.activity.getString(R.string.new_game), ((TextView) app.topDialog().findViewById(R.id.second_stats)).getText().toString());
            app.click(keepCloud == 1 ? "first_stats" : "second_stats");
            app.waitMs(300);
            if (keepCloud == 1) {
                assertEquals(1, gamesPlayed());
                assertEquals(cloudSave[1], lastNonce());
            } else {
                // the cloud save is kept in slot 2 and the next local save takes the live slot
                assertEquals(cloudSave[1], nonces("Autosave_2")[1]);
                save();
                // Declining starts a new game, so the next save writes a different game nonce into
                // the live slot.
                assertNotEquals(cloudSave[0], nonces("Autosave_1")[0]);
            }
        }
    }

    /** Another device commits five times on a version this app has since replaced. */
    private void conflictFromAnotherDevice() {
        // All five are opened before this app's save and committed after it. Each is therefore
        // based on a version that has been replaced, which is what makes the conflict.
        Snapshot[] other = new Snapshot[5];
        for (int i = 0; i < 5; i++) other[i] = (Snapshot) await(games().open("Autosave_1", false, -1)).getData();
        app.activity.saveManager.markChanged();
        save();
        for (int i = 0; i < 5; i++) {
            await(games().commitAndClose(other[i], new SnapshotMetadataChange.Builder().setDescription("other " + i).build()));
        }
        assertTrue(await(games().open("Autosave_1", false, -1)).hasConflict());
    }

    @Test
    public void serverConflictsResolveOnWritesAndAskOnReads() throws Exception {
        start();
        newGame();
        save();
        conflictFromAnotherDevice();
        // a write keeps the later version each time, then commits over it
        app.activity.saveManager.markChanged();
        save();
        assertFalse(await(games().open("Autosave_1", false, -1)).hasConflict());
        assertEquals(lastNonce(), nonces("Autosave_1")[1]);

        conflictFromAnotherDevice();
        app.controller.pause().resume();
        app.waitMs(300);
        // Four conflicting versions are answered one at a time, and "manual" stays hidden for each
        // of them.
        for (int shown = 1; shown <= 4; shown++) {
            assertEquals(View.GONE, app.topDialog().findViewById(R.id.manual).getVisibility());
            app.click("second_stats");
            app.waitMs(200);
        }
        // the fifth showing offers "manual", which lets the later version (the one just chosen) win the rest
        app.click("manual");
        app.waitMs(300);
        assertNull(app.topDialog());
        Snapshot resolved = (Snapshot) await(games().open("Autosave_1", false, -1)).getData();
        assertEquals("other 3", resolved.getMetadata().getDescription());
    }

    @Test
    public void saveNowOpensThePickerThatLoadsOrCreatesASave() throws Exception {
        start();
        newGame();
        save();
        cloud.saveNow();
        app.waitMs(300);
        // Without the picker, saveNow writes to the backup slots, starting at slot 3.
        assertEquals(String.format(app.activity.getString(R.string.message_saved_game), "Autosave_3"), toast());
        int[] live = nonces("Autosave_1");
        showSettings();
        app.click("cloud_save_now");
        app.waitMs(200);
        returnWith(nextStarted(), Activity.RESULT_OK, picked("Autosave_3"));
        // loaded as a new game lineage: the old live slot is kept in slot 2, the live slot gets the new lineage
        assertEquals(live[1], nonces("Autosave_2")[1]);
        assertNotEquals(live[0], nonces("Autosave_1")[0]);
        assertEquals(lastNonce(), nonces("Autosave_1")[1]);
        for (int n = 1; n <= 2; n++) {
            app.click("cloud_save_now");
            app.waitMs(200);
            // EXTRA_SNAPSHOT_NEW is the picker's "new save" answer. Saves made this way are named
            // Save_1, Save_2 and so on.
            returnWith(nextStarted(), Activity.RESULT_OK, new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW, true));
            assertTrue(snapshot("Save_" + n, ".data").exists());
        }
    }

    @Test
    public void backupsBeforeLosingProgressRotateThroughSlotsThreeToFive() throws Exception {
        start();
        newGame();
        // A nonzero games-played count makes clearing the statistics a loss of progress, which
        // triggers a backup.
        GameStatistics.getActiveStats(app.activity).gamesPlayed = 11;
        app.activity.showScreen(Command.DIALOG_CLEAR_STATS);
        app.waitMs(200);
        app.click("scoreButton");
        app.waitMs(300);
        assertTrue(snapshot("Autosave_3", ".data").exists());
        cloud.saveNow();
        app.waitMs(300);
        cloud.saveNow();
        app.waitMs(300);
        assertEquals(String.format(app.activity.getString(R.string.message_saved_game), "Autosave_5"), toast());
        long oldest = snapshot("Autosave_3", ".meta").lastModified();
        // This sleep keeps the next write's modification time distinguishable from the old one at
        // file-timestamp resolution.
        Thread.sleep(10);
        // With slots 3 to 5 all used, the oldest one (slot 3) is overwritten.
        cloud.saveNow();
        app.waitMs(300);
        assertEquals(String.format(app.activity.getString(R.string.message_saved_game), "Autosave_3"), toast());
        assertTrue(snapshot("Autosave_3", ".meta").lastModified() > oldest);
    }

    @Test
    public void aTooNewOrCorruptSnapshotShowsItsMessage() throws Exception {
        start();
        newGame();
        save();
        byte[] payload = Files.readAllBytes(snapshot("Autosave_1", ".data").toPath());
        ByteArrayOutputStream tooNew = new ByteArrayOutputStream();
        // The first bad payload keeps everything but replaces the leading int with 1. The second
        // keeps only 20 bytes: the three 4-byte ints and 8 more, with the rest cut off.
        new DataOutputStream(tooNew).writeInt(1);
        tooNew.write(payload, 4, payload.length - 4);
        byte[][] bad = {tooNew.toByteArray(), java.util.Arrays.copyOf(payload, 20)};
        int[] messages = {R.string.message_snapshot_too_large, R.string.message_snapshot_corrupted};
        for (int i = 0; i < 2; i++) {
            // createIfNotFound is true, so Save_0 and Save_1 are created here just to hold the bad
            // bytes.
            Snapshot other = (Snapshot) await(games().open("Save_" + i, true, -1)).getData();
            other.getSnapshotContents().writeBytes(bad[i]);
            await(games().commitAndClose(other, new SnapshotMetadataChange.Builder().build()));
            cloud.loadSnapshot("Save_" + i);
            app.waitMs(300);
            MessageFragment message = null;
            // If several MessageFragments are present, the last one listed is checked.
            for (androidx.fragment.app.Fragment f : app.activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof MessageFragment) message = (MessageFragment) f;
            }
            assertEquals(messages[i], message.messageId);
            // Dismissing the message keeps it from being found again on the next pass.
            app.back();
        }
    }
}
