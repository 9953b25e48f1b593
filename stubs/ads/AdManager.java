// Stand-in for the ad loader that MenuFragment calls (ads.AdManager; an outside SDK no registry serves, known here
// only by this name). There is no ad network: a request completes on the main thread with an AdResult holding no
// ad, and every listener gets that result, at once when it comes after completion.
package ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class AdManager {
    private final Activity activity;
    private final List<Listener> listeners = new ArrayList<>();
    private AdResult result;

    private AdManager(Activity activity) {
        this.activity = activity;
    }

    public static AdManager create(Activity activity) {
        return new AdManager(activity);
    }

    public AdManager request() {
        new Handler(Looper.getMainLooper()).post(() -> complete(new AdResult()));
        return this;
    }

    public synchronized AdManager addListener(Listener listener) {
        if (result != null) {
            listener.onResult(result);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    private synchronized void complete(AdResult adResult) {
        result = adResult;
        for (Listener listener : listeners) {
            listener.onResult(adResult);
        }
        listeners.clear();
    }

    public interface Listener {
        void onResult(AdResult result);
    }
}
