package app.instantapps;

/**
 * Exposes a byte array and a setter that stores a given one.
 */
public interface ByteStore {
    byte[] getData();
    boolean setData(byte[] data);
}
