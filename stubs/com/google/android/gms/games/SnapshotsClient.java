package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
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
// private storage on this device, so no conflict ever arises. It implements the app's own
// games.model.SnapshotsClient, whose result types (SnapshotOpenResult, SnapshotConflict) the cloud code reads.
public class SnapshotsClient implements games.model.SnapshotsClient {
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";
    /** Status of an open without create for a name that is not stored (the Games status code). */
    static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;
    private final File dir;

    SnapshotsClient(Context context) {
        dir = new File(context.getFilesDir(), "snapshots");
    }

    public Task<games.model.SnapshotsClient.SnapshotOpenResult> open(String uniqueName, boolean createIfNotFound, int conflictPolicy) {
        return Tasks.call(() -> new games.model.SnapshotsClient.SnapshotOpenResult(openNow(uniqueName, createIfNotFound), null));
    }

    @Override
    public Task openOrCreateSnapshot(String uniqueName, boolean useOffline, boolean createIfMissing, int conflictPolicy) {
        return open(uniqueName, createIfMissing, conflictPolicy);
    }

    public Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload) {
        return Tasks.call(() -> {
            List<SnapshotMetadata> list = new ArrayList<>();
            File[] files = dir.listFiles((d, n) -> n.endsWith(".meta"));
            if (files != null) {
                for (File f : files) {
                    list.add(readMetadata(Uri.decode(f.getName().substring(0, f.getName().length() - 5))));
                }
            }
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
        return Tasks.call(() -> write(snapshot, change));
    }

    @Override
    public Task<Void> discardAndClose(Snapshot snapshot) {
        // Nothing was written since open, so the stored version stays as it was.
        return Tasks.forResult(null);
    }

    /**
     * Conflicts never arise here; the given snapshot is stored as the resolved version and opened again.
     */
    @Override
    public Task<games.model.SnapshotsClient.SnapshotOpenResult> resolveConflict(String conflictId, Snapshot snapshot) {
        return Tasks.call(() -> {
            write(snapshot, null);
            return new games.model.SnapshotsClient.SnapshotOpenResult(openNow(snapshot.getMetadata().getUniqueName(), false), null);
        });
    }

    private Snapshot openNow(String name, boolean create) throws IOException, ApiException {
        if (!file(name, ".meta").exists()) {
            if (!create) {
                throw new ApiException(new Status(STATUS_SNAPSHOT_NOT_FOUND, "Snapshot not found: " + name));
            }
            write(new Snapshot(new SnapshotMetadataEntity(name, null, null, -1L, 0L), new byte[0]), null);
        }
        return new Snapshot(readMetadata(name), Files.readAllBytes(file(name, ".data").toPath()));
    }

    private SnapshotMetadata write(Snapshot snapshot, SnapshotMetadataChange change) throws IOException {
        SnapshotMetadata old = snapshot.getMetadata();
        String name = old.getUniqueName();
        dir.mkdirs();
        Files.write(file(name, ".data").toPath(), snapshot.getSnapshotContents().readFully());
        String description = old.getDescription();
        long playedTime = old.getPlayedTime();
        if (change != null && change.getDescription() != null) {
            description = change.getDescription();
        }
        if (change != null && change.getPlayedTimeMillis() != null) {
            playedTime = change.getPlayedTimeMillis();
        }
        if (change != null && change.getCoverImage() != null) {
            try (FileOutputStream out = new FileOutputStream(file(name, ".png"))) {
                change.getCoverImage().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(name, ".meta")))) {
            out.writeBoolean(description != null);
            out.writeUTF(description != null ? description : "");
            out.writeLong(playedTime);
            out.writeLong(System.currentTimeMillis());
        }
        return readMetadata(name);
    }

    private SnapshotMetadata readMetadata(String name) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file(name, ".meta")))) {
            boolean hasDescription = in.readBoolean();
            String description = in.readUTF();
            File cover = file(name, ".png");
            return new SnapshotMetadataEntity(name, hasDescription ? description : null, cover.exists() ? Uri.fromFile(cover) : null,
                    in.readLong(), in.readLong());
        }
    }

    private File file(String name, String suffix) {
        return new File(dir, Uri.encode(name) + suffix);
    }
}
