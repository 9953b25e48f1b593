/*
 * Binder-facing interface whose one method supplies the parcelable client info.
 */
package games.ipc;

import android.os.IInterface;

import binder.ParcelableClientInfo;

public interface ClientInfoProvider extends IInterface {
    ParcelableClientInfo getClientInfo();
}
