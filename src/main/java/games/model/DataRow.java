package games.model;

import com.google.android.gms.common.data.DataBufferRef;
import com.google.android.gms.common.data.DataHolder;

public abstract class DataRow
        extends DataBufferRef {
    public DataRow(DataHolder paramDataHolder, int paramInt) {
        super(paramDataHolder, paramInt);
    }

    /**
     * Returns the fallback when the column is absent or null, so callers never read a null value.
     */
    protected final int getIntegerOrDefault(String paramString, int paramInt) {
        if ((hasColumn(paramString)) && (!(hasNull(paramString)))) {
            return getInteger(paramString);
        }
        return paramInt;
    }

    // The second argument is ignored; a missing or null column yields null.
    protected final String getStringOrNull(String paramString1, String paramString2) {
        if ((hasColumn(paramString1)) && (!(hasNull(paramString1)))) {
            return getString(paramString1);
        }
        return null;
    }
}
