/*
 * Callback interface handed to the games service with each request. The status-style methods pass
 * an int status code with an optional name, flag, bundle or event payload. The data methods hand
 * over DataHolder rows for games, players, snapshots, matches and the like. Listeners in this
 * package override just the one method that matches the request they serve.
 */
package games.ipc;

import android.os.Bundle;
import android.os.IInterface;

import app.parcel.EventCallback;
import com.google.android.gms.common.data.DataHolder;

public interface GamesCallbacks extends IInterface {
    void onStatus(int statusCode);

    void onNamedStatus(int statusCode, String name);

    void onBoolResult(int statusCode, boolean result);

    /**
     * Takes an index rather than a status code, unlike the other methods that start with an int.
     */
    void onIndexedResult(int index, String value);

    void onBundleResult(int statusCode, Bundle bundle);

    void onEventLoaded(int statusCode, EventCallback eventCallback);

    void onConnected();

    void onGameLoaded(DataHolder dataHolder);

    void onGames(DataHolder dataHolder);

    void onPlayerLoaded(DataHolder dataHolder, results.ResultCallback resultCallback);

    void onPlayers(DataHolder dataHolder);

    void onSnapshots(DataHolder dataHolder);

    void onSnapshotOpened(DataHolder dataHolder, String name, results.ResultCallback resultCallback, results.ResultCallback secondCallback, results.ResultCallback thirdCallback);

    void onMatches(DataHolder dataHolder);

    void onRequests(DataHolder dataHolder);

    void onDataFrame(DataHolder dataHolder);

    void onLeaderboards(DataHolder dataHolder);

    void onScores(DataHolder dataHolder);

    void onInvitations(DataHolder dataHolder);

    void onPairLoaded(DataHolder dataHolder, DataHolder secondDataHolder);

    void onSelectors(DataHolder dataHolder);
}
