package app.instantapps;

/**
 * Exposes a byte array and a validity check on a given array.
 */
public interface ByteStore {
    byte[] getData();
    boolean isValid(byte[] arr);
}
