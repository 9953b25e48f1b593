/*
 * Task-based API for saved-game snapshots: listing them, loading metadata, opening or creating,
 * committing or discarding, and resolving conflicts. The nested classes carry results.
 * SnapshotMetadataResult pairs a Status with metadata. SnapshotOpenResult holds either opened data
 * or a SnapshotConflict, and hasConflict tells which getter may be called. A SnapshotConflict
 * gives the conflict id and the two snapshots involved.
 */
package games.model;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import api.StatusResult;

public interface SnapshotsClient {

    Task commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange);

    Task discardAndClose(Snapshot snapshot);

    Task loadSnapshotMetadata(String uniqueName, boolean forceReload, int conflictPolicy);

    Task loadSnapshots(boolean forceReload);

    Task openOrCreateSnapshot(String uniqueName, boolean useOffline, boolean createIfMissing, int conflictPolicy);

    Task resolveConflict(String conflictId, Snapshot snapshot);

    public static final class SnapshotMetadataResult extends StatusResult {
        protected final SnapshotMetadata metadata;
        public SnapshotMetadataResult(Status status, SnapshotMetadata metadata) { super(status); this.metadata = metadata; }
    }

    /**
     * Only one side can be read: a non-null conflict makes getData throw, and a null conflict
     * makes getConflict throw. data itself is never checked for null.
     */
    public static final class SnapshotOpenResult {
        private final Object data;
        private final SnapshotConflict conflict;

        public SnapshotOpenResult(Object data, SnapshotConflict conflict) {
            this.data = data; this.conflict = conflict;
        }

        public SnapshotConflict getConflict() {
            if (!hasConflict()) throw new IllegalStateException("getConflict called when there is no conflict.");
            return this.conflict;
        }

        public Object getData() {
            if (hasConflict()) throw new IllegalStateException("getData called when there is a conflict.");
            return this.data;
        }

        public boolean hasConflict() {
            // The conflict field alone decides the case, so a result built with both values set
            // reports a conflict.
            return this.conflict != null;
        }
    }

    public static final class SnapshotConflict {
        private final Snapshot snapshot;
        private final String conflictId;
        private final Snapshot conflictingSnapshot;
        private final SnapshotContents contents;

        public SnapshotConflict(Snapshot snapshot, String conflictId, Snapshot conflictingSnapshot, SnapshotContents contents) {
            this.snapshot = snapshot; this.conflictId = conflictId; this.conflictingSnapshot = conflictingSnapshot; this.contents = contents;
        }

        public String getConflictId() { return this.conflictId; }

        public Snapshot getConflictingSnapshot() { return this.conflictingSnapshot; }

        public Snapshot getSnapshot() { return this.snapshot; }
    }
}
