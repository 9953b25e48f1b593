/*
 * Listener overriding only the data-frame callback: each received DataHolder is wrapped in a
 * DataHolderResult and handed to the inherited deliverResult.
 */
package games.ipc;

import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.data.DataHolder;

final class DataHolderListener extends CallbackBase {
    DataHolderListener(BaseImplementation.ResultHolder holder) {
        super(holder);
    }

    @Override
    public final void onDataFrame(DataHolder data) {
        deliverResult(new DataHolderResult(data));
    }
}
