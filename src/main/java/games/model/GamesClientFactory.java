/*
 * Builds the Games client for the Google API framework by turning the options given to buildClient
 * into a GamesClientImpl. PlayGamesClientBuilder and PlayGamesClientLiteBuilder add only a
 * constructor and use this buildClient as it is.
 */
package games.model;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import games.ipc.FlagHolder;
import ipc.GamesClientImpl;

abstract class GamesClientFactory
        extends Api.AbstractClientBuilder {
    // The argument is not used.
    GamesClientFactory(byte[] unused) {}

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object apiOptions, GoogleApiClient.ConnectionCallbacks connectionListener, GoogleApiClient.OnConnectionFailedListener failureListener) {
        GamesApi.GamesOptions options = (GamesApi.GamesOptions) apiOptions;
        // Null options are replaced with the defaults built from an empty builder, so
        // GamesClientImpl gets built options rather than null.
        if (apiOptions == null) {
            options = new GamesApi.GamesOptions.GamesOptionsBuilder(null).build();
        }
        return new GamesClientImpl(context, looper, clientSettings, options, connectionListener, failureListener, FlagHolder.getInstance());
    }
}
