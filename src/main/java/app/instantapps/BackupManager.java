package app.instantapps;

import android.content.Context;

import B2.ServiceApi;

import d3.ByteStoreProvider;

public abstract class BackupManager {

    private static final ServiceApi.ClientKey clientOptions=new ServiceApi.ClientKey();
    private static final ServiceApi.ClientBuilder clientFactory= new InstantAppsClientFactory();
    /**
     * Declared after clientFactory and clientOptions on purpose: static fields initialize in
     * textual order, so moving this line up would pass nulls.
     */
    public static final ServiceApi INSTANT_APPS_API =new ServiceApi("InstantApps.API", clientFactory, clientOptions);

    /**
     * Always passes true as the second argument to the provider.
     */
    public static ByteStore getInstantAppsClient(Context context) {
        return ByteStoreProvider.getInstance(context, true);
    }

}
