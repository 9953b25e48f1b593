/*
 * Passes its bytes to ByteBlock and uses an encoded empty string as default.
 */
package app.codec;

final class SecondaryBlock extends ByteBlock {
    SecondaryBlock(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] encodeDefault() {
        return Encodings.encode("");
    }
}
