/*
 * Singleton whose private constructor ignores its Marker, so INSTANCE is the only object created
 * in this class.
 */
package games.ipc;

/**
 * Shared instance; all instances compare equal.
 */
public final class Sentinel {

    public static final Sentinel INSTANCE = new Sentinel(new Marker(null));

    private Sentinel(Marker marker) {
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || Sentinel.class != other.getClass()) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A constant zero keeps hashCode consistent with equals, since any two Sentinels are
        // equal.
        return 0;
    }
}
