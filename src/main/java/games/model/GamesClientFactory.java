package games.model;

import android.content.Context;
import android.os.Looper;

import api.ApiConnection;
import api.ApiDescriptor;
import games.ipc.FlagHolder;
import ipc.GamesClientImpl;
import util.ClientConfig;

abstract class GamesClientFactory
        extends ApiDescriptor.ClientFactory {
    // The argument is not used.
    GamesClientFactory(byte[] unused) {}

    @Override
    public final ApiDescriptor.ConnectedClient buildClient(Context context, Looper looper, ClientConfig clientConfig, Object apiOptions, ApiConnection.ConnectionListener connectionListener, ApiConnection.FailureListener failureListener) {
        // The cast runs before the null check; a null cast is harmless, so default options replace
        // it.
        GamesApi.GamesOptions clientSettings = (GamesApi.GamesOptions) apiOptions;
        if (apiOptions == null) {
            // With no options given, default builder options are used.
            clientSettings = new GamesApi.GamesOptions.GamesOptionsBuilder(null).build();
        }
        return new GamesClientImpl(context, looper, clientConfig, clientSettings, connectionListener, failureListener, FlagHolder.getInstance());
    }
}
