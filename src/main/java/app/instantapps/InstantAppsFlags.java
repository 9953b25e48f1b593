/*
 * Holds four Play services Feature constants, each at version 1, for the device-enabled check and
 * the instant app removed, installed and uninstalled APIs.
 */
package app.instantapps;

import com.google.android.gms.common.Feature;

public abstract class InstantAppsFlags {

    public static final Feature DEVICE_ENABLED_API =
            new Feature("device_enabled_api", 1L);
    public static final Feature INSTANT_APP_REMOVED_API =
            new Feature("instant_app_removed_api", 1L);
    public static final Feature INSTANT_APP_INSTALLED_API =
            new Feature("instant_app_installed_api", 1L);
    public static final Feature INSTANT_APP_UNINSTALLED_API =
            new Feature("instant_app_uninstalled_api", 1L);

}
