/*
 * In this stub the buffer is backed by a copied list, where the real buffer wraps a DataHolder.
 */
package com.google.android.gms.games.snapshot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Stand-in for Play Games v1's SnapshotMetadataBuffer: the listed snapshots, by index or by iteration.
public final class SnapshotMetadataBuffer implements Iterable<SnapshotMetadata> {
    private final List<SnapshotMetadata> items;

    public SnapshotMetadataBuffer(List<SnapshotMetadata> items) {
        this.items = new ArrayList<>(items);
    }

    public int getCount() {
        return items.size();
    }

    public SnapshotMetadata get(int position) {
        return items.get(position);
    }

    @Override
    public Iterator<SnapshotMetadata> iterator() {
        return items.iterator();
    }

    public void release() {
        items.clear();
    }
}
