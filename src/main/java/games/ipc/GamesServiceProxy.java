/*
 * Client-side proxy for the remote games service: each method fills a fresh parcel from
 * obtainParcel with its arguments and sends it under a fixed transaction code. Calls without a
 * return value use transact. Calls that return a value use transactWithResult, read the answer
 * from the reply and then recycle it. The write order in each method is the wire format, so it
 * must match what the service reads. Where a method takes callbacks, they are written first, ahead
 * of the request arguments.
 */
package games.ipc;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.games.snapshot.SnapshotMetadataChangeEntity;
import com.google.android.gms.internal.common.zzc;

import results.ResultCallback;

public final class GamesServiceProxy extends binder.BinderProxy implements IInterface {
    GamesServiceProxy(IBinder remote) {
        super(remote, "com.google.android.gms.games.internal.IGamesService");
    }

    public final void loadGame(GamesCallbacks callbacks, String packageName) {
        Parcel parcel = obtainParcel();
        zzc.zze(parcel, callbacks);
        parcel.writeString(packageName);
        transact(12020, parcel);
    }

    public final void commitSnapshot(GamesCallbacks callbacks, String snapshotId, SnapshotMetadataChangeEntity metadataChange, ResultCallback resultCallback) {
        Parcel parcel = obtainParcel();
        zzc.zze(parcel, callbacks);
        parcel.writeString(snapshotId);
        // The metadata change is written before the result callback; swapping them would shift
        // every field the service reads.
        zzc.zzc(parcel, metadataChange);
        zzc.zzc(parcel, resultCallback);
        transact(12007, parcel);
    }

    public final Intent getSelectSnapshotIntent(String title, boolean allowAdd, boolean allowDelete, int maxSnapshots) {
        Parcel parcel = obtainParcel();
        parcel.writeString(title);
        // Booleans travel as ints, 1 for true and 0 for false; for example, allowAdd=true and
        // allowDelete=false writes 1 then 0.
        parcel.writeInt(allowAdd ? 1 : 0);
        parcel.writeInt(allowDelete ? 1 : 0);
        parcel.writeInt(maxSnapshots);
        // This call reads a reply parcel, which this method then owns: it decodes the Intent with
        // Intent.CREATOR and recycles the reply before returning.
        Parcel reply = transactWithResult(12001, parcel);
        Intent intent = (Intent) zzc.zza(reply, Intent.CREATOR);
        reply.recycle();
        return intent;
    }

    public final void setConnectionReady(GamesCallbacks callbacks, boolean ready) {
        Parcel parcel = obtainParcel();
        zzc.zze(parcel, callbacks);
        parcel.writeInt(ready ? 1 : 0);
        transact(12002, parcel);
    }

    public final void resolveSnapshotConflict(GamesCallbacks callbacks, String conflictId, String snapshotId, SnapshotMetadataChangeEntity metadataChange, ResultCallback resultCallback) {
        Parcel parcel = obtainParcel();
        zzc.zze(parcel, callbacks);
        // conflictId is written before snapshotId, and both are Strings, so a swapped order would
        // go unnoticed on the wire yet name the wrong pair.
        parcel.writeString(conflictId);
        parcel.writeString(snapshotId);
        zzc.zzc(parcel, metadataChange);
        zzc.zzc(parcel, resultCallback);
        transact(12033, parcel);
    }

    public final int getMaxResults() {
        // No arguments are written; the reply carries a single int, which is read before the
        // parcel is recycled.
        Parcel reply = transactWithResult(12035, obtainParcel());
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    public final int getMinResults() {
        Parcel reply = transactWithResult(12036, obtainParcel());
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    public final void updateEvent(GamesCallbacks callbacks, String key, boolean isVisible, int incrementAmount) {
        Parcel parcel = obtainParcel();
        zzc.zze(parcel, callbacks);
        parcel.writeString(key);
        parcel.writeInt(isVisible ? 1 : 0);
        parcel.writeInt(incrementAmount);
        transact(15001, parcel);
    }

    public final void setPresenceTime(ClientInfoProvider client, long time) {
        Parcel parcel = obtainParcel();
        // The first argument here is a ClientInfoProvider, not a GamesCallbacks object like the
        // other calls take.
        zzc.zze(parcel, client);
        parcel.writeLong(time);
        transact(15501, parcel);
    }

    public final void loadNotifications(ResultCallback resultCallback) {
        Parcel parcel = obtainParcel();
        zzc.zzc(parcel, resultCallback);
        transact(12019, parcel);
    }

    public final void setTimestamp(long timestamp) {
        Parcel parcel = obtainParcel();
        parcel.writeLong(timestamp);
        transact(5001, parcel);
    }

    public final void clearCallbacks(GamesCallbacks callback) {
        Parcel parcel = obtainParcel();
        zzc.zze(parcel, callback);
        transact(5002, parcel);
    }

    public final void disconnect() {
        // Sends an empty argument list, and nothing is read back.
        transact(5006, obtainParcel());
    }

    public final void attachClientBinder(IBinder clientBinder, Bundle params) {
        Parcel parcel = obtainParcel();
        // The client binder is written raw with writeStrongBinder, followed by the params bundle.
        parcel.writeStrongBinder(clientBinder);
        zzc.zzc(parcel, params);
        transact(5005, parcel);
    }
}
