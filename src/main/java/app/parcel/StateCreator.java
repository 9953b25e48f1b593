/*
 * Rebuilds an EventCallback from a parcel in the SafeParcelable layout. The object header gives
 * the end position, then each field header is read and dispatched by its id until that end is
 * reached. Ids 1 to 3 hold booleans and ids 4 and 5 hold boolean arrays; unknown ids are skipped,
 * absent fields stay false or null, and a repeated id keeps its last value.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        boolean first = false;
        boolean second = false;
        boolean third = false;
        boolean[] fifth = null;
        boolean[] fourth = null;
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: {
                    first = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 2: {
                    second = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 3: {
                    third = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 4: {
                    fourth = SafeParcelReader.createBooleanArray(parcel, header);
                    continue;
                }
                case 5: {
                    fifth = SafeParcelReader.createBooleanArray(parcel, header);
                    continue;
                }
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
            }
        }
        // Throws unless the loop stopped exactly at the end position given by the header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new EventCallback(first, second, third, fourth, fifth);
    }
    
    /**
     * Allocates a typed array, as Parcelable.Creator requires.
     */
    @Override
    public final Object[] newArray(final int n) {
        return new EventCallback[n];
    }
}
