/*
 * This stub has no CREATOR, unlike the real parcelable entity, so a change written to a Parcel
 * cannot be read back from it.
 */
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

// Stand-in for Play Games v1's SnapshotMetadataChangeEntity: the parcelable form of a SnapshotMetadataChange.
public final class SnapshotMetadataChangeEntity extends SnapshotMetadataChange implements Parcelable {
    private final String description;
    private final Long playedTimeMillis;
    private final Bitmap coverImage;

    SnapshotMetadataChangeEntity(String description, Long playedTimeMillis, Bitmap coverImage) {
        this.description = description;
        this.playedTimeMillis = playedTimeMillis;
        this.coverImage = coverImage;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Long getPlayedTimeMillis() {
        return playedTimeMillis;
    }

    @Override
    public Bitmap getCoverImage() {
        return coverImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeValue(playedTimeMillis);
        dest.writeParcelable(coverImage, flags);
    }
}
