package games.model;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Writes and reads visibility as a single int under field id 1.
 */
public final class FriendsListVisibilityCreator
        implements Parcelable.Creator<FriendsListVisibilityValue> {

    static void writeVisibilityToParcel(FriendsListVisibilityValue paramFriendsListVisibilityValue, Parcel paramParcel, int paramInt) {
        int i = ParcelWriter.beginObject(paramParcel);
        ParcelWriter.writeInt(paramParcel, 1, paramFriendsListVisibilityValue.getVisibilityStatus());
        ParcelWriter.finishObject(paramParcel, i);
    }

    @Override
    public final FriendsListVisibilityValue createFromParcel(Parcel paramParcel) {
        // Reads up to the object's end offset; unknown fields are skipped, so newer writers stay
        // readable.
        int i = ParcelReader.validateObjectHeader(paramParcel);
        // A missing field 1 leaves the status at 0.
        int j = 0;
        while (paramParcel.dataPosition() < i) {
            int k = ParcelReader.readHeader(paramParcel);
            switch (ParcelReader.getFieldId(k)) {
                default:
                    ParcelReader.skipUnknownField(paramParcel, k);
                    break;
                case 1:
                    j = ParcelReader.readInt(paramParcel, k);
            }
        }
        // Fails if the read position passed the object's end.
        ParcelReader.ensureAtEnd(paramParcel, i);
        return new FriendsListVisibilityValue(j);
    }

    @Override
    public final FriendsListVisibilityValue[] newArray(int paramInt) {
        return new FriendsListVisibilityValue[paramInt];
    }
}
