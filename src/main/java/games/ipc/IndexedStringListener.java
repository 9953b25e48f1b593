package games.ipc;

import api.ResultHolder;

/**
 * Pairs each index with its string into an IndexedStringResult for the holder.
 */
final class IndexedStringListener extends CallbackBase {
    IndexedStringListener(ResultHolder holder) {
        super(holder);
    }

    @Override
    public final void onIndexedResult(int index, String value) {
        deliverResult(new IndexedStringResult(index, value));
    }
}
