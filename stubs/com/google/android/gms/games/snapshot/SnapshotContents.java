package com.google.android.gms.games.snapshot;

import java.io.IOException;

// Stand-in for Play Games v1's SnapshotContents: the bytes of an open snapshot, held in memory until commit.
public final class SnapshotContents {
    private byte[] bytes;

    SnapshotContents(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] readFully() throws IOException {
        return bytes.clone();
    }

    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        return true;
    }
}
