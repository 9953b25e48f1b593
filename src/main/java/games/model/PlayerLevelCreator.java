/*
 * Rebuilds a PlayerLevel from SafeParcel form. Field 1 holds the level number, and fields 2 and 3
 * hold the minimum and maximum XP. Fields may arrive in any order, unknown ids are skipped, and a
 * missing field leaves its value at 0.
 */
package games.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class PlayerLevelCreator
        implements Parcelable.Creator<PlayerLevel> {
    @Override
    public final PlayerLevel createFromParcel(Parcel parcel) {
        // Returns the end offset; ensureAtEnd then checks that reading stopped exactly there.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        long minXp = 0L;
        long maxXp = 0L;
        int levelNumber = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                case 1:
                    levelNumber = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    minXp = SafeParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    maxXp = SafeParcelReader.readLong(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // For example, a parcel holding only field 1 = 5 gives level 5 with minXp and maxXp both
        // 0.
        return new PlayerLevel(levelNumber, minXp, maxXp);
    }

    @Override
    public final PlayerLevel[] newArray(int size) {
        return new PlayerLevel[size];
    }
}
