package games.ipc;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

/**
 * A result holding a DataHolder; its status is the holder's status code.
 */
final class DataHolderResult implements Result {
    final DataHolder data;

    DataHolderResult(DataHolder data) {
        this.data = data;
    }

    @Override
    public Status getStatus() {
        // A new Status is built on every call from the holder's code, so data must not be null.
        return new Status(data.getStatusCode());
    }
}
