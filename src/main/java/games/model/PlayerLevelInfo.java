/*
 * Immutable snapshot of a player's XP progress: the current XP total, the XP total at the last
 * level-up, and the current and next PlayerLevel. writeToParcel stores the two totals as fields 1
 * and 2 and the two levels as fields 3 and 4. PlayerLevelInfoCreator, the CREATOR, has to read
 * those same ids back. Equality and hashing both cover all four fields, so equal objects hash
 * alike.
 */
package games.model;

import android.os.Parcel;
import android.os.Parcelable;

import games.ipc.GamesBaseStub;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;

public final class PlayerLevelInfo
        extends GamesBaseStub {
    public static final Parcelable.Creator<PlayerLevelInfo> CREATOR =
            new PlayerLevelInfoCreator();
    private final long currentXpTotal;
    private final long lastLevelXpTotal;
    private final PlayerLevel currentLevel;
    private final PlayerLevel nextLevel;

    public PlayerLevelInfo(long currentXpTotal, long lastLevelXpTotal, PlayerLevel currentLevel,
                           PlayerLevel nextLevel) {
        // -1 is rejected as the current XP total, and both levels must be non-null, so every
        // instance holds two real levels.
        Preconditions.checkArgument(currentXpTotal != -1L);
        Preconditions.checkNotNull(currentLevel);
        Preconditions.checkNotNull(nextLevel);
        this.currentXpTotal = currentXpTotal;
        this.lastLevelXpTotal = lastLevelXpTotal;
        this.currentLevel = currentLevel;
        this.nextLevel = nextLevel;
    }

    public PlayerLevel getCurrentLevel() {
        return this.currentLevel;
    }

    public long getCurrentXpTotal() {
        return this.currentXpTotal;
    }

    public long getLastLevelXpTotal() {
        return this.lastLevelXpTotal;
    }

    public PlayerLevel getNextLevel() {
        return this.nextLevel;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PlayerLevelInfo)) {
            return false;
        }
        if (other == this) {
            return true;
        }
        PlayerLevelInfo info = (PlayerLevelInfo) other;
        // Objects.equal boxes the longs and compares them by value; the levels are compared with
        // PlayerLevel.equals.
        return Objects.equal(this.currentXpTotal, info.currentXpTotal) &&
                Objects.equal(this.lastLevelXpTotal, info.lastLevelXpTotal) &&
                Objects.equal(this.currentLevel, info.currentLevel) &&
                Objects.equal(this.nextLevel, info.nextLevel);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.currentXpTotal, this.lastLevelXpTotal, this.currentLevel, this.nextLevel);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeLong(dest, 1, getCurrentXpTotal());
        SafeParcelWriter.writeLong(dest, 2, getLastLevelXpTotal());
        // With writeNull false a null level would be left out, but the constructor makes both
        // levels non-null, so fields 3 and 4 are always written.
        SafeParcelWriter.writeParcelable(dest, 3, getCurrentLevel(), flags, false);
        SafeParcelWriter.writeParcelable(dest, 4, getNextLevel(), flags, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
