/*
 * Base class for typed views over one row of a DataHolder. It gives subclasses column lookups that
 * fall back when a column is absent or null.
 */
package games.model;

import com.google.android.gms.common.data.DataBufferRef;
import com.google.android.gms.common.data.DataHolder;

public abstract class DataRow
        extends DataBufferRef {
    public DataRow(DataHolder dataHolder, int row) {
        super(dataHolder, row);
    }

    /**
     * Checking hasColumn first means a holder without this column returns defaultValue instead of
     * failing the read.
     */
    protected final int getIntegerOrDefault(String column, int defaultValue) {
        if (hasColumn(column) && !hasNull(column)) {
            return getInteger(column);
        }
        return defaultValue;
    }

    // The second argument is ignored; a missing or null column yields null.
    protected final String getStringOrNull(String column, String unused) {
        if (hasColumn(column) && !hasNull(column)) {
            return getString(column);
        }
        return null;
    }
}
