package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.SnapshotMetadataEntity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

// Stand-in for Play Games v1's SnapshotsClient (saved games). There is no games server here: each snapshot
// (unique name -> bytes, description, cover image, played time, last-modified time) is kept in the app's
// private storage on this device. As on the games server, a commit made on a version that is no longer the
// stored one (another device committed in between) is kept as a conflicting version, which the next open
// reports as a conflict until resolveConflict settles it. It implements the app's own
// games.model.SnapshotsClient, whose result types (SnapshotOpenResult, SnapshotConflict) the cloud code reads.
public class SnapshotsClient implements games.model.SnapshotsClient {
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";
    /** Status of an open without create for a name that is not stored (the Games status code). */
    static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;
    private final File dir;
    private final GoogleSignInAccount account;

    SnapshotsClient(Context context, GoogleSignInAccount account) {
        dir = new File(context.getFilesDir(), "snapshots");
        this.account = account;
    }

    public Task<games.model.SnapshotsClient.SnapshotOpenResult> open(String uniqueName, boolean createIfNotFound, int conflictPolicy) {
        // conflictPolicy is ignored, so conflicts always come back to be resolved by hand, unlike
        // the real client, which resolves them by the policy.
        return Tasks.call(() -> openResult(uniqueName, createIfNotFound));
    }

    @Override
    public Task openOrCreateSnapshot(String uniqueName, boolean useOffline, boolean createIfMissing, int conflictPolicy) {
        return open(uniqueName, createIfMissing, conflictPolicy);
    }

