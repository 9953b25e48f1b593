package d3;

import android.content.Context;

import app.instantapps.ByteStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Gives this app's instant-app cookie as a ByteStore, kept in the app's private storage: getData reads
 * the cookie (null when none is set), setData stores the given bytes (null clears it) and tells whether
 * they were taken.
 */
public final class ByteStoreProvider {
    private ByteStoreProvider() {
    }

    /**
     * Every call gives a store over the same bytes; the flag asks for the app's own store, the only kind
     * offered here.
     */
    public static ByteStore getInstance(Context context, boolean ownStore) {
        // Every store from this method uses the same file in getFilesDir, so a write through one
        // is seen by all the others.
        File file = new File(context.getFilesDir(), "instant_app_cookie");
        return new ByteStore() {
            @Override
            public byte[] getData() {
                try {
                    return file.exists() ? Files.readAllBytes(file.toPath()) : null;
                } catch (IOException e) {
                    // A read error looks the same as having no cookie.
                    return null;
                }
            }

            @Override
            public boolean setData(byte[] cookie) {
                try {
                    if (cookie == null) {
                        // Clearing when no cookie exists counts as success; false comes only from
                        // a failed delete.
                        return !file.exists() || file.delete();
                    }
                    // Files.write with no options truncates an existing file, so the new bytes
                    // replace the whole cookie.
                    Files.write(file.toPath(), cookie);
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }
        };
    }
}
