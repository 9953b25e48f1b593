/*
 * Sends binder calls for a subclass. obtainParcel starts each request with the interface
 * descriptor; the subclass writes its arguments and hands the parcel to transact or
 * transactWithResult. Both methods recycle the request parcel in a finally block, whether the call
 * succeeds or fails, so a caller must not touch it afterwards. A RemoteException is rethrown
 * unchecked.
 */
package binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a binder interface: parcels start with the interface token; transact sends one-way,
 * transactWithResult waits for the reply parcel, which the caller recycles.
 */
public class BinderProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected BinderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected final Parcel obtainParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    protected final void transact(int code, Parcel data) {
        try {
            // FLAG_ONEWAY returns without waiting for the remote side, so there is no reply parcel
            // to read.
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            throw e.rethrowAsRuntimeException();
        } finally {
            data.recycle();
        }
    }

    protected final Parcel transactWithResult(int code, Parcel data) {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            // Rethrows an exception the remote side wrote into the reply, so the caller only ever
            // gets a reply that carries results.
            reply.readException();
            return reply;
        } catch (RemoteException e) {
            // On failure the reply never reaches the caller, so it is recycled here instead.
            reply.recycle();
            throw e.rethrowAsRuntimeException();
        } finally {
            data.recycle();
        }
    }
}
