// Stand-in for the result type of the ad loader that MenuFragment calls (ads.AdResult; an outside SDK no registry
// serves). With no ad network behind the stand-in, a result holds no ad; the app only keeps it.
package ads;

public final class AdResult {
    AdResult() {
    }
}
