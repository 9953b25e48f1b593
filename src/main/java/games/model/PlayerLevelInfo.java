package games.model;

import android.os.Parcel;
import android.os.Parcelable;

import games.ipc.GamesBaseStub;
import parcel.ParcelWriter;
import util.Checks;
import util.ObjectHelper;

/**
 * Immutable level progress for a player; equality covers all four fields.
 */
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
        // -1 is rejected for the current total; null levels fail fast here.
        Checks.checkArgument(currentXpTotal != -1L);
        Checks.checkNotNull(currentLevel);
        Checks.checkNotNull(nextLevel);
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
    public boolean equals(Object paramObject) {
        // The type check runs before the identity check, so a null argument returns false.
        if (!(paramObject instanceof PlayerLevelInfo)) {
            return false;
        }
        if (paramObject == this) {
            return true;
        }
        PlayerLevelInfo localPlayerLevelInfo = (PlayerLevelInfo) paramObject;
        return (ObjectHelper.equal(Long.valueOf(this.currentXpTotal), Long.valueOf(localPlayerLevelInfo.currentXpTotal))) &&
                (ObjectHelper.equal(Long.valueOf(this.lastLevelXpTotal), Long.valueOf(localPlayerLevelInfo.lastLevelXpTotal))) &&
                (ObjectHelper.equal(this.currentLevel, localPlayerLevelInfo.currentLevel)) &&
                (ObjectHelper.equal(this.nextLevel, localPlayerLevelInfo.nextLevel));
    }

    @Override
    public int hashCode() {
        return ObjectHelper.hash(new Object[]{
                Long.valueOf(this.currentXpTotal), Long.valueOf(this.lastLevelXpTotal),
                this.currentLevel, this.nextLevel
        });
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field ids 1 to 4 must match the matching creator's reader; the levels are written as
        // required.
        int i = ParcelWriter.beginObject(dest);
        ParcelWriter.writeLong(dest, 1, getCurrentXpTotal());
        ParcelWriter.writeLong(dest, 2, getLastLevelXpTotal());
        ParcelWriter.writeParcelable(dest, 3, getCurrentLevel(), flags, false);
        ParcelWriter.writeParcelable(dest, 4, getNextLevel(), flags, false);
        ParcelWriter.finishObject(dest, i);
    }
}
