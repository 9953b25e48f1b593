/*
 * Checks that StateCreator reads a safe-parcel object into an EventCallback by field id rather
 * than by the order the fields were written in.
 */
package app.parcel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateCreatorTest {

    @Test
    public void readsThreeFlagsAndTwoArraysSkippingUnknownFields() {
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Fields are written out of order, with an unknown id 9 between them, so the reader has to
        // dispatch on ids and skip any id it does not know.
        SafeParcelWriter.writeBooleanArray(parcel, 5, new boolean[]{false, true}, false);
        SafeParcelWriter.writeBoolean(parcel, 1, true);
        SafeParcelWriter.writeInt(parcel, 9, 42);
        SafeParcelWriter.writeBoolean(parcel, 3, true);
        SafeParcelWriter.writeBooleanArray(parcel, 4, new boolean[]{true}, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        // Rewinds the parcel so the creator reads from the object header just written.
        parcel.setDataPosition(0);

        EventCallback state = (EventCallback) new StateCreator().createFromParcel(parcel);
        assertTrue(state.first);
        // Field 2 is never written, so second keeps its default of false.
        assertFalse(state.second);
        assertTrue(state.third);
        assertArrayEquals(new boolean[]{true}, state.fourth);
        assertArrayEquals(new boolean[]{false, true}, state.fifth);
    }
}
