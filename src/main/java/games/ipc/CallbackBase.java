/*
 * Implements the games callback interface as a binder stub registered under the games callbacks
 * descriptor. Every callback has an empty body, so a subclass overrides only the one its request
 * waits for. That override builds a result and passes it to deliverResult, which completes the
 * pending call held in the ResultHolder given at construction.
 */
package games.ipc;

import android.os.Bundle;

import app.parcel.EventCallback;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.common.zzb;

/**
 * Games callbacks that ignore every delivery; a subclass overrides the one it waits for and passes its
 * result to the holder with deliverResult.
 */
abstract class CallbackBase extends zzb implements GamesCallbacks {
    /**
     * Each callback object serves exactly one pending call: the holder it was built with.
     */
    private final BaseImplementation.ResultHolder holder;

    CallbackBase(BaseImplementation.ResultHolder holder) {
        super("com.google.android.gms.games.internal.IGamesCallbacks");
        this.holder = holder;
    }

    /**
     * The object is passed to the holder unchanged, so a subclass must deliver the result type
     * that the waiting call expects.
     */
    final void deliverResult(Object result) {
        holder.setResult(result);
    }

    /**
     * A delivery that no subclass overrides is dropped here, and no result reaches the holder.
     */
    public void onStatus(int statusCode) {}

    public void onNamedStatus(int statusCode, String name) {}

    public void onBoolResult(int statusCode, boolean result) {}

    public void onIndexedResult(int index, String value) {}

    public void onBundleResult(int statusCode, Bundle bundle) {}

    public void onEventLoaded(int statusCode, EventCallback eventCallback) {}

    public void onConnected() {}

    public void onGameLoaded(DataHolder dataHolder) {}

    public void onGames(DataHolder dataHolder) {}

    public void onPlayerLoaded(DataHolder dataHolder, results.ResultCallback resultCallback) {}

    public void onPlayers(DataHolder dataHolder) {}

    public void onSnapshots(DataHolder dataHolder) {}

    public void onSnapshotOpened(DataHolder dataHolder, String name, results.ResultCallback resultCallback, results.ResultCallback secondCallback, results.ResultCallback thirdCallback) {}

    public void onMatches(DataHolder dataHolder) {}

    public void onRequests(DataHolder dataHolder) {}

    public void onDataFrame(DataHolder dataHolder) {}

    public void onLeaderboards(DataHolder dataHolder) {}

    public void onScores(DataHolder dataHolder) {}

    public void onInvitations(DataHolder dataHolder) {}

    public void onPairLoaded(DataHolder dataHolder, DataHolder secondDataHolder) {}

    public void onSelectors(DataHolder dataHolder) {}
}
