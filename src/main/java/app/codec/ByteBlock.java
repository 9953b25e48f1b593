package app.codec;

/**
 * A block holding the bytes it is given; each subclass supplies its default encoding.
 */
abstract class ByteBlock {
    final byte[] bytes;

    /**
     * The array is kept as passed, not copied, so the caller and the block share it.
     */
    ByteBlock(byte[] bytes) {
        this.bytes = bytes;
    }

    protected abstract byte[] encodeDefault();
}
