/*
 * Rebuilds a PlayerLevelInfo from a safe-parcel object. It reads field headers until it reaches
 * the end position given in the object header and stores each field by its id.
 */
package games.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads the fields PlayerLevelInfo writes: the two XP totals (1, 2) and the two levels (3, 4).
 */
public final class PlayerLevelInfoCreator implements Parcelable.Creator<PlayerLevelInfo> {
    @Override
    public PlayerLevelInfo createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // A field missing from the parcel keeps its default here, 0 XP or a null level, and that
        // default reaches the constructor unchanged.
        long currentXpTotal = 0L;
        long lastLevelXpTotal = 0L;
        PlayerLevel currentLevel = null;
        PlayerLevel nextLevel = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    currentXpTotal = SafeParcelReader.readLong(parcel, header);
                    break;
                case 2:
                    lastLevelXpTotal = SafeParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    // Each level is a nested object decoded with PlayerLevel's creator, so fields
                    // 3 and 4 must hold PlayerLevel data.
                    currentLevel = SafeParcelReader.createParcelable(parcel, header, PlayerLevel.CREATOR);
                    break;
                case 4:
                    nextLevel = SafeParcelReader.createParcelable(parcel, header, PlayerLevel.CREATOR);
                    break;
                default:
                    // Skipping unknown ids lets a parcel that has extra fields still be read.
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws if reading stopped anywhere other than the declared end, so a mismatched length
        // is not accepted silently.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new PlayerLevelInfo(currentXpTotal, lastLevelXpTotal, currentLevel, nextLevel);
    }

    @Override
    public PlayerLevelInfo[] newArray(int size) {
        return new PlayerLevelInfo[size];
    }
}
