/*
 * The parcel layout here is this stub's own five fields, which CREATOR reads back in the order
 * writeToParcel writes them; the real entity also carries the game, owner, title and other fields.
 */
package com.google.android.gms.games.snapshot;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

// Stand-in for Play Games v1's SnapshotMetadataEntity: the value form of SnapshotMetadata, which travels in
// the select-snapshot intent.
public final class SnapshotMetadataEntity implements SnapshotMetadata {
    public static final Parcelable.Creator<SnapshotMetadataEntity> CREATOR = new Parcelable.Creator<SnapshotMetadataEntity>() {
        @Override
        public SnapshotMetadataEntity createFromParcel(Parcel in) {
            return new SnapshotMetadataEntity(in.readString(), in.readString(), in.readParcelable(Uri.class.getClassLoader(), Uri.class),
                    in.readLong(), in.readLong());
        }

        @Override
        public SnapshotMetadataEntity[] newArray(int size) {
            return new SnapshotMetadataEntity[size];
        }
    };
    private final String uniqueName;
    private final String description;
    private final Uri coverImageUri;
    private final long playedTime;
    private final long lastModifiedTimestamp;

    public SnapshotMetadataEntity(String uniqueName, String description, Uri coverImageUri, long playedTime, long lastModifiedTimestamp) {
        this.uniqueName = uniqueName;
        this.description = description;
        this.coverImageUri = coverImageUri;
        this.playedTime = playedTime;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    @Override
    public String getUniqueName() {
        return uniqueName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Uri getCoverImageUri() {
        return coverImageUri;
    }

    @Override
    public long getPlayedTime() {
        return playedTime;
    }

    @Override
    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uniqueName);
        dest.writeString(description);
        dest.writeParcelable(coverImageUri, flags);
        dest.writeLong(playedTime);
        dest.writeLong(lastModifiedTimestamp);
    }
}
