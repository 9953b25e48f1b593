package app.instantapps;

import A2.FeatureFlag;

/**
 * Each flag pairs a fixed key string with the value 1L. Renaming a key changes which flag is read.
 */
public abstract class InstantAppsFlags {

    public static final FeatureFlag DEVICE_ENABLED_API =
            new FeatureFlag("device_enabled_api", 1L);
    public static final FeatureFlag INSTANT_APP_REMOVED_API =
            new FeatureFlag("instant_app_removed_api", 1L);
    public static final FeatureFlag INSTANT_APP_INSTALLED_API =
            new FeatureFlag("instant_app_installed_api", 1L);
    public static final FeatureFlag INSTANT_APP_UNINSTALLED_API =
            new FeatureFlag("instant_app_uninstalled_api", 1L);

}
