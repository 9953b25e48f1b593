package games.ipc;

/**
 * An index paired with its string.
 */
final class IndexedStringResult {
    /**
     * Both fields are final and set only by the constructor.
     */
    final int index;
    final String value;

    IndexedStringResult(int index, String value) {
        this.index = index;
        this.value = value;
    }
}
