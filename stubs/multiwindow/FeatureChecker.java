// Stand-in for the device maker's multi-window SDK (feature check), which no registry serves here. It answers as a
// device without that SDK: no multi-window feature is available.
package multiwindow;

import android.content.Context;

public class FeatureChecker {
    private Context context;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** feature is the SDK's feature number (1 = multi-window); none is present on this device. */
    public boolean isAvailable(int feature) {
        return false;
    }
}
