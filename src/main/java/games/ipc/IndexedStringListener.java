/*
 * Listener overriding only the indexed-string callback, packing the index and value into an
 * IndexedStringResult for the inherited deliverResult.
 */
package games.ipc;

import com.google.android.gms.common.api.internal.BaseImplementation;

final class IndexedStringListener extends CallbackBase {
    IndexedStringListener(BaseImplementation.ResultHolder holder) {
        super(holder);
    }

    @Override
    public final void onIndexedResult(int index, String value) {
        deliverResult(new IndexedStringResult(index, value));
    }
}
