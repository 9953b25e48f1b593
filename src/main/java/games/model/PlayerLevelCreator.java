package games.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads level fields 1 to 3; absent fields stay 0.
 */
public final class PlayerLevelCreator
        implements Parcelable.Creator<PlayerLevel> {
    @Override
    public final PlayerLevel createFromParcel(Parcel paramParcel) {
        int i = SafeParcelReader.validateObjectHeader(paramParcel);
        long l1 = 0L;
        long l2 = 0L;
        int j = 0;
        // Unknown field ids are skipped rather than rejected.
        while (paramParcel.dataPosition() < i) {
            int k = SafeParcelReader.readHeader(paramParcel);
            switch (SafeParcelReader.getFieldId(k)) {
                default:
                    SafeParcelReader.skipUnknownField(paramParcel, k);
                    break;
                case 1:
                    j = SafeParcelReader.readInt(paramParcel, k);
                    break;
                case 2:
                    l1 = SafeParcelReader.readLong(paramParcel, k);
                    break;
                case 3:
                    l2 = SafeParcelReader.readLong(paramParcel, k);
            }
        }
        SafeParcelReader.ensureAtEnd(paramParcel, i);
        // Field 1 is the int and fields 2 and 3 the longs, passed to the constructor in that
        // order.
        return new PlayerLevel(j, l1, l2);
    }

    @Override
    public final PlayerLevel[] newArray(int paramInt) {
        return new PlayerLevel[paramInt];
    }
}
