/*
 * Creates a ConcurrentHashMap sized with the given initial capacity.
 */
package app.io;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ConcurrentMaps {
    public static final Map create(int capacity) {
        return new ConcurrentHashMap(capacity);
    }
}
