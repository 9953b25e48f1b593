/*
 * Static lookups into the kotlinx.serialization character tables, returning zero for indexes
 * beyond each table's range.
 */
package app.io;

import kotlinx.serialization.json.internal.CharMappings;

public abstract class CharTables {
    public static final byte charToByte(char c) {
        // Characters at or above '~' are not looked up and map to 0.
        if (c < '~') {
            return CharMappings.CHAR_TO_TOKEN[c];
        }
        return (byte) 0;
    }

    public static final char indexToChar(int i) {
        return i < 117 ? CharMappings.ESCAPE_2_CHAR[i] : (char) 0;
    }
}