    public Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload) {
        return Tasks.call(() -> {
            checkScope();
            List<SnapshotMetadata> list = new ArrayList<>();
            File[] files = dir.listFiles((d, n) -> n.endsWith(".meta") && !n.contains("#"));
            if (files != null) {
                for (File f : files) {
                    list.add(readMetadata(Uri.decode(f.getName().substring(0, f.getName().length() - 5))));
                }
            }
            // forceReload is ignored and data is never stale, since nothing is cached.
            return new AnnotatedData<>(new SnapshotMetadataBuffer(list), false);
        });
    }

    @Override
    public Task loadSnapshots(boolean forceReload) {
        return load(forceReload);
    }

    @Override
    public Task loadSnapshotMetadata(String uniqueName, boolean forceReload, int conflictPolicy) {
        return Tasks.call(() -> file(uniqueName, ".meta").exists()
                ? new games.model.SnapshotsClient.SnapshotMetadataResult(Status.RESULT_SUCCESS, readMetadata(uniqueName))
                : new games.model.SnapshotsClient.SnapshotMetadataResult(new Status(STATUS_SNAPSHOT_NOT_FOUND), null));
    }

    /**
     * The intent carries the pick the saved-games list would return: the most recently modified snapshot when
     * one is stored, otherwise a new snapshot when adding is allowed.
     */
    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        // allowDelete is ignored, and no list is shown for the player to pick from.
        return load(false).continueWith(task -> {
            Intent intent = new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT");
            intent.putExtra("com.google.android.gms.games.TITLE", title);
            SnapshotMetadata latest = null;
            for (SnapshotMetadata m : task.getResult().get()) {
                if (latest == null || m.getLastModifiedTimestamp() > latest.getLastModifiedTimestamp()) {
                    latest = m;
                }
            }
            if (latest != null) {
                intent.putExtra(EXTRA_SNAPSHOT_METADATA, latest);
            } else if (allowAddButton && maxSnapshots != 0) {
                intent.putExtra(EXTRA_SNAPSHOT_NEW, true);
            }
            return intent;
        });
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        return Tasks.call(() -> write(snapshot, change, true));
    }

    @Override
    public Task<Void> discardAndClose(Snapshot snapshot) {
        // Nothing was written since open, so the stored version stays as it was.
        return Tasks.forResult(null);
    }

    /**
     * The given snapshot becomes the stored version and the conflicting version of conflictId is dropped; the
     * snapshot is then opened again, which reports the next conflicting version if there is one.
     */
    @Override
    public Task<games.model.SnapshotsClient.SnapshotOpenResult> resolveConflict(String conflictId, Snapshot snapshot) {
        return Tasks.call(() -> {
            String name = snapshot.getMetadata().getUniqueName();
            write(snapshot, null, false);
            for (String suffix : new String[] {".data", ".meta", ".png"}) {
                new File(dir, conflictId + suffix).delete();
            }
            return openResult(name, false);
        });
    }

    /** Saved games live in the app folder, so the account must have granted that scope. */
    private void checkScope() {
        if (account != null && !account.getRequestedScopes().contains(Drive.SCOPE_APPFOLDER)) {
            throw new IllegalStateException("Must include Drive.SCOPE_APPFOLDER to use snapshots!");
        }
    }

    private games.model.SnapshotsClient.SnapshotOpenResult openResult(String name, boolean create) throws IOException, ApiException {
        checkScope();
        Snapshot snapshot = openNow(name, create);
        String[] versions = dir.list((d, n) -> n.startsWith(Uri.encode(name) + "#") && n.endsWith(".meta"));
        if (versions == null || versions.length == 0) {
            return new games.model.SnapshotsClient.SnapshotOpenResult(snapshot, null);
        }
        java.util.Arrays.sort(versions);
        String conflictId = versions[0].substring(0, versions[0].length() - 5);
        Snapshot conflicting = new Snapshot(readMetadata(conflictId, name), Files.readAllBytes(new File(dir, conflictId + ".data").toPath()));
        return new games.model.SnapshotsClient.SnapshotOpenResult(null,
                new games.model.SnapshotsClient.SnapshotConflict(snapshot, conflictId, conflicting, conflicting.getSnapshotContents()));
    }

    private Snapshot openNow(String name, boolean create) throws IOException, ApiException {
        if (!file(name, ".meta").exists()) {
            if (!create) {
                throw new ApiException(new Status(STATUS_SNAPSHOT_NOT_FOUND, "Snapshot not found: " + name));
            }
            write(new Snapshot(new SnapshotMetadataEntity(name, null, null, -1L, 0L), new byte[0]), null, false);
        }
        return new Snapshot(readMetadata(name), Files.readAllBytes(file(name, ".data").toPath()));
    }

    /**
     * With checkVersion, a snapshot opened from a version other than the stored one is kept as a conflicting
     * version (name#N, a name no encoded unique name can take) instead. Modification times only grow, so each version has its own.
     */
    private SnapshotMetadata write(Snapshot snapshot, SnapshotMetadataChange change, boolean checkVersion) throws IOException {
        SnapshotMetadata old = snapshot.getMetadata();
        String name = old.getUniqueName();
        String key = Uri.encode(name);
        long stored = file(name, ".meta").exists() ? readMetadata(key, name).getLastModifiedTimestamp() : 0L;
        if (checkVersion && file(name, ".meta").exists() && stored != old.getLastModifiedTimestamp()) {
            key = key + "#" + System.nanoTime();
        }
        dir.mkdirs();
        Files.write(new File(dir, key + ".data").toPath(), snapshot.getSnapshotContents().readFully());
        String description = old.getDescription();
        long playedTime = old.getPlayedTime();
        if (change != null && change.getDescription() != null) {
            description = change.getDescription();
        }
        if (change != null && change.getPlayedTimeMillis() != null) {
            playedTime = change.getPlayedTimeMillis();
        }
        if (change != null && change.getCoverImage() != null) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, key + ".png"))) {
                change.getCoverImage().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, key + ".meta")))) {
            out.writeBoolean(description != null);
            out.writeUTF(description != null ? description : "");
            out.writeLong(playedTime);
            out.writeLong(Math.max(System.currentTimeMillis(), stored + 1));
        }
        return readMetadata(key, name);
    }

    private SnapshotMetadata readMetadata(String name) throws IOException {
        return readMetadata(Uri.encode(name), name);
    }

    private SnapshotMetadata readMetadata(String key, String name) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(dir, key + ".meta")))) {
            boolean hasDescription = in.readBoolean();
            String description = in.readUTF();
            File cover = new File(dir, key + ".png");
            return new SnapshotMetadataEntity(name, hasDescription ? description : null, cover.exists() ? Uri.fromFile(cover) : null,
                    in.readLong(), in.readLong());
        }
    }

    private File file(String name, String suffix) {
        return new File(dir, Uri.encode(name) + suffix);
    }
}
