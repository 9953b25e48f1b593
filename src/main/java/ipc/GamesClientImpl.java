/*
 * Connects to the Games service in Google Play services. The client settings and connection
 * listeners come from the caller, and GmsClient receives them together with the start action and
 * the service descriptor declared below. The game options and the flag holder are kept in fields
 * for the client's lifetime.
 */
package ipc;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

import games.ipc.FlagHolder;
import games.model.GamesApi;

/**
 * The Games API client: binds the games service through GmsClient with its options and the closed flag.
 */
public final class GamesClientImpl extends GmsClient<IInterface> {
    /**
     * Built by GamesOptionsBuilder, which always produces an options object with no settings.
     */
    private final GamesApi.GamesOptions options;
    /**
     * Holds the caller's FlagHolder object itself, so the caller and this client refer to the same
     * instance.
     */
    private final FlagHolder flagHolder;

    public GamesClientImpl(Context context, Looper looper, ClientSettings clientSettings, GamesApi.GamesOptions options,
                           GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                           GoogleApiClient.OnConnectionFailedListener failedListener, FlagHolder flagHolder) {
        super(context, looper, 1, clientSettings, connectionCallbacks, failedListener);
        this.options = options;
        this.flagHolder = flagHolder;
    }

    @Override
    protected IInterface createServiceInterface(IBinder binder) {
        return binder.queryLocalInterface(getServiceDescriptor());
    }

    @Override
    protected String getServiceDescriptor() {
        return "com.google.android.gms.games.internal.IGamesService";
    }

    @Override
    protected String getStartServiceAction() {
        return "com.google.android.gms.games.service.START";
    }
}
