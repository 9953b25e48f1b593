/*
 * Gives ByteBlock its bytes and an encoded empty string as default.
 */
package app.codec;

final class PrimaryBlock extends ByteBlock {
    PrimaryBlock(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] encodeDefault() {
        return Encodings.encode("");
    }
}
