/*
 * Decides whether the activity's analytics should mark the player as age-verified. It asks the
 * store package's content provider for an age result only when that package declares a provider
 * version of at least 1.0 and the secure setting gs_location_state equals "TX". In every other
 * case, including a failed call or a nonzero result code, it marks the player verified. The
 * checking flag makes any call that arrives while a check is running return at once.
 */
package app.solitaire.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.cyvanor.solitaire.MainActivity;

public class AgeSignalChecker {
   private final MainActivity activity;
   /**
    * Set at the start of checkAgeSignal and cleared on each path that leaves it normally.
    */
   private boolean checking = false;

   public AgeSignalChecker(MainActivity activity) {
      this.activity = activity;
   }

   /**
    * Returns false when the package is not installed (the exception is swallowed and
    * applicationInfo stays null), when it has no metadata, or when the key is absent and the
    * default 0 is used.
    */
   private boolean isAccountabilityActVersionOk(Context context) {
      ApplicationInfo applicationInfo = null;
      try {
         applicationInfo = context.getPackageManager().getApplicationInfo(
               "com.sec.android.app.samsungapps",
            android.content.pm.PackageManager.GET_META_DATA);
      } catch (Exception e) {}
      float accountabilityActVersion = 0f;
      if (applicationInfo != null) {
         Bundle metaData = applicationInfo.metaData;
         if (metaData != null) {
            accountabilityActVersion = metaData.getFloat("com.sec.android.app.samsungapps.AccountabilityActProvider.version", 0f);
         }
      }
      // For example, 0.9 gives false and 1.0 gives true.
      return accountabilityActVersion >= 1.0f;
   }

   private boolean isGsLocationTx(Context context) {
      ContentResolver contentResolver = context.getContentResolver();
      try {
         // Comparing from the "TX" literal returns false instead of throwing when the setting is
         // unset and getString yields null.
         if ("TX".equals(Settings.Secure.getString(contentResolver, "gs_location_state"))) {
            return true;
         }
      } catch (Exception e) {}
      return false;
   }

   public void checkAgeSignal() {
      if (checking) return;
      checking = true;

      if (isAccountabilityActVersionOk(this.activity) && isGsLocationTx(this.activity)) {
         ContentResolver contentResolver = this.activity.getContentResolver();
         Bundle bundle = null;
         try {
            bundle = contentResolver.call(
               Uri.parse("content://com.sec.android.app.samsungapps.provider.ASAA/settings"),
               "getAgeSignalResult",
               null,
               null
            );
         } catch (Exception e) {}
         // Cleared before the result is read, so the early return below leaves the flag reset.
         checking = false;
         // A missing result_code takes the default 1, so it counts as a failure and falls through
         // to the verified default.
         if (bundle != null && bundle.getInt("result_code", 1) == 0) {
            Integer ageUpper = null;
            try {
               // An empty or non-numeric ageUpper throws, leaves ageUpper null, and the player is
               // treated as verified. "13" gives false because 13 > 13 fails; "17" gives true.
               ageUpper = Integer.valueOf(bundle.getString("ageUpper", ""));
            } catch (Exception e) {}
            this.activity.analytics.setAgeVerified(ageUpper == null || ageUpper > 13);
            return;
         }
      }
      // Reached when either precondition fails, or when the provider call returned no bundle or a
      // nonzero result.
      this.activity.analytics.setAgeVerified(true);
      checking = false;
   }
}
