/*
 * Binder stub that answers the client-info query: transaction 1001 replies with getClientInfo's
 * value, and any other code returns false so it is not handled here.
 */
package games.ipc;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class GamesClientStub extends com.google.android.gms.internal.common.zzb implements ClientInfoProvider {
    public GamesClientStub() {
        super("com.google.android.gms.games.internal.IGamesClient");
    }

    @Override // zzb
    protected final boolean zza(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1001) {
            return false;
        }
        Parcelable clientInfo = getClientInfo();
        reply.writeNoException();
        // By AIDL convention, 1 marks a present parcelable, and flag 1 is
        // PARCELABLE_WRITE_RETURN_VALUE.
        reply.writeInt(1);
        clientInfo.writeToParcel(reply, 1);
        return true;
    }
}
