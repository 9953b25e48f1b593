/*
 * GamesServiceProxy is checked against a Binder that records each transaction. Every proxy call
 * must send one transaction code, in call order, with arguments that read back in the expected
 * order after the interface token. Replies return values to the proxy, including an Intent.
 * GamesClientStub must answer transaction 1001 with the client info written as a return value and
 * refuse other codes.
 */
package games.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

import binder.ParcelableClientInfo;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.SnapshotMetadataChangeEntity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamesIpcTest {
    /**
     * The interface token each proxy parcel starts with; enforceInterface below throws if it
     * differs.
     */
    private static final String SERVICE = "com.google.android.gms.games.internal.IGamesService";

    /** Records each transaction code and a copy of its data; replies to 12001 with an Intent, else with 7. */
    private static final class RecordingBinder extends Binder {
        final List<Integer> codes = new ArrayList<>();
        final List<Parcel> data = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel in, Parcel reply, int flags) {
            codes.add(code);
            // The caller may recycle its parcel once transact returns, so a copy is kept for
            // reading later.
            Parcel copy = Parcel.obtain();
            copy.appendFrom(in, 0, in.dataSize());
            copy.setDataPosition(0);
            // Reads past the token, so later reads start at the first argument.
            copy.enforceInterface(SERVICE);
            data.add(copy);
            // Reply is null for one-way calls, which get nothing written back.
            if (reply != null) {
                reply.writeNoException();
                if (code == 12001) {
                    // The 1 marks a non-null Parcelable, which follows.
                    reply.writeInt(1);
                    new Intent("picked").writeToParcel(reply, 0);
                } else {
                    reply.writeInt(7);
                }
            }
            return true;
        }
    }

    @Test
    public void eachCallWritesItsParcelToTheBinder() {
        RecordingBinder remote = new RecordingBinder();
        GamesServiceProxy proxy = new GamesServiceProxy(remote);
        proxy.loadGame(null, "pkg");
        proxy.commitSnapshot(null, "id", (SnapshotMetadataChangeEntity) new SnapshotMetadataChange.Builder().setDescription("d").build(), null);
        Intent intent = proxy.getSelectSnapshotIntent("title", true, false, -1);
        assertEquals(7, proxy.getMaxResults());
        proxy.updateEvent(null, "key", true, -2);
        proxy.setTimestamp(99L);

        // One code per call in call order: load, commit, select, max results, event, timestamp.
        assertEquals(List.of(12020, 12007, 12001, 12035, 15001, 5001), remote.codes);
        Parcel load = remote.data.get(0);
        // A null callback goes over as a null binder.
        assertNull(load.readStrongBinder());
        assertEquals("pkg", load.readString());
        Parcel commit = remote.data.get(1);
        commit.readStrongBinder();
        assertEquals("id", commit.readString());
        // 1 marks the metadata change as present; its description follows.
        assertEquals(1, commit.readInt());
        assertEquals("d", commit.readString());
        Parcel select = remote.data.get(2);
        assertEquals("title", select.readString());
        // The booleans travel as ints, 1 and 0.
        assertEquals(1, select.readInt());
        assertEquals(0, select.readInt());
        assertEquals(-1, select.readInt());
        assertEquals("picked", intent.getAction());
        // Index 3, the max-results call, is not read here.
        Parcel event = remote.data.get(4);
        event.readStrongBinder();
        assertEquals("key", event.readString());
        assertEquals(1, event.readInt());
        assertEquals(-2, event.readInt());
        assertEquals(99L, remote.data.get(5).readLong());
    }

    @Test
    public void clientStubAnswersTransaction1001Only() throws Exception {
        GamesClientStub stub = new GamesClientStub() {
            @Override
            public ParcelableClientInfo getClientInfo() {
                return new ParcelableClientInfo() {
                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                        // Writes 33 only when flags is 1 (PARCELABLE_WRITE_RETURN_VALUE), so the
                        // reply shows the stub writes it as a return value.
                        dest.writeInt(flags == 1 ? 33 : -1);
                    }
                };
            }
        };
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.games.internal.IGamesClient");
        Parcel reply = Parcel.obtain();
        stub.transact(1001, data, reply, 0);
        reply.setDataPosition(0);
        // Consumes the no-exception header before the values.
        reply.readException();
        assertEquals(1, reply.readInt());
        assertEquals(33, reply.readInt());
        // Rewound so the second transaction reads the token from the start; code 1002 is refused
        // with false.
        data.setDataPosition(0);
        assertFalse(stub.transact(1002, data, Parcel.obtain(), 0));
    }
}
