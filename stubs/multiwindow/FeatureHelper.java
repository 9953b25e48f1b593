// Stand-in for the device maker's multi-window SDK (per-activity helper), which no registry serves here. It answers
// as a device without that SDK: the activity is never in the maker's multi-window mode, and nothing is shown.
package multiwindow;

import android.app.Activity;

public class FeatureHelper {
    private final Activity activity;

    public FeatureHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean isActive() {
        return false;
    }

    /** There is no multi-window to show, so the callback is never called. */
    public void show(Callback callback) {
    }

    /** The app's callback overrides nothing. */
    public interface Callback {
    }
}
