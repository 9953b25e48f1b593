package app.codec;

import java.nio.charset.StandardCharsets;

/**
 * Turns a string into bytes, one byte per char (ISO-8859-1).
 */
final class Encodings {
    private Encodings() {
    }

    static byte[] encode(String text) {
        // Chars above 0xFF have no ISO-8859-1 byte, so getBytes writes '?' for them.
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }
}
