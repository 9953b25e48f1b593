/*
 * Writes and reads a FriendsListVisibilityValue in SafeParcel form, with the visibility status as
 * field 1. writeVisibilityToParcel is the writer that both the row class and the value class call,
 * and createFromParcel reads its output back.
 */
package games.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class FriendsListVisibilityCreator
        implements Parcelable.Creator<FriendsListVisibilityValue> {

    static void writeVisibilityToParcel(FriendsListVisibilityValue visibility, Parcel dest, int flags) {
        // The header records the object's length, so a reader can find where the object ends.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, visibility.getVisibilityStatus());
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    @Override
    public final FriendsListVisibilityValue createFromParcel(Parcel parcel) {
        // Returns the end position, and the loop reads fields up to it; a field with an unknown id
        // is skipped rather than misread.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Stays 0 when field 1 is absent.
        int visibilityStatus = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                case 1:
                    visibilityStatus = SafeParcelReader.readInt(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new FriendsListVisibilityValue(visibilityStatus);
    }

    @Override
    public final FriendsListVisibilityValue[] newArray(int size) {
        return new FriendsListVisibilityValue[size];
    }
}
