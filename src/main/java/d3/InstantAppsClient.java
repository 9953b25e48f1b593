/*
 * Connects to the Instant Apps service in Google Play services. GmsClient is given the start
 * action and the service descriptor declared below, and it passes the connected binder to
 * createServiceInterface. The connection listeners come from the caller, and the settings are the
 * defaults.
 */
package d3;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/**
 * The Instant Apps API client: binds the instant apps service through GmsClient with default settings.
 */
public final class InstantAppsClient extends GmsClient<IInterface> {
    public InstantAppsClient(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                             GoogleApiClient.OnConnectionFailedListener failedListener) {
        // ClientSettings.createDefault builds the settings from the context alone.
        super(context, looper, 121, ClientSettings.createDefault(context), connectionCallbacks, failedListener);
    }

    @Override
    protected IInterface createServiceInterface(IBinder binder) {
        return binder.queryLocalInterface(getServiceDescriptor());
    }

    @Override
    protected String getServiceDescriptor() {
        return "com.google.android.gms.instantapps.internal.IInstantAppsService";
    }

    @Override
    protected String getStartServiceAction() {
        return "com.google.android.gms.instantapps.START";
    }
}
