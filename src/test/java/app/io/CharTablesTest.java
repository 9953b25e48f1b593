/*
 * Checks the lookups in CharTables and the map that ConcurrentMaps.create returns.
 */
package app.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;

public class CharTablesTest {

    @Test
    public void mapsCharsToTokenClassesAndIndexesToEscapes() {
        // A lookup gives the same class every time for the same character. A quote and a letter
        // get different classes, while '~' and a non-ASCII character both give 0.
        assertEquals(CharTables.charToByte('{'), CharTables.charToByte('{'));
        assertTrue(CharTables.charToByte('"') != CharTables.charToByte('a'));
        assertEquals(0, CharTables.charToByte('~'));
        assertEquals(0, CharTables.charToByte('\u00e9'));
        // The escape letter 'n' gives a newline and a quote gives itself. Index 117 gives 0.
        assertEquals('\n', CharTables.indexToChar('n'));
        assertEquals('"', CharTables.indexToChar('"'));
        assertEquals(0, CharTables.indexToChar(117));
    }

    @Test
    public void createGivesAnEmptyConcurrentMap() {
        Map map = ConcurrentMaps.create(4);
        assertTrue(map instanceof ConcurrentHashMap);
        assertTrue(map.isEmpty());
    }
}
