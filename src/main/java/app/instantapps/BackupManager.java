/*
 * Registers a Play services Api named "InstantApps.API" whose clients come from
 * InstantAppsClientFactory, and gives callers a ByteStore taken from ByteStoreProvider with its
 * flag set to true.
 */
package app.instantapps;

import android.content.Context;

import com.google.android.gms.common.api.Api;

import d3.ByteStoreProvider;

public abstract class BackupManager {

    private static final Api.ClientKey clientOptions=new Api.ClientKey();
    private static final Api.AbstractClientBuilder clientFactory= new InstantAppsClientFactory();
    public static final Api INSTANT_APPS_API =new Api("InstantApps.API", clientFactory, clientOptions);

    public static ByteStore getInstantAppsClient(Context context) {
        return ByteStoreProvider.getInstance(context, true);
    }

}
