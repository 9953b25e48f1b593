/*
 * Holds one level's number and its minimum and maximum XP as an immutable Parcelable value. Two
 * levels are equal when all three fields are equal.
 */
package games.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import games.ipc.GamesBaseStub;

/**
 * One player level: its number and its XP bounds; written as fields 1 to 3, which PlayerLevelCreator reads.
 */
public final class PlayerLevel extends GamesBaseStub {
    public static final Parcelable.Creator<PlayerLevel> CREATOR = new PlayerLevelCreator();
    private final int levelNumber;
    private final long minXp;
    private final long maxXp;

    public PlayerLevel(int levelNumber, long minXp, long maxXp) {
        this.levelNumber = levelNumber;
        this.minXp = minXp;
        this.maxXp = maxXp;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof also rejects null. The class is final, so no subclass can make the comparison
        // asymmetric.
        if (!(other instanceof PlayerLevel)) {
            return false;
        }
        PlayerLevel level = (PlayerLevel) other;
        return level.levelNumber == levelNumber && level.minXp == minXp && level.maxXp == maxXp;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal levels get equal hashes.
        return Objects.hashCode(levelNumber, minXp, maxXp);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // beginObjectHeader reserves the object's length, and finishObjectHeader fills it in after
        // the three fields are written; this lets a reader skip the whole object. The flags
        // argument is not used.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, levelNumber);
        SafeParcelWriter.writeLong(dest, 2, minXp);
        SafeParcelWriter.writeLong(dest, 3, maxXp);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
