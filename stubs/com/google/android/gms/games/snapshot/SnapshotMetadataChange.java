package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

// Stand-in for Play Games v1's SnapshotMetadataChange and its Builder: the description, played time and cover
// image to set on commit; a value left null is not changed.
public abstract class SnapshotMetadataChange {
    public abstract String getDescription();

    public abstract Long getPlayedTimeMillis();

    public abstract Bitmap getCoverImage();

    public static final class Builder {
        private String description;
        private Long playedTimeMillis;
        private Bitmap coverImage;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis) {
            this.playedTimeMillis = playedTimeMillis;
            return this;
        }

        public Builder setCoverImage(Bitmap coverImage) {
            this.coverImage = coverImage;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChangeEntity(description, playedTimeMillis, coverImage);
        }
    }
}
