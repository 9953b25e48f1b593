package binder;

import android.os.Parcelable;

/**
 * The client info a games client binder returns for transaction 1001.
 */
public interface ParcelableClientInfo extends Parcelable {
}
