package games.ipc;

/**
 * Constructor argument for {@link Sentinel}.
 */
public final class Marker {

    /**
     * The byte array is accepted and discarded; the instance holds no state.
     */
    Marker(byte[] ignored) {
    }
}
