/*
 * Builds the client for the Api declared in BackupManager; Play services calls buildClient on
 * connect, and each call returns a new InstantAppsClient.
 */
package app.instantapps;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import android.content.Context;
import android.os.Looper;

import d3.InstantAppsClient;

final class InstantAppsClientFactory extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientConfig, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // Only the context, looper and the two connection callbacks are passed on; clientConfig
        // and options are dropped.
        return new InstantAppsClient(context, looper, connectionCallbacks, connectionFailedListener);
    }
}
