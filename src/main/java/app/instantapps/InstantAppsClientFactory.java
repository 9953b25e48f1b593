package app.instantapps;

import B2.ApiClient;
import B2.ServiceApi;

import D2.ClientConfig;

import android.content.Context;
import android.os.Looper;

import d3.InstantAppsClient;

final class InstantAppsClientFactory extends ServiceApi.ClientBuilder {
    /**
     * The client config and options are ignored; only context, looper and the two connection
     * listeners reach the client.
     */
    @Override
    public final ServiceApi.Client buildClient(Context context, Looper looper, ClientConfig clientConfig, Object options, ApiClient.ConnectionCallbacks connectionCallbacks, ApiClient.ConnectionFailedListener connectionFailedListener) {
        return new InstantAppsClient(context, looper, connectionCallbacks, connectionFailedListener);
    }
}
