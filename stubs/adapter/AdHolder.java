// Stand-in for the holder of the Yandex interstitial in Yandex's AdMob mediation adapter (not served by any
// registry; its real class name is not known here, so the name the app's adapter code uses is kept). The app's
// AdListenerAdapter only keeps a reference to it.
package adapter;

public class AdHolder {
}
