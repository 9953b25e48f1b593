package com.google.android.gms.games.snapshot;

import android.net.Uri;
import android.os.Parcelable;

// Stand-in for Play Games v1's SnapshotMetadata: what the saved-games list shows of a snapshot.
public interface SnapshotMetadata extends Parcelable {
    String getUniqueName();

    String getDescription();

    Uri getCoverImageUri();

    long getPlayedTime();

    long getLastModifiedTimestamp();
}
