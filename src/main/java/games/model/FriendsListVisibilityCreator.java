package games.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Writes and reads visibility as a single int under field id 1.
 */
public final class FriendsListVisibilityCreator
        implements Parcelable.Creator<FriendsListVisibilityValue> {

    static void writeVisibilityToParcel(FriendsListVisibilityValue paramFriendsListVisibilityValue, Parcel paramParcel, int paramInt) {
        int i = SafeParcelWriter.beginObjectHeader(paramParcel);
        SafeParcelWriter.writeInt(paramParcel, 1, paramFriendsListVisibilityValue.getVisibilityStatus());
        SafeParcelWriter.finishObjectHeader(paramParcel, i);
    }

    @Override
    public final FriendsListVisibilityValue createFromParcel(Parcel paramParcel) {
        // Reads up to the object's end offset; unknown fields are skipped, so newer writers stay
        // readable.
        int i = SafeParcelReader.validateObjectHeader(paramParcel);
        // A missing field 1 leaves the status at 0.
        int j = 0;
        while (paramParcel.dataPosition() < i) {
            int k = SafeParcelReader.readHeader(paramParcel);
            switch (SafeParcelReader.getFieldId(k)) {
                default:
                    SafeParcelReader.skipUnknownField(paramParcel, k);
                    break;
                case 1:
                    j = SafeParcelReader.readInt(paramParcel, k);
            }
        }
        // Fails if the read position passed the object's end.
        SafeParcelReader.ensureAtEnd(paramParcel, i);
        return new FriendsListVisibilityValue(j);
    }

    @Override
    public final FriendsListVisibilityValue[] newArray(int paramInt) {
        return new FriendsListVisibilityValue[paramInt];
    }
}
